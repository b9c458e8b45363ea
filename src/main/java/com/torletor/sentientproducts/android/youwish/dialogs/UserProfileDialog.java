/*
 * Shows a dialog where the user can view and edit a user name. The field starts with the name from
 * the given User, and a non-empty entry is written back to that User when Done is pressed. init
 * must be called before the view is built, because onCreateView reads the stored User's name. The
 * window gets a transparent background, no title bar, a custom animation, and the application's
 * sans font on all four widgets. Skip and Done both close the dialog.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/* user name dialog prompt */

public class UserProfileDialog extends DialogFragment {
    protected Context mContext;
    protected User user;
    protected EditText mEditText;
    protected TextView mText;
    protected Button mButtonDone;
    protected Button mButtonSkip;
    protected YouWishApplication app;
    protected Typeface openSans;

    /**
     * Call this before the dialog is shown, since onCreateView reads the user's name straight
     * away.
     */
    public void init(Context context, User user) {
        mContext = context;
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_user_name, container);
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        app = YouWishApplication.getInstance();
        openSans = app.getSansFont();
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestFeature only works before the dialog's content view is set, and DialogFragment
        // sets it after onCreateView returns, so this call must stay inside this method.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mText = (TextView) v.findViewById(R.id.dialog_username_message);
        mEditText = (EditText) v.findViewById(R.id.dialog_username_edittext);
        mButtonDone = (Button) v.findViewById(R.id.dialog_username_button_done);
        mButtonSkip = (Button) v.findViewById(R.id.dialog_username_button_skip);

        mText.setTypeface(openSans);
        mEditText.setTypeface(openSans);
        mButtonDone.setTypeface(openSans);
        mButtonSkip.setTypeface(openSans);

        // user name
        String userName = user.getUserName();
        // The field is filled only when a name exists, so a user without one sees an empty field.
        if (userName != null) {
            mEditText.setText(userName);
        }
        mButtonDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read when the button is clicked, so it holds whatever the user typed
                // last.
                String userName = mEditText.getText().toString();
                // If the field is empty, the stored name is left as it is, but the dialog still
                // closes below.
                if (userName != null && !userName.equalsIgnoreCase("") && user != null) {
                    user.setUserName(userName);
                    // 2 marks the model as needing a sync
                    user.setGaeModelSyncStatus(2);
                    // The name and the sync status are both set before this single save call.
                    user.save();
                }
                UserProfileDialog.this.dismiss();
            }
        });
        // Skip closes the dialog without touching the User, even if the field was edited.
        mButtonSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserProfileDialog.this.dismiss();
            }
        });
        return v;
    }

}
