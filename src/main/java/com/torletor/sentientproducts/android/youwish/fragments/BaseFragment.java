/*
 * Base for the app's fragments. In onCreate it copies the application singleton, its preferences
 * and its sans font into protected fields. Subclasses then use these fields in onCreateView, which
 * the fragment lifecycle runs after onCreate.
 */
package com.torletor.sentientproducts.android.youwish.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public abstract class BaseFragment extends Fragment {

    protected YouWishApplication mApp;
    protected Typeface mOpenSansFont;
    protected Preferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = YouWishApplication.getInstance();
        mPrefs = mApp.getPreferences();
        mOpenSansFont = mApp.getSansFont();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
