/*
 * Asks the user whether to keep the local or the remote copy of a wish list that is out of step.
 * Either button writes a sync state to the list, saves it, asks the application to sync its cache,
 * tells the listener which copy was chosen and then dismisses. init must supply both the list and
 * a listener, because every button path and onDestroy use them.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class StaleListDialog extends StyledDialogFragment {

    protected Button mUseLocalListButton;
    protected Button mUseRemoteListButton;
    protected TextView mText;
    protected TextView mDialogTitle;

    protected YouWishList youWishList;
    protected StaleListDialog.OnClickListener listener = null;

    public interface OnClickListener {

        void onUseRemoteClicked();
        void onUseLocalClicked();
        void onDismissed();

    }

    public void init (Context context, int layoutId, YouWishList youWishList, StaleListDialog.OnClickListener listener) {

        super.init(context, layoutId);
        this.youWishList = youWishList;
        this.listener = listener;

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        mUseLocalListButton = (Button) v.findViewById(R.id.stale_list_button_local);
        mUseRemoteListButton = (Button) v.findViewById(R.id.stale_list_button_remote);
        mText = (TextView) v.findViewById(R.id.stale_list_dialog_text);
        mDialogTitle = (TextView) v.findViewById(R.id.stale_list_dialog_title);

        mUseLocalListButton.setTypeface(mOpenSansFont);
        mUseRemoteListButton.setTypeface(mOpenSansFont);
        mText.setTypeface(mOpenSansFont);
        mDialogTitle.setTypeface(mOpenSansFont);

        initializeOnClickListeners();

        return v;
    }

    @Override
    public void onDestroy () {
        listener.onDismissed();
        super.onDestroy();
    }

    protected void initializeOnClickListeners() {
        mUseLocalListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 records the local choice and 2 the remote one; the save comes before the
                // cache sync so the sync sees the new state.
                youWishList.setSyncState(1);
                youWishList.save();
                YouWishApplication.getInstance().syncGaeCache();
                listener.onUseLocalClicked();
                dismiss();
            }
        });

        mUseRemoteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youWishList.setSyncState(2);
                youWishList.save();
                YouWishApplication.getInstance().syncGaeCache();
                listener.onUseRemoteClicked();
                dismiss();
            }
        });
    }
}
