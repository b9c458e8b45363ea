/*
 * Shows a title, a message and two buttons in a borderless, untitled dialog, forwarding each
 * button click and the fragment's detach to an optional listener. setTitle and setText only store
 * overrides, which onCreateView applies after finding the views, so they take effect only if
 * called before the view is created.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/**
 * Asks a yes or no question. The buttons only report to the listener; callers dismiss the dialog
 * themselves.
 */
public class YesNoDialog extends DialogFragment {

    public interface Listener {
        void onYesClicked ();

        void onNoClicked ();

        void onDetach ();
    }

    /**
     * Assigned in onCreateView; null until the view exists.
     */
    protected TextView title, message;
    protected Button yes, no;

    /**
     * A null override leaves the layout's own text in place.
     */
    protected String altTitle = null;
    protected String altText = null;
    protected Listener listener = null;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_yes_no, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        title = (TextView) v.findViewById(R.id.yes_no_dialog_title);
        message = (TextView) v.findViewById(R.id.yes_no_dialog_text);
        yes = (Button) v.findViewById(R.id.yes_no_dialog_button_yes);
        no = (Button) v.findViewById(R.id.yes_no_dialog_button_no);

        Typeface sans = YouWishApplication.getInstance().getSansFont();
        title.setTypeface(sans);
        message.setTypeface(sans);
        yes.setTypeface(sans);
        no.setTypeface(sans);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Without a listener a click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onYesClicked();
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (listener != null) {
                    listener.onNoClicked();
                }
            }
        });

        // Applied only after the views are found, which is why the setters merely store the text.
        if (altTitle != null) {
            title.setText(altTitle);
        }

        if (altText != null) {
            message.setText(altText);
        }

        return v;
    }

    @Override
    public void onDetach () {
        // Runs both on dismissal and when the host activity goes away, so the listener hears
        // either case.
        super.onDetach();
        if (listener != null) {
            listener.onDetach();
        }
    }

    /**
     * Changes nothing already on screen; the text is read only when the view is created.
     */
    public void setTitle (String title) {
        altTitle = title;
    }

    public void setText (String text) {
        altText = text;
    }

    /**
     * The listener is not kept when the fragment is recreated, so it must be set again after that.
     */
    public void setListener (Listener listener) {
        this.listener = listener;
    }
}
