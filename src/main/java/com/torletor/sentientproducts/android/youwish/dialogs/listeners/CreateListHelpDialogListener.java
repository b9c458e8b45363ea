/*
 * Responds to the help dialog closing by starting the given transition animation on the cover
 * layout. The Okay path also dismisses the dialog itself first, while onDismiss only runs the
 * animation.
 */
package com.torletor.sentientproducts.android.youwish.dialogs.listeners;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.torletor.sentientproducts.android.youwish.dialogs.HelpDialog;

// Starts the cover transition once the help dialog is closed
public class CreateListHelpDialogListener implements HelpDialog.Listener {

    protected HelpDialog mHelpDialog;
    protected RelativeLayout mCover;
    protected Animation mTransitionAnimation;

    public CreateListHelpDialogListener(HelpDialog helpDialog, RelativeLayout cover,
            Animation transitionAnimation) {
        mHelpDialog = helpDialog;
        mCover = cover;
        mTransitionAnimation = transitionAnimation;
    }

    @Override
    public void onOkayClicked() {
        mHelpDialog.dismiss();
        mCover.startAnimation(mTransitionAnimation);
    }

    @Override
    public void onDismiss() {
        mCover.startAnimation(mTransitionAnimation);
    }
}
