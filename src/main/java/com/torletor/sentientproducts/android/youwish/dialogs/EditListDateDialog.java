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
import android.widget.DatePicker;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Edits a wish list's occasion date. The dialog saves the list itself and sets its sync status to
 * 2.
 */
public class EditListDateDialog extends DialogFragment {
	/**
	 * Text box label
	 */
	protected TextView mText;
	
	/**
	 * Date picker
	 */
	protected DatePicker mDatePicker;
	
	/**
	 * Buttons
	 */
	protected Button mButtonDone, mButtonCancel;
	
	/**
	 * Font
	 */
	protected Typeface openSans;
	
	/**
	 * Api reference
	 */
	protected YouWishApplication app;
	
	/**
	 * The wishlist we're editing the date for
	 */
	protected YouWishList mWishList;
	
	/**
	 * Context.
	 */
	protected Context context;
	
	/**
	 * The listener for the EditOccasionDialogRevamp
	 */
	protected EditOccasionDialogRevamp.Listener mListener;
	
	/**
	 * Initialize the dialog with the list to edit and its listener.
	 * @param context
	 */
	public void init(Context context, YouWishList wishlist, EditOccasionDialogRevamp.Listener listener){
		this.context = context;
		this.mWishList = wishlist;
		this.mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_edit_list_date, container);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
		app = YouWishApplication.getInstance();
		openSans = app.getSansFont();
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mText = (TextView)v.findViewById(R.id.dialog_edit_date_text);
		mDatePicker = (DatePicker)v.findViewById(R.id.dialog_edit_date_picker);
		mButtonDone = (Button)v.findViewById(R.id.dialog_edit_date_button_done);
		mButtonCancel = (Button)v.findViewById(R.id.dialog_edit_date_button_cancel);
		mText.setTypeface(openSans);	
		mButtonDone.setTypeface(openSans);
		mButtonCancel.setTypeface(openSans);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Set configurations on the date picker.
		mDatePicker.setCalendarViewShown(false);
		// updateDate expects a month from 0 to 11; getOccasionMonth is passed through unchanged.
		mDatePicker.updateDate(mWishList.getOccasionYear(), mWishList.getOccasionMonth(), mWishList.getOccasionDay());
		
		// More setup things!
		mButtonDone.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				
				// Get the date components. Must add one to the month because months are
				// 0, not 1 based.
				Date date = null;
				int day = mDatePicker.getDayOfMonth();
				int month = mDatePicker.getMonth() + 1;
				int year = mDatePicker.getYear();
				
				// Month and day are not zero-padded. Parsing still accepts single digits against
				// MM and dd, because SimpleDateFormat ignores field width when parsing numbers.
				String dateString = year + "-" + month + "-" + day;
				// Parses to midnight in the default time zone, so getTime gives local midnight in
				// epoch milliseconds.
				DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = simpleDateFormat.parse(dateString);
				} catch (ParseException e) {
					// Leave the date null.
				}
				
				// The listener hears about the edit before the model is updated below, so it still
				// sees the list's old date.
				if(mListener != null){
					
					// If the date was valid, pass the timestamp to the listener.
					if(date != null){
						mListener.onListDateEdited(date.getTime(), mWishList);
					}
					// Runs whether or not the date parsed.
					mListener.onSecondDialogDismissed();
				}
				
				// Set the sync state in the model as dirty.
				if(date != null){
					mWishList.setOccasionDate(date);
					mWishList.setGaeModelSyncStatus(2);
					mWishList.save();
				}
				dismiss();
	}});
		mButtonCancel.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				// Close the dialog
				if(mListener != null){
					mListener.onSecondDialogDismissed();
				}
				dismiss();
			}});
		return v;
	}
}
