/*
 * Supplies the wish-list entries for the action bar's navigation spinner. getView reuses rows
 * through a Holder. getDropDownView inflates a fresh row on every call and dims the entry that is
 * currently selected. isEnabled makes that selected entry unclickable. Both methods read the
 * action bar, so setActionBar has to be called before the spinner is used. setLists replaces the
 * contents of the backing ArrayAdapter.
 */
package com.torletor.sentientproducts.android.youwish.adapters;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<YouWishList> {
	
	protected int mViewLayout;
	protected int mDropDownLayout;
	protected Context context;
	protected Animation animFadeOut;
	protected ActionBar actionBar;
	protected YouWishApplication app;
	protected Typeface openSans;
	
	/**
	 * When data is null the adapter starts empty, and setLists can fill it later.
	 */
	public NavigationAdapter(Context context,int viewLayout, int dropDownLayout, YouWishList[] data) {
		super(context, viewLayout);
		
		if (data != null) {
			addAll(data);
		}
		
		this.context = context;
		mViewLayout = viewLayout;
		mDropDownLayout = dropDownLayout;
		animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_search);
		app = YouWishApplication.getInstance();
		openSans = app.getSansFont();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder holder;
		
		// The typeface is set only when a row is first built, and recycled rows keep it.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(mViewLayout, null);
			holder = new Holder();
			holder.title = (TextView) rowView.findViewById(R.id.list_wishlist_name);
			
			if (holder.title != null && app != null) {
				holder.title.setTypeface(openSans);
			}
			
			rowView.setTag(holder);
		}
		
		YouWishList list = getItem(position);
		
		if (list != null) {
			holder = (Holder)rowView.getTag();
			holder.title.setText(list.getName());
		}
		
		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rowView = inflater.inflate(mDropDownLayout, null);
		Holder holder = new Holder();
		holder.title = (TextView) rowView.findViewById(R.id.list_wishlist_dropdown);
		
		if (holder.title != null && app != null) {
			holder.title.setTypeface(openSans);
		}
		
		rowView.setTag(holder);
		
		YouWishList list = getItem(position);
		
		if (list != null) {
			holder.title.setText(list.getName());
			
			// The selected entry's text is drawn in translucent white so that it reads as the
			// current choice.
			if(position == actionBar.getSelectedNavigationIndex()) {
				holder.title.setTextColor(Color.parseColor("#90FFFFFF"));
			}
		}
		
		return rowView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// With no action bar set, every entry is disabled.
		return actionBar != null && position != actionBar.getSelectedNavigationIndex();
	}
	
	@Override
	public long getItemId(int pos) {
		long id = -1;
		
		if (pos < getCount()) {
			YouWishList list = getItem(pos);
			
			if (list != null) {
				id = list.getId().longValue();
			}
		}
		
		return id;
	}
	
	public void setActionBar(ActionBar actionBar) {
		this.actionBar = actionBar;
	}
	
	/**
	 * Clears before adding, so a null argument leaves the adapter empty.
	 */
	public void setLists(List<YouWishList> lists) {
		clear();
		
		if (lists != null) {
			addAll(lists);
		}
	}
	
	protected class Holder {
		TextView title = null;
	}
}
