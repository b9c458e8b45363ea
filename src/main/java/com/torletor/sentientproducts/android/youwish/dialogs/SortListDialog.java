/*
 * Offers three sort orders as radio buttons, alphabetical (0), by time (1) and by priority (2),
 * and reports the chosen code through a listener when the done button is tapped. It builds on
 * StyledDialogFragment, which inflates the layout passed to init. The caller can preselect an
 * option with setCursorPosition before the view is created. Cancel dismisses without reporting
 * anything.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;

public class SortListDialog extends StyledDialogFragment {


    /**
     * The code reported on Okay; it stays 1 until a radio button gets checked.
     */
    protected int mSortCursor = 1;
    /**
     * Which button to check when the view is built; it is read only in onCreateView, so it must be
     * set before that.
     */
    protected int mCachedCursorPosition = 0;

    protected Listener mListener;

    protected RadioButton mRadioButtonAlphabet;
    protected RadioButton mRadioButtonRecently;
    protected RadioButton mRadioButtonPriority;

    protected RadioGroup mRadioGroup;

    protected YouWishList mList = null;

    public interface Listener {
        void onOkay (int cursorPosition);
    }

    public void init (Context context, int layoutId, Listener listener) {

        super.init(context,layoutId);
        mListener = listener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        initTextView(v, R.id.sort_dialog_title, null);
        initButton(v, R.id.custom_list_done, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkayClicked(v);
            }
        });
        initButton(v, R.id.custom_list_cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mRadioGroup = (RadioGroup) v.findViewById(R.id.sort_radio_group);
        mRadioButtonAlphabet = (RadioButton) v.findViewById(R.id.sort_alphabetically);
        mRadioButtonRecently = (RadioButton) v.findViewById(R.id.sort_by_time);
        mRadioButtonPriority = (RadioButton) v.findViewById(R.id.sort_by_priority);


        mRadioButtonAlphabet.setTypeface(mApp.getSansFont());
        mRadioButtonRecently.setTypeface(mApp.getSansFont());
        mRadioButtonPriority.setTypeface(mApp.getSansFont());

        // Registered before the preselection below, so checking a button there also fires this
        // listener and keeps mSortCursor in step; for example, a cached position of 2 checks
        // priority and sets the cursor to 2 before the user touches anything.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sort_alphabetically: {
                        setSortCursor(0);
                        break;
                    }
                    case R.id.sort_by_time: {
                        setSortCursor(1);
                        break;
                    }
                    case R.id.sort_by_priority: {
                        setSortCursor(2);
                        break;
                    }
                }
            }
        });


        // A value outside 0 to 2 checks nothing and leaves mSortCursor at its default of 1.
        switch (mCachedCursorPosition) {
            case 0: {
                mRadioButtonAlphabet.setChecked(true);
                break;
            }
            case 1: {
                mRadioButtonRecently.setChecked(true);
                break;
            }
            case 2: {
                mRadioButtonPriority.setChecked(true);
                break;
            }
        }

        return v;
    }


    /**
     * Only reports the choice; the dialog stays open unless the listener dismisses it, and
     * mListener must have been set through init.
     */
    protected void onOkayClicked (View v) {
        mListener.onOkay(mSortCursor);
    }

    public void setSortCursor (int mSortCursor) {
        this.mSortCursor = mSortCursor;
    }


    public void setCursorPosition (int position) {
        mCachedCursorPosition = position;
    }

}
