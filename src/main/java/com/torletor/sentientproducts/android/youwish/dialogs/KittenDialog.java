/*
 * Shows the kitten layout in a borderless, untitled dialog whose close button dismisses it, and
 * tells an optional listener once the fragment is detached.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/**
 * Shows the kitten from the rate dialog's link until its button closes it.
 */
public class KittenDialog extends DialogFragment {

    public interface Listener {
        void onDetached ();
    }

    protected Listener listener = null;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_kitten, container);

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A window feature must be requested before content is added, which is why this sits in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button close = (Button) v.findViewById(R.id.kitten_close_button);
        close.setTypeface(YouWishApplication.getInstance().getSansFont());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDetach () {
        // onDetach runs both when the dialog is dismissed and when its host activity goes away, so
        // the listener hears either case.
        super.onDetach();
        if (listener != null) {
            listener.onDetached();
        }
    }

    /**
     * Call before showing; the listener is not kept when the fragment is recreated, so it is then
     * null.
     */
    public void setListener (Listener listener) {
        this.listener = listener;
    }
}
