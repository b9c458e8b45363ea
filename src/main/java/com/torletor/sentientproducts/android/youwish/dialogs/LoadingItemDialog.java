/*
 * Shows a two-button message dialog. Its title and body come from the layout unless setTitleText
 * or setBodyText supplied other text before show. Cancel only dismisses; delete calls the
 * listener's onDelete and then dismisses. onDetach is passed on to the listener whenever the
 * fragment detaches, so it also covers cancel. The listener is optional, and every call to it is
 * null-checked.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.graphics.Color;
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

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class LoadingItemDialog extends DialogFragment {

    protected Button cancel;
    protected TextView titleTextView;
    /**
     * Starts as null, and each call to it is guarded, so the dialog works without a listener.
     */
    protected Listener listener = null;
    protected String altTitle;
    protected String altText;
    protected TextView message;
    protected Button delete;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_scanned_item, container);

		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		titleTextView = (TextView) view.findViewById(R.id.scanned_item_title);
		message = (TextView) view.findViewById(R.id.scanned_item_dialog_text);
		cancel = (Button) view.findViewById(R.id.scanned_item_cancel_button);
		delete = (Button) view.findViewById(R.id.scanned_item_delete_button);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Create the open sans typeface for every component in
		// the dialog
		Typeface openSans = YouWishApplication.getInstance().getSansFont();
		
		// Set typefaces on each of the components
		message.setTypeface(openSans);
		titleTextView.setTypeface(openSans);
		cancel.setTypeface(openSans);
		delete.setTypeface(openSans);

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel does not call onDelete; a listener learns of this close only through
				// onDetach.
				getDialog().dismiss();
			}
		});
		
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// onDelete runs before dismiss, so the listener hears of the delete before its own
				// onDetach fires.
				if(listener != null)
					listener.onDelete();
				
				dismiss();
			}
		});

		// Null keeps the layout's text, while an empty string would blank the title.
		if (altTitle != null) {
			titleTextView.setText(altTitle);
		}

		if (altText != null) {
			message.setText(altText);
		}

		return view;
	}

	public void setTitleText(String text) {
		altTitle = text;
	}

	public void setBodyText(String text) {
		altText = text;
	}
	
	/**
	 * Detaching happens after any dismissal, so the listener is told however the dialog closed,
	 * whether by cancel, delete or the back button.
	 */
	public void onDetach (){
		super.onDetach();

		if(listener != null)
			listener.onDetach();
	}
	
	public void setListener(Listener listener){
		this.listener = listener;		
	}
	
	public interface Listener {
		public void onDelete();
		public void onDetach();
	}
}
