package com.torletor.sentientproducts.android.youwish.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;

public class TosFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached because the fragment manager adds the returned view to
        // the container; attaching it here would give it a parent twice.
        View view = inflater.inflate(R.layout.fragment_tos, container, false);

        TextView cr = (TextView) view.findViewById(R.id.copyright);

        // Each of the paragraphs tTos1 to tTos29 is looked up one by one. A paragraph added to the
        // layout needs its own lookup and setTypeface call here, or it keeps the default font.
        TextView tTos1 = (TextView) view.findViewById(R.id.tTos1);
        TextView tTos2 = (TextView) view.findViewById(R.id.tTos2);
        TextView tTos3 = (TextView) view.findViewById(R.id.tTos3);
        TextView tTos4 = (TextView) view.findViewById(R.id.tTos4);
        TextView tTos5 = (TextView) view.findViewById(R.id.tTos5);
        TextView tTos6 = (TextView) view.findViewById(R.id.tTos6);
        TextView tTos7 = (TextView) view.findViewById(R.id.tTos7);
        TextView tTos8 = (TextView) view.findViewById(R.id.tTos8);
        TextView tTos9 = (TextView) view.findViewById(R.id.tTos9);
        TextView tTos10 = (TextView) view.findViewById(R.id.tTos10);
        TextView tTos11 = (TextView) view.findViewById(R.id.tTos11);
        TextView tTos12 = (TextView) view.findViewById(R.id.tTos12);
        TextView tTos13 = (TextView) view.findViewById(R.id.tTos13);
        TextView tTos14 = (TextView) view.findViewById(R.id.tTos14);
        TextView tTos15 = (TextView) view.findViewById(R.id.tTos15);
        TextView tTos16 = (TextView) view.findViewById(R.id.tTos16);
        TextView tTos17 = (TextView) view.findViewById(R.id.tTos17);
        TextView tTos18 = (TextView) view.findViewById(R.id.tTos18);
        TextView tTos19 = (TextView) view.findViewById(R.id.tTos19);
        TextView tTos20 = (TextView) view.findViewById(R.id.tTos20);
        TextView tTos21 = (TextView) view.findViewById(R.id.tTos21);
        TextView tTos22 = (TextView) view.findViewById(R.id.tTos22);
        TextView tTos23 = (TextView) view.findViewById(R.id.tTos23);
        TextView tTos24 = (TextView) view.findViewById(R.id.tTos24);
        TextView tTos25 = (TextView) view.findViewById(R.id.tTos25);
        TextView tTos26 = (TextView) view.findViewById(R.id.tTos26);
        TextView tTos27 = (TextView) view.findViewById(R.id.tTos27);
        TextView tTos28 = (TextView) view.findViewById(R.id.tTos28);
        TextView tTos29 = (TextView) view.findViewById(R.id.tTos29);

        // Fonts are applied only after every lookup has succeeded, so a missing id fails before
        // any view is styled.
        cr.setTypeface(mOpenSansFont);

        // A paragraph left out of this list would show in the platform's default font, unlike the
        // rest of the screen.
        tTos1.setTypeface(mOpenSansFont);
        tTos2.setTypeface(mOpenSansFont);
        tTos3.setTypeface(mOpenSansFont);
        tTos4.setTypeface(mOpenSansFont);
        tTos5.setTypeface(mOpenSansFont);
        tTos6.setTypeface(mOpenSansFont);
        tTos7.setTypeface(mOpenSansFont);
        tTos8.setTypeface(mOpenSansFont);
        tTos9.setTypeface(mOpenSansFont);
        tTos10.setTypeface(mOpenSansFont);
        tTos11.setTypeface(mOpenSansFont);
        tTos12.setTypeface(mOpenSansFont);
        tTos13.setTypeface(mOpenSansFont);
        tTos14.setTypeface(mOpenSansFont);
        tTos15.setTypeface(mOpenSansFont);
        tTos16.setTypeface(mOpenSansFont);
        tTos17.setTypeface(mOpenSansFont);
        tTos18.setTypeface(mOpenSansFont);
        tTos19.setTypeface(mOpenSansFont);
        tTos20.setTypeface(mOpenSansFont);
        tTos21.setTypeface(mOpenSansFont);
        tTos22.setTypeface(mOpenSansFont);
        tTos23.setTypeface(mOpenSansFont);
        tTos24.setTypeface(mOpenSansFont);
        tTos25.setTypeface(mOpenSansFont);
        tTos26.setTypeface(mOpenSansFont);
        tTos27.setTypeface(mOpenSansFont);
        tTos28.setTypeface(mOpenSansFont);
        tTos29.setTypeface(mOpenSansFont);

        return view;
    }
}
