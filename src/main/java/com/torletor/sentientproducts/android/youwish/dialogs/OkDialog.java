/*
 * Shows a single-message dialog with a title and an OK button, using the application's sans font
 * on all three views. Callers may set replacement title and message text before the view is built,
 * and onCreateView applies them over the layout's defaults. The OK button closes the dialog, and
 * an optional listener is told when the fragment detaches.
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

public class OkDialog extends DialogFragment {

    TextView title, message;
    Button okay;

    String altMessage = null;
    String altTitle = null;

    public interface Listener {
        void onDetached ();
    }

    /**
     * Has no setter here, so it is assigned from this package or a subclass; while it stays null,
     * detaching notifies no one.
     */
    protected Listener listener = null;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_ok, container );

        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        title = (TextView) v.findViewById(R.id.ok_dialog_title);
        message = (TextView) v.findViewById(R.id.null_dialog_text);

        okay = (Button) v.findViewById(R.id.dialog_done_button);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Typeface sans = YouWishApplication.getInstance().getSansFont();

        message.setTypeface(sans);
        title.setTypeface(sans);
        okay.setTypeface(sans);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Null means no override was set, so the text from the layout stays.
        if (altMessage != null) {
            message.setText(altMessage);
        }

        if (altTitle != null) {
            title.setText(altTitle);
        }

        return v;
    }

    @Override
    public void onDetach () {
        super.onDetach();
        if (listener != null) {
            listener.onDetached();
        }
    }

    /**
     * Only takes effect if called before onCreateView; later calls change the field but not the
     * visible text.
     */
    public void setMessageText (String newMessage) {
        altMessage = newMessage;
    }

    public void setTitleText (String altTitle) {
        this.altTitle = altTitle;
    }


}
