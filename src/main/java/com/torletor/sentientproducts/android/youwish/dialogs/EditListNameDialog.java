/*
 * Shows a dialog for renaming one wishlist. The caller calls init with a context, the list and the
 * shared EditOccasionDialogRevamp.Listener before show. onCreateView styles the views, fills the
 * field with the list's current name, focuses it and raises the soft keyboard shortly after. Done
 * reports the typed text through onListNameEdited and then onSecondDialogDismissed; cancel reports
 * only onSecondDialogDismissed, and both then dismiss the dialog.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.app.Service;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class EditListNameDialog extends DialogFragment{
    protected TextView instructText;
    protected EditText listName;
    protected Button doneButton;
    protected Button cancelButton;
    protected YouWishApplication app;
    protected Typeface openSans;
    protected EditOccasionDialogRevamp.Listener mListener;
    protected YouWishList mWishlist;
    protected Context context;

    /**
     * Must run before show, because onCreateView reads mWishlist and the delayed keyboard task
     * reads context with no null checks; the values live only in fields, not in the fragment's
     * arguments.
     */
    public void init(Context context, YouWishList list, EditOccasionDialogRevamp.Listener listener){
        this.context = context;
        mListener = listener;
        mWishlist = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_list_name, container);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        app = YouWishApplication.getInstance();
        openSans = app.getSansFont();

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        instructText = (TextView) view.findViewById(R.id.custom_title_dialog_instruction);
        listName = (EditText) view.findViewById(R.id.custom_list_name_edittext);
        doneButton = (Button) view.findViewById(R.id.custom_list_done);
        cancelButton = (Button) view.findViewById(R.id.custom_list_cancel);

        instructText.setTypeface(openSans);
        listName.setTypeface(openSans);
        cancelButton.setTypeface(openSans);
        doneButton.setTypeface(openSans);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        listName.setText(mWishlist.getName());
        listName.requestFocus();

        // The 100 ms delay lets the dialog's window come up and the field take focus before the
        // keyboard is requested through the stored context.
        listName.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager keyboard=(InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(listName,0);
            }
        },100);

        // LISTENERS
        doneButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // The text goes out exactly as typed, so an empty or unchanged name is passed too,
                // together with the same list object given to init.
                mListener.onListNameEdited(listName.getText().toString(), mWishlist);
                // The edit is reported first, so the listener has the new name before it hears
                // that this second dialog is closing.
                mListener.onSecondDialogDismissed();
                EditListNameDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                mListener.onSecondDialogDismissed();
                EditListNameDialog.this.dismiss();
            }
        });

        // Puts the cursor after the pre-filled name, so for a list named "Birthday" it sits at
        // index 8 and typing appends.
        listName.setSelection(listName.getText().length());

        return view;
    }
}
