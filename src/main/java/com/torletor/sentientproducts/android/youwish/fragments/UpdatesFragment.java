package com.torletor.sentientproducts.android.youwish.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;

/**
 * Updates screen. Its text comes from fragment_updates, and the code only applies the shared font.
 */
public class UpdatesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_updates, container, false);

        TextView whatsNew = (TextView) view.findViewById(R.id.whatsnew);

        TextView v1 = (TextView) view.findViewById(R.id.v1);
        TextView v1t = (TextView) view.findViewById(R.id.v1t);

        TextView cr = (TextView) view.findViewById(R.id.copyright_new);

        whatsNew.setTypeface(mOpenSansFont);

        v1.setTypeface(mOpenSansFont);
        v1t.setTypeface(mOpenSansFont);

        cr.setTypeface(mOpenSansFont);

        return view;
    }
}
