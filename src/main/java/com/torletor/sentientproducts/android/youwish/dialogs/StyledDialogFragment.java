/*
 * Base for the app's styled dialogs. It builds a ViewSwitcher with the subclass's content layout
 * at index 0 and a progress layout at index 1, applies the sans font to labels and buttons, and
 * strips the window title and background. Subclasses call init before showing, then call
 * super.onCreateView and look up their own views inside the returned switcher. The progress
 * spinner's frame animation starts as soon as the view is built, and dismissing hides the soft
 * keyboard first.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class StyledDialogFragment extends DialogFragment {

    protected Context mContext;
    protected int mLayoutId;
    protected int mProgressLayoutId;
    protected ViewSwitcher mViewSwitcher = null;
    protected View mContentView = null;
    protected View mProgressIndicator = null;
    protected ImageView mProgressSpinner = null;

    protected Typeface mOpenSansFont;

    protected YouWishApplication mApp;

    /**
     * Uses the shared processing-spinner layout as the progress view.
     */
    public void init (Context context, int layoutId) {
        this.init(context, layoutId, R.layout.fragment_processing_spinner);
    }

    /**
     * Must run before onCreateView, which inflates mLayoutId and mProgressLayoutId and relies on
     * mApp for the font.
     */
    public void init (Context context, int layoutId, int progressLayoutId) {
        mContext = context;
        mApp = YouWishApplication.getInstance();
        mLayoutId = layoutId;
        mProgressLayoutId = progressLayoutId;
        initFonts();
    }

    @Override
    public void dismiss () {
        dismissKeyboard();
        super.dismiss();
    }

    /**
     * Does nothing if the fragment has no activity or nothing in it holds focus; otherwise the
     * focused view's window token lets the input method manager close the keyboard.
     */
    public void dismissKeyboard () {
        Activity activity = getActivity();

        if (activity != null) {

            View view = activity.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }

    protected void initFonts() {
        mOpenSansFont = mApp.getSansFont();
    }

    /**
     * A null text keeps whatever text the layout defines.
     */
    protected TextView initTextView (View parent, int labelId, String text) {
        TextView tv = (TextView) parent.findViewById(labelId);
        tv.setTypeface(mOpenSansFont);
        if (text != null) tv.setText(text);
        return tv;
    }

    /**
     * A null text or listener leaves the layout's text or the button's current click behavior
     * unchanged.
     */
    protected Button initButton (View parent, int buttonId, String text, View.OnClickListener listener) {
        Button bt = (Button) parent.findViewById(buttonId);
        bt.setTypeface(mOpenSansFont);
        if (text != null) bt.setText(text);
        if (listener != null) bt.setOnClickListener(listener);
        return bt;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = getActivity();

        mViewSwitcher = new ViewSwitcher(context);
        // With false, the switcher measures only the visible child, so the dialog is sized to the
        // layout being shown.
        mViewSwitcher.setMeasureAllChildren(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);

        // Index 0 is displayed first, so the content is visible while the progress view waits at
        // index 1.
        mContentView = inflater.inflate(mLayoutId, container);
        mViewSwitcher.addView(mContentView, 0);

        mProgressIndicator = inflater.inflate(mProgressLayoutId, container);
        mViewSwitcher.addView(mProgressIndicator, 1);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The lookup searches both children, which is how the message label inside the progress
        // layout gets styled.
        initTextView(mViewSwitcher, R.id.processing_dialog_message, null);
        mProgressSpinner = (ImageView) mViewSwitcher.findViewById(R.id.processing_progress_spinner);

        // The spinner's background must be an AnimationDrawable, or this cast fails.
        AnimationDrawable frameAnimation = (AnimationDrawable) mProgressSpinner.getBackground();
        frameAnimation.start();

        return mViewSwitcher;

    }
}
