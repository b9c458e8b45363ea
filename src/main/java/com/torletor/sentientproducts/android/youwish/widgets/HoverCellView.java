/*
 * A frame that inflates a drag-item layout into itself and makes its drop shadow and image
 * visible; callers then supply the picture through setHoverImage.
 */
package com.torletor.sentientproducts.android.youwish.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletor.sentientproducts.android.youwish.R;

/**
 * HoverCellView.java
 * YouWish
 * 
 */
@SuppressLint("ViewConstructor")
public class HoverCellView extends FrameLayout {
	
	// FIELDS
	protected View mDropShadow;
	protected ImageView mHoverCellImage = null;
	
	public HoverCellView(Context context) {
		super(context);
		// Get the layout to be swapped into the cell
		LayoutInflater.from(context).inflate(R.layout.list_wishlist_drag_item, this, true);
		
		// Both children are forced visible here, whatever visibility the layout gives them.
		mDropShadow = findViewById(R.id.view_drop_shadow);
		mDropShadow.setVisibility(View.VISIBLE);
		
		mHoverCellImage = (ImageView) findViewById(R.id.image_hover_cell);
		mHoverCellImage.setVisibility(View.VISIBLE);
		
		setClickable(false);
		// With clipping off, children such as the shadow can draw outside this frame's bounds.
		setClipChildren(false);
	}

	public void setHoverImage(BitmapDrawable hoverImage){
		mHoverCellImage.setImageDrawable(hoverImage);
	}
	
}
