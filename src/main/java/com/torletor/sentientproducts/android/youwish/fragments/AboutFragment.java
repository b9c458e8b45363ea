/*
 * Builds the about screen by inflating its layout, applying the shared sans font from
 * BaseFragment, and attaching one click listener to the contact, rate, credit and license views.
 * The listener picks a target URI from the clicked view's id and launches a view intent for it.
 * Ids without a case launch nothing. The font field is filled in BaseFragment.onCreate, which runs
 * before onCreateView.
 */
package com.torletor.sentientproducts.android.youwish.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With attachToRoot set to false, the fragment manager adds the returned view to the
        // container itself; inflating it attached would give the view a parent twice.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Every id looked up here must exist in fragment_about. Otherwise findViewById returns
        // null and the setTypeface or setOnClickListener call on that view throws.
        TextView max = (TextView) view.findViewById(R.id.about_mjs);
        TextView sean = (TextView) view.findViewById(R.id.about_so);
        TextView ms = (TextView) view.findViewById(R.id.about_ms);
        TextView msurl = (TextView) view.findViewById(R.id.about_msurl);
        Button contact = (Button) view.findViewById(R.id.about_contact);
        Button rate = (Button) view.findViewById(R.id.about_rate);

        TextView credits = (TextView) view.findViewById(R.id.about_credits);
        TextView abs = (TextView) view.findViewById(R.id.about_abs);
        TextView zx = (TextView) view.findViewById(R.id.about_zx);
        TextView noa = (TextView) view.findViewById(R.id.about_noa);
        TextView lva = (TextView) view.findViewById(R.id.about_lva);
        TextView aosp = (TextView) view.findViewById(R.id.about_aosp);
        TextView acl = (TextView) view.findViewById(R.id.about_acl);
        TextView ostf = (TextView) view.findViewById(R.id.about_ostf);

        TextView cr = (TextView) view.findViewById(R.id.copyright);

        // These image buttons get no typeface, but they do get the shared listener below.
        ImageButton fabs = (ImageButton) view.findViewById(R.id.about_fabs);
        ImageButton fzx = (ImageButton) view.findViewById(R.id.about_fzx);
        ImageButton flva = (ImageButton) view.findViewById(R.id.about_flva);

        max.setTypeface(mOpenSansFont);
        sean.setTypeface(mOpenSansFont);
        ms.setTypeface(mOpenSansFont);
        msurl.setTypeface(mOpenSansFont);
        contact.setTypeface(mOpenSansFont);
        rate.setTypeface(mOpenSansFont);
        credits.setTypeface(mOpenSansFont);
        abs.setTypeface(mOpenSansFont);
        zx.setTypeface(mOpenSansFont);
        lva.setTypeface(mOpenSansFont);
        noa.setTypeface(mOpenSansFont);
        aosp.setTypeface(mOpenSansFont);
        acl.setTypeface(mOpenSansFont);
        ostf.setTypeface(mOpenSansFont);
        cr.setTypeface(mOpenSansFont);

        // A single listener serves every clickable view and tells them apart by view id. Making a
        // new view clickable therefore needs both a case in this switch and a setOnClickListener
        // call below.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = null;

                // A switch on R.id values needs them to be compile-time constants, which they are
                // in an application module but not in a library module.
                switch (v.getId()) {
                    case R.id.about_contact:
                        browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://thepiratebay.org/"));
                        break;
                    case R.id.about_rate:
                        YouWishApplication app = YouWishApplication.getInstance();
                        // The store URI is built from the running package name, so it follows
                        // whatever package the app is installed under.
                        Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
                        browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        break;
                    case R.id.about_abs:
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://actionbarsherlock.com/"));
                        break;
                    case R.id.about_zx:
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://code.google.com/p/zxing/"));
                        break;
                    case R.id.about_lva:
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://github.com/nhaarman/ListViewAnimations"));
                        break;
                    case R.id.about_noa:
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://nineoldandroids.com/"));
                        break;
                    case R.id.about_aosp:
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://source.android.com/"));
                        break;
                    case R.id.about_acl:
                        browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://developer.android.com/tools/support-library/index.html"));
                        break;
                    case R.id.about_ostf:
                        browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/fonts/specimen/Open+Sans"));
                        break;
                    case R.id.about_fabs:
                        browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://github.com/JakeWharton/ActionBarSherlock/blob/master/LICENSE.txt"));
                        break;
                    case R.id.about_fzx:
                        browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://code.google.com/p/zxing/source/browse/trunk/COPYING"));
                        break;
                    case R.id.about_flva:
                        browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://github.com/nhaarman/ListViewAnimations/blob/master/LICENSE.txt"));
                        break;
                    // An id with no case leaves browserIntent null, so the check below skips the
                    // launch.
                    default:
                        break;
                }

                // Take the user to the relevant page
                if (browserIntent != null) {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URI, for example the market scheme on a device without a store. Catching
                    // it turns the click into a no-op instead of a crash.
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // No app can handle the link; ignore.
                    }
                }
            }
        };

        // The text views that get no listener here only display text, even though they received
        // the font above.
        contact.setOnClickListener(listener);
        rate.setOnClickListener(listener);

        abs.setOnClickListener(listener);
        zx.setOnClickListener(listener);
        lva.setOnClickListener(listener);
        noa.setOnClickListener(listener);
        aosp.setOnClickListener(listener);

        fabs.setOnClickListener(listener);
        fzx.setOnClickListener(listener);
        flva.setOnClickListener(listener);

        // These two views have cases in the switch, so without these calls their links could never
        // be opened.
        acl.setOnClickListener(listener);
        ostf.setOnClickListener(listener);

        return view;
    }
}
