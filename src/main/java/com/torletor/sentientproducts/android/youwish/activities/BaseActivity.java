/*
 * Abstract base for the app's activities that fixes the order of setup in onCreate and reports
 * each visible period to AnalyticsManager from onResume and onPause. onCreate runs initSingletons,
 * preUxInitializations, initAnimations, initViews and postUxInitializations in that order. Every
 * later hook can therefore use the application, preferences, font and fragment manager, and
 * initViews can use the fade animations. Subclasses must implement initViews; the other hooks are
 * optional.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.AnalyticsManager;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public abstract class BaseActivity extends FragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	protected YouWishApplication mApp;
	protected Preferences mPrefs;
	protected Typeface mOpenSansFont;
	protected FragmentManager mFragmentManager;
	protected Handler mUiHandler;
	protected Context mContext;
	protected Animation mFadeInAnimation;
	protected Animation mFadeOutAnimation;

	public BaseActivity(){
		super();
		// A Handler built with no Looper binds to the constructing thread, which for an activity
		// is the main thread, so posted work runs on the UI thread.
		mUiHandler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initSingletons(savedInstanceState);
		preUxInitializations(savedInstanceState);
		initAnimations(savedInstanceState);
		// Runs inside super.onCreate, before the rest of a subclass's onCreate, so any
		// setContentView placed after super.onCreate has not happened yet here.
		initViews(savedInstanceState);
		postUxInitializations(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager.startActivity(this, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsManager.stopActivity(this, this);
	}

	protected abstract void initViews(Bundle savedInstanceState);

	protected void initSingletons(Bundle savedInstanceState) {
		mApp = YouWishApplication.getInstance();
		mPrefs = mApp.getPreferences();
		mOpenSansFont = mApp.getSansFont();
		mFragmentManager = getSupportFragmentManager();
	}

	protected void preUxInitializations(Bundle savedInstanceState) {
	}

	protected void postUxInitializations(Bundle savedInstanceState) {
	}

	protected void initAnimations(Bundle savedInstanceState) {
		mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_search);
		mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_search);
	}

	/**
	 * A null string leaves the view's existing text in place; the overload below searches a given
	 * root, such as an inflated custom layout, instead of the activity.
	 */
	protected TextView initTextView(int resource, String string) {
		TextView tv = (TextView) findViewById(resource);
		tv.setTypeface(mOpenSansFont);
		if (string != null)
			tv.setText(string);
		return tv;
	}

	protected TextView initTextView(View root, int resource, String string) {
		TextView tv = (TextView) root.findViewById(resource);
		tv.setTypeface(mOpenSansFont);
		if (string != null)
			tv.setText(string);
		return tv;
	}
}
