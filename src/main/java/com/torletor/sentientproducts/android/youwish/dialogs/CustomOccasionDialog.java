package com.torletor.sentientproducts.android.youwish.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/**
 * Prompts for a custom list name. The host reads it back with getOccasionName when onOkay fires.
 */
public class CustomOccasionDialog extends DialogFragment {
	
	/**
	 * Optional overrides, applied at the end of onCreateView. Set them before the view is created,
	 * or they have no effect.
	 */
	protected String altInstructText = null;
	protected String altListName = null;
	
	/**
	 * The font used by the dialog
	 */
	protected Typeface openSans;
	
	/**
	 * The listener for button clicks for managed components
	 */
	protected Listener mListener;
	
	/**
	 * API reference
	 */
	protected YouWishApplication app;
	
	/**
	 * Instruction text
	 */
	protected TextView instructText;
	
	/**
	 * Component reference to list input
	 */
	protected EditText listName;
	
	/**
	 * Window buttons, one is done, two is cancel
	 */
	protected Button doneButton, cancelButton;
	
	/**
	 * Context used to reach the input method service
	 */
	protected Context context;
	
	/**
	 * Initialize the context.
	 * @param context
	 */
	public void init(Context context){
		// Required before Done is clicked, because the click uses this context to reach the input
		// method service.
		this.context = context;
	}
	
	/**
	 * Creates the dialog view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the view and load the font
		View v = inflater.inflate(R.layout.dialog_custom_title, container);
		app = YouWishApplication.getInstance();
		openSans = app.getSansFont();
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// Find the views and set their typeface
		instructText = (TextView)v.findViewById(R.id.custom_title_dialog_instruction);
		listName = (EditText)v.findViewById(R.id.custom_list_name_edittext);
		doneButton = (Button)v.findViewById(R.id.custom_list_done);
		cancelButton = (Button)v.findViewById(R.id.custom_list_cancel);
		
		instructText.setTypeface(openSans);
		listName.setTypeface(openSans);
		cancelButton.setTypeface(openSans);
		doneButton.setTypeface(openSans);
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		listName.requestFocus();
		
		doneButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Hide the keyboard, then notify the listener shortly after.
				Handler handler = new Handler();
				// The keyboard is hidden first, and onOkay runs 100 ms later on the main thread.
				// Done never dismisses the dialog, so closing it is left to the listener.
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(listName.getWindowToken(), 0);
					
				handler.postDelayed(new Runnable() {		
				@Override
					public void run() {
						mListener.onOkay();
					}
				}, 100);
			}});
		
		cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}});
		
		if(altInstructText != null){
			instructText.setText(altInstructText);
		}
		if(altListName != null){
			listName.setText(altListName);
		}
		// Puts the cursor after any prefilled name so the user can extend it; empty text places it
		// at 0.
		listName.setSelection(listName.getText().length());
		return v;
	}
	
	/**
	 * Only valid once onCreateView has run, because listName is null before then.
	 */
	public String getOccasionName(){ return listName.getText().toString(); }
	
	public interface Listener {
		public void onOkay();
	}
	
	/**
	 * Set the listener notified when the user confirms the name.
	 * @param listener
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}
}
