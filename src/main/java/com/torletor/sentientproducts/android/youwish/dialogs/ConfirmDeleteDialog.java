package com.torletor.sentientproducts.android.youwish.dialogs;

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
import android.widget.Button;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/**
 * Confirms deleting a wish list and reports the result through the EditOccasionDialogRevamp
 * listener, so the host must implement that interface.
 */
public class ConfirmDeleteDialog extends DialogFragment {
	
	/**
	 * The title text view. Reads "Delete List".
	 */
	protected TextView mTitle;
	
	/**
	 * Asks the user to confirm the delete.
	 */
	protected TextView mText;
	
	/**
	 * The button clicker for "Yes".
	 */
	protected Button mYesButton;
	
	/**
	 * The button clicker for "No".
	 */
	protected Button mNoButton;
	
	/**
	 * Reference for context.
	 */
	protected Context context;
	
	/**
	 * The wishlist user wants to delete.
	 */
	protected YouWishList mWishList;
	
	/**
	 * The listener informed when the list is deleted or the dialog is dismissed.
	 */
	protected EditOccasionDialogRevamp.Listener mListener;
	
	/**
	 * The number of wishlists passed in by the host.
	 */
	protected int mListCount;
	/**
	 * Initialize the dialog with the list to delete and its listener.
	 * @param context
	 */
	public void init(Context context, YouWishList wishlist, EditOccasionDialogRevamp.Listener listener, int listCount){
		// init must run before the dialog is shown, because onCreateView reads the list name and
		// listener without null checks.
		this.context = context;
		this.mWishList = wishlist;
		this.mListener = listener;
		this.mListCount = listCount;
		} 
	
	/**
	 * Builds the confirmation view and wires up the buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set the slide in animation
				View v = inflater.inflate(R.layout.dialog_delete_confirm, container);
				// The animation style has to be set on the window attributes before the dialog
				// appears for the slide-in to apply.
				getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
				
				
				// Get the views!
				mTitle = (TextView) v.findViewById(R.id.dialog_confirm_delete_title);
				mText = (TextView) v.findViewById(R.id.dialog_confirm_delete_text);
				mYesButton = (Button) v.findViewById(R.id.dialog_confirm_delete_button_yes);
				mNoButton = (Button) v.findViewById(R.id.dialog_confirm_delete_button_no);
				
				// Must precede the window getting its content, which DialogFragment does after
				// onCreateView returns.
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				// Set all typefaces.
				Typeface openSans = YouWishApplication.getInstance().getSansFont();
					mTitle.setTypeface(openSans);
					mYesButton.setTypeface(openSans);
					mNoButton.setTypeface(openSans);
					mText.setTypeface(openSans);
					


					// Hard set the text and other UI attributes.
					String message = String.format("Are you sure you want to delete your %s wishlist?", mWishList.getName());
					mText.setText(message);
					mTitle.setText("Delete List");
					mYesButton.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View arg0) {
						// Inform the host.
							mListener.onListDeleted(mWishList);
							dismiss();
					}});
					
					mNoButton.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View arg0) {
						// Inform the host
							mListener.onSecondDialogDismissed();
							dismiss();
					}});
		return v;
	}
}
