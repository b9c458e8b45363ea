/*
 * Shows store location strings in the autocomplete_stores layout, for both the collapsed view and
 * the drop-down rows, with the app's sans font. Items come from the array passed to the
 * ArrayAdapter constructor. Rows are reused through a Holder kept in each row's tag. An entry that
 * is null shows the "Loading Locations" placeholder instead.
 */
package com.torletor.sentientproducts.android.youwish.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class StoreAdapter extends ArrayAdapter<String> {
	
	protected Context context;
	protected String[] data;
	protected YouWishApplication app;
	protected Typeface openSans;
	
	public StoreAdapter(Context context, int textViewResourceId, String[] data) {
		super(context, textViewResourceId, data);
		this.context = context;
		this.data = data;
		app = YouWishApplication.getInstance();
		openSans = app.getSansFont();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder holder;
		
		if (rowView == null) {
			// The font is applied only when a row is first inflated, and recycled rows keep it.
			rowView = LayoutInflater.from(context).inflate(R.layout.autocomplete_stores, null);
			holder = new Holder();
			holder.loc = (TextView) rowView.findViewById(R.id.list_wishlist_dropdown);
			holder.loc.setTypeface(openSans);
			rowView.setTag(holder);
		}

		
		String loc = getItem(position);
		holder = (Holder)rowView.getTag();
		// Every String is a CharSequence, so this test fails only for a null entry, which gets the
		// placeholder text.
		if (loc instanceof CharSequence) {
			holder.loc.setText(loc);
		}else {
			holder.loc.setText("Loading Locations");
		}
		
		return rowView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder holder = new Holder();
       
        if(convertView == null) {
        	rowView = LayoutInflater.from(context).inflate(R.layout.autocomplete_stores, null);
			holder.loc = (TextView) rowView.findViewById(R.id.list_wishlist_dropdown);
			holder.loc.setTypeface(openSans);
			rowView.setTag(holder);
        }
        
        String items = getItem(position);
        // A recycled row's holder comes from its tag, which replaces the Holder created at the top
        // of the method.
        holder = (Holder)rowView.getTag();
        if(items instanceof CharSequence) {
           holder.loc.setText(items);
        }
        else {  
           holder.loc.setText("Loading Locations");
        }
        
		return rowView;
	}
	
	protected class Holder {
		TextView loc = null;
	}

}
