/*
 * Asks the user to rate the app and offers three ways out: open the store page for this package,
 * compose a feedback email, or cancel. init must run before the dialog is shown, because the click
 * handlers need the stored context for string resources and the fragment manager to launch the
 * kitten dialog. One sentence carries a clickable, underlined, bold, colored span that opens a
 * KittenDialog on top of this one. Both outbound actions start a chooser activity and then dismiss
 * this dialog.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.system.Preferences;

public class RateDialog extends DialogFragment {

    protected TextView title;
    protected TextView topText;
    protected TextView body;
    protected TextView kittenText;

    protected Button rate;
    protected Button feedback;
    protected Button cancel;


    protected FragmentManager fragmentManager;

    protected Context context;
    protected Preferences prefs;
    protected YouWishApplication app;

    public RateDialog () {

    }

    /**
     * Stores what the click handlers need; the no-argument constructor leaves all of these null
     * until this runs.
     */
    public void init (Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        app = YouWishApplication.getInstance();
        prefs = app.getPreferences();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_rate_b, container);

        // Requested here, before the fragment's view is put into the dialog, because window
        // features must be requested before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));


        // Replaces the default window animation with a fade style for showing and hiding.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogFadeAnimation;

        title = (TextView) v.findViewById(R.id.rate_title);
        topText = (TextView) v.findViewById(R.id.rate_dialog_like_our_app);
        kittenText = (TextView) v.findViewById(R.id.rate_kitten);
        body = (TextView) v.findViewById(R.id.rate_body);
        cancel = (Button) v.findViewById(R.id.cancel_button);
        feedback = (Button) v.findViewById(R.id.feedback_button);
        rate = (Button) v.findViewById(R.id.rate_button);

        Typeface sans = app.getSansFont();

        title.setTypeface(sans);
        topText.setTypeface(sans);
        kittenText.setTypeface(sans);
        cancel.setTypeface(sans);
        feedback.setTypeface(sans);
        rate.setTypeface(sans);

        String text = "Sorry, we know these are annoying, please take this kitten wearing a little bow tie as compensation.";
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(final View v) {


                // Redraws the text view that holds the span, once at click time and again when the
                // kitten dialog detaches, so its appearance is refreshed both times.
                v.invalidate();

                KittenDialog kd = new KittenDialog();
                kd.setListener(new KittenDialog.Listener() {
                    @Override
                    public void onDetached() {
                        v.invalidate();
                    }
                });

                kd.show(fragmentManager, null);

            }
        };

        // Character offsets into text, with start inclusive and end exclusive; all four spans
        // share them, so editing the sentence means recomputing both or the styling lands on the
        // wrong words.
        int start = 52;
        int end = 83;

        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
        ss.setSpan(clickSpan, start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), start, end, 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1F647B")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        kittenText.setText(ss);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, so
        // the kitten link would not respond.
        kittenText.setMovementMethod(LinkMovementMethod.getInstance());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateTheApp();
            }
        });

        return v;
    }

    public void sendFeedback () {

        // A mailto URI with ACTION_SENDTO limits the handlers to apps that send email; the address
        // and subject come from string resources.
        Uri mailUri = Uri.fromParts("mailto", context.getString(R.string.feedback_email_address), null);

        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        feedbackIntent.setData(mailUri);

        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
        // NEW_TASK lets the chosen app start in its own task.
        feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(feedbackIntent, context.getString(R.string.label_select_email_chooser)));

        dismiss();
    }

    public void rateTheApp () {

        // The market scheme with details?id points to this app's own store listing, using the
        // package name from the application object.
        Uri rateUri = Uri.parse("market://details?id=" + app.getPackageName());
        Intent in = new Intent(Intent.ACTION_VIEW, rateUri);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(in, context.getString(R.string.label_select_market_viewer)));
        dismiss();
    }

}
