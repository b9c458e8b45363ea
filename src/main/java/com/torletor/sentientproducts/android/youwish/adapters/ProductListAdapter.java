/*
 * Shows a list of products, each row with a title and a thumbnail. Thumbnails are fetched
 * asynchronously through Universal Image Loader, which caches them in memory and on disk. Each new
 * row starts the frame animation on its spinner. The load callbacks hide the spinner and show
 * either the loaded bitmap or the fallback image_avail drawable. setProducts replaces the data and
 * addProduct appends to it, and both notify the view.
 */
package com.torletor.sentientproducts.android.youwish.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	
	protected Activity mActivity = null;
	protected List<Product> mProducts;
	protected int mProductLayout;
	protected YouWishApplication mApp = null;
	protected Animation buttonPop;
	protected Animation fadeIn;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected Handler uiHandler = new Handler();
	
	/**
	 * Uses the default product-select row layout and starts with no products.
	 */
	public ProductListAdapter(Activity activity) {
		this(activity, R.layout.list_product_select_item, null);
	}
	
	public ProductListAdapter(Activity activity, int productLayout, List<Product> products) {
		super();
		mActivity = activity;
		mProductLayout = productLayout;
		setProducts(products);
		
		// The display options are built once and shared by every row's image request.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		buttonPop = AnimationUtils.loadAnimation(mActivity, R.anim.button_animation);
		mApp = YouWishApplication.getInstance();
		fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_search);
	}
	
	public void setProducts(List<Product> products) {
		mProducts = products;
		notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getCount() {
		return mProducts != null ? mProducts.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		Product p = getItem(position);
		// A position with no product gets id -1, and otherwise the product's id is used.
		return p == null ? -1 : p.getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		View rowView = convertView;
		
		if (rowView == null) {
			final LayoutInflater inflater = mActivity.getLayoutInflater();
			rowView = inflater.inflate(mProductLayout, null);
			final Holder holder = new Holder();
			holder.title = (TextView) rowView.findViewById(R.id.textview_product_title);
			holder.spinner = (ImageView) rowView.findViewById(R.id.imageview_product_spinner);
			
			if (holder.title != null && mApp != null) {
				holder.title.setTypeface(mApp.getSansFont());
			}
			
			holder.icon = (ImageView) rowView.findViewById(R.id.imageview_product_category);
			// The spinner's background must be an AnimationDrawable. Its animation is started
			// once, when the row is inflated, and keeps running on recycled rows.
			AnimationDrawable frameAnimation = (AnimationDrawable)holder.spinner.getBackground();
			frameAnimation.start();
			
			
			rowView.setTag(holder);
		}
		
		Product product = getItem(position);
		
		if (product != null) {
			final Holder holder = (Holder)rowView.getTag();
			
			// The callbacks capture this row's holder. A failure and a null bitmap both end the
			// same way: the spinner is hidden and the image_avail placeholder is shown.
			// Cancellation and progress updates change nothing.
			imageLoader.displayImage(product.getThumbnailImage(100, 350), holder.icon, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.spinner.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(R.drawable.image_avail);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						holder.spinner.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon.setImageBitmap(loadedImage);
					} else {
						holder.spinner.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon.setImageResource(R.drawable.image_avail);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}, new ImageLoadingProgressListener() {
				
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
			});
			holder.title.setText(product.getTitle());
		}
		return rowView;
	}

	@Override
	public Product getItem(int position) {
		// Returns null when there is no list or the position is at or past its end. getCount and
		// getItemId then treat that as no row.
		return mProducts == null || mProducts.size() <= position ? null : mProducts.get(position);
	}
	
	public void addProduct(Product product) {
		// The list is created lazily, so addProduct works even before any setProducts call.
		if (mProducts == null) {
			mProducts = new ArrayList<Product>();
		}
		mProducts.add(product);
		notifyDataSetChanged();
	}
	
	protected class Holder {
		ImageView icon = null;
		TextView title = null;
		ImageView spinner = null;
	}

}
