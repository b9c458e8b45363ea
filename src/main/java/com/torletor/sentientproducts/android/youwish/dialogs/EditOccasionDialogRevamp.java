/*
 * Shows a menu for one wishlist with three buttons: delete, edit name and edit date. The caller
 * calls init with the context, title, list, list count and a FragmentManager, and calls
 * setListener, before show. Each button builds the matching follow-up dialog, passes it this
 * dialog's context, list and listener, shows it through the stored FragmentManager, and then
 * dismisses this dialog. Results therefore reach the caller only through the Listener interface,
 * from whichever follow-up dialog was opened.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;

/**
 * Dialog offering to delete a list, edit its name or edit its date.
 */
public class EditOccasionDialogRevamp extends StyledDialogFragment {

    protected YouWishList mList = null;
    /**
     * Not used here; it is only forwarded to ConfirmDeleteDialog.
     */
    protected int listCount;
    /**
     * Follow-up dialogs are shown through this manager, because this dialog dismisses itself right
     * after showing them.
     */
    protected FragmentManager mFm;
    protected Listener mListener;

    public void init(Context context, int title, YouWishList list, int count, FragmentManager fm) {
        super.init(context, title);
        mList = list;
        listCount = count;
        mFm = fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The list's name is put into the instruction string through String.format, so the
        // resource is expected to hold a placeholder for that name.
        initTextView(view, R.id.custom_title_dialog_instruction,
                String.format(mContext.getString(R.string.instructions_edit_wishlist), mList.getName()));

        initTextView(view, R.id.edit_list_dialog_title, null);

        // Setup button listeners
        initButton(view, R.id.edit_dialog_delete_button,
                null, new View.OnClickListener() {
                    public void onClick(View v) {
                        onDeleteClicked(v);
                    }
                });

        initButton(view, R.id.edit_dialog_name_button,
                null, new View.OnClickListener() {
                    public void onClick(View v) {
                        onEditNameClicked(v);
                    }
                });

        initButton(view, R.id.edit_dialog_date_button,
                null, new View.OnClickListener() {
                    public void onClick(View v) {
                        onEditDateClicked(v);
                    }
                });

        return view;
    }

    /**
     * Called whenever the "delete list" button is clicked. Shows a ConfirmDeleteDialog with this
     * dialog's listener and dismisses this dialog.
     */
    protected void onDeleteClicked(View v) {
        // The confirmation dialog is shown before this one is dismissed, and it receives the
        // listener as it stands at click time, so setListener must already have been called.
        ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog();
        confirmDeleteDialog.init(mContext, mList, mListener, listCount);
        confirmDeleteDialog.show(mFm, null);
        this.dismiss();
    }

    /**
     * Called whenever the "edit name" button is clicked
     */
    protected void onEditNameClicked(View v) {
        EditListNameDialog editListNameDialog = new EditListNameDialog();
        editListNameDialog.init(mContext, mList, mListener);
        editListNameDialog.show(mFm, null);
        EditOccasionDialogRevamp.this.dismiss();
    }

    /**
     * Called whenever the "edit date" button is clicked
     */
    protected void onEditDateClicked(View v) {
        EditListDateDialog editListDateDialog = new EditListDateDialog();
        editListDateDialog.init(mContext, mList, mListener);
        editListDateDialog.show(mFm, null);
        EditOccasionDialogRevamp.this.dismiss();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Callbacks fired by the follow-up dialogs. In the code here, EditListNameDialog calls
     * onListNameEdited and onSecondDialogDismissed.
     */
    public interface Listener {

        public void onListNameEdited(String newName, YouWishList list);

        public void onListDateEdited(long date, YouWishList list);

        public void onListDeleted(YouWishList list);

        /**
         * EditListNameDialog calls this from both of its buttons, after any edit callback.
         */
        public void onSecondDialogDismissed();
    }
}
