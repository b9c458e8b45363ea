/*
 * Shows a dialog with a title, a description and one button. The caller sets the title,
 * description and listener before show; onCreateView reads those fields, applies the Open Sans
 * font to all three views and wires the button. A button click reports onOkayClicked but does not
 * close the dialog, while every dismissal reports onDismiss.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;

public class HelpDialog extends DialogFragment{
    protected Button mDoneButton;
    /**
     * The empty default means the button keeps the label from its layout.
     */
    protected String mButtonText = "";
    protected TextView mTitleView;
    protected TextView mDescriptionView;
    protected Listener mListener;
    protected String mTitle;
    protected String mDescription;


    public void setTitle(String title) {mTitle = title;}
    public void setDescription(String description) {mDescription = description;}
    public void setListener(Listener listener) {mListener = listener;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help, container);

        mTitleView = (TextView) view.findViewById(R.id.product_info_title);
        mDescriptionView = (TextView) view.findViewById(R.id.product_info_description_content);
        mDoneButton = (Button) view.findViewById(R.id.product_info_done_button);

        // Create the open sans typeface for every component in
        // the dialog
        Typeface openSans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensans.ttf");

        // Set typefaces on each of the components
        mTitleView.setTypeface(openSans);
        mDescriptionView.setTypeface(openSans);
        mDoneButton.setTypeface(openSans);

        // Only a non-empty value replaces the layout label; the check ignores case, which makes no
        // difference when comparing with "".
        if(!mButtonText.equalsIgnoreCase(""))
            mDoneButton.setText(mButtonText);
        mDoneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog stays open after this call, so closing it is left to the listener.
                mListener.onOkayClicked();
            }
        });

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background behind the dialog's border
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        mTitleView.setText(mTitle);
        mDescriptionView.setText(mDescription);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework has handled the dismissal, for any way the dialog closes, so a
        // listener must have been set before that happens.
        mListener.onDismiss();
    }

    public interface Listener {
        public void onOkayClicked();
        public void onDismiss();
    }
}
