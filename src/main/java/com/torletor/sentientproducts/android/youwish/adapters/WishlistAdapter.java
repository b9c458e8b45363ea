/*
 * Lists wish lists by name in the layout passed to the constructor, reusing rows through a
 * ViewHolder. The adapter registers itself as the touch listener of every row it inflates. Its
 * onTouch returns false, so touches pass on to normal click handling.
 */
package com.torletor.sentientproducts.android.youwish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class WishlistAdapter extends ArrayAdapter<YouWishList> implements View.OnTouchListener {
	
	protected Context context;
	protected int layout;
	protected YouWishApplication app = null;
	
	public WishlistAdapter(Context context, int layout) {
		super(context,layout);
		this.context = context;
		this.layout = layout;
		app = YouWishApplication.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against the parent without attaching gives the row the parent's layout
			// params. The ListView adds the row itself.
			v = inflater.inflate(layout, parent, false);
			v.setOnTouchListener(this);
			
			holder = new ViewHolder();
			holder.title = (TextView)v.findViewById(R.id.txtTitle);
			holder.title.setTypeface(app.getSansFont());
			v.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		YouWishList item = getItem(position);
		holder.title.setText(item.getName());
		
		return v;
	}
	
	/**
	 * A row's id is its list's id.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so row clicks still reach the list.
		return false;
	}
	
	protected class ViewHolder {
		TextView title = null;
	}
}
