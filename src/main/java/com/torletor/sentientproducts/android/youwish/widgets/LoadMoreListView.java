/*
 * A ListView that registers itself as its own scroll listener, passes every scroll event on to an
 * optional outside listener, and asks an OnLoadMoreListener for more rows when the visible rows
 * reach within mPrefetchBuffer rows of the end. mIsLoadingMore blocks repeat requests until the
 * caller calls onLoadMoreComplete. noMoreResults, set through setNoResultsText, blocks them
 * entirely and swaps the footer's spinner for a message. The footer is inflated in init but only
 * attached by initiateFooterView.
 */
package com.torletor.sentientproducts.android.youwish.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

/**
 * LoadMoreListView.java
 * YouWish
 * 
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	
	// FIELDS
	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private RelativeLayout mFooterView;
	private ImageView mProgressBarLoadMore;
	private TextView resultsText;
	private boolean mIsLoadingMore = false;
	private LayoutInflater mInflater;
	/**
	 * When true, scrolling never triggers a load request.
	 */
	protected boolean noMoreResults = false;
	/**
	 * Load requests are made only while the first visible row is past this index; at its starting
	 * value of 0, that means once the first row has scrolled away.
	 */
	protected int mLastFirstVisible = 0;
	/**
	 * Number of rows before the end at which a load starts.
	 */
	protected int mPrefetchBuffer = 10;
	
	// CONSTRUCTOR
	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}
	
	// CONSTRUCTOR
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	// CONSTRUCTOR
	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		final YouWishApplication app = YouWishApplication.getInstance();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list for its layout params but not attached; initiateFooterView
		// adds it.
		mFooterView = (RelativeLayout) mInflater.inflate(R.layout.list_product_select_loading_item, this, false);
		mProgressBarLoadMore = (ImageView) mFooterView.findViewById(R.id.forever_scroll_spinner);
		resultsText = (TextView) mFooterView.findViewById(R.id.no_remaining_results_tv);
		resultsText.setTypeface(app.getSansFont());
		// Registers through super because the overridden setOnScrollListener only stores the
		// outside listener; without this call, onScroll would never run.
		super.setOnScrollListener(this);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored, so this list stays the registered listener and forwards events to the
		// stored one.
		mOnScrollListener = l;
	}
	
	/**
	 * Register a callback to be invoked when this list reaches the end and needs to load more data.
	 * @param onLoadMoreListener
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}
	
	public int getMinimumLoadCount() {
		return 15;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		if (firstVisibleItem > mLastFirstVisible) {
			if (mOnLoadMoreListener != null) {
				// Example: first row 20, 8 visible, 35 in total, buffer 10 gives 28 >= 25, so the
				// list is near the end.
				boolean nearEnd = firstVisibleItem + visibleItemCount >= totalItemCount - mPrefetchBuffer;
				Log.d("LoadMoreListView",
						String.format("insane math: %s = %d + %d >= %d - %d;", Boolean.toString(nearEnd),
								firstVisibleItem, visibleItemCount, totalItemCount, mPrefetchBuffer));
				// The flag is set before the callback, so scroll events arriving during the load
				// do not request again.
				if (!mIsLoadingMore && nearEnd && !noMoreResults) {
					mProgressBarLoadMore.setVisibility(View.VISIBLE);
					mIsLoadingMore = true;
					onLoadMore();
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Rows are redrawn once scrolling has come to rest.
		if (scrollState == SCROLL_STATE_IDLE) {
			// Redraw the rows once scrolling has stopped
			view.invalidateViews();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	/**
	 * Calling this directly skips the flag and spinner checks that onScroll applies.
	 */
	public void onLoadMore() {
		Log.d("LoadMoreListView", "onLoadMore");
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}
	
	/**
	 * Must be called after each load finishes, or no later load will ever be requested.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}
	
	/**
	 * True stops further loads and shows the message in place of the spinner; false allows loads
	 * again and hides the message.
	 */
	public void setNoResultsText(boolean noResults, String message) {
		if (noResults) {
			noMoreResults = true;
			mProgressBarLoadMore.setVisibility(View.GONE);
			resultsText.setVisibility(View.VISIBLE);
			resultsText.setText(message);
		} else {
			noMoreResults = false;
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			resultsText.setVisibility(View.GONE);
		}
	}
	
	
	public void removeFooter(){
		removeFooterView(mFooterView);
	}
	
	/**
	 * The spinner's background must be an AnimationDrawable, or the cast fails.
	 */
	public void initiateFooterView(){
		addFooterView(mFooterView);
		AnimationDrawable frameAnimation = (AnimationDrawable) mProgressBarLoadMore.getBackground();
		frameAnimation.start();
	}
	
	/**
	 * With 0, a load starts only once the last row is visible.
	 */
	public void setPrefetchBuffer(int prefetchBuffer){
		mPrefetchBuffer = prefetchBuffer;
	}
	
	/**
	 * Interface definition for a callback to be invoked when listView reaches the last item.
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
}
