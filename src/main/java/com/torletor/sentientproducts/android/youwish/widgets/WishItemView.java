/*
 * A list row frame that stacks two inflated layouts, an undo layout added first and a content
 * layout above it, and the constructor ends with only the content shown. The stars, title, price,
 * thumbnail and spinner are looked up only when the content layout is list_wishlist_item;
 * otherwise they stay null, and the methods that touch them need that layout. Remote thumbnails
 * are loaded through the Universal Image Loader singleton. While mFloating is true, onSizeChanged
 * stops recording the height and onMeasure holds the last height it recorded.
 */
package com.torletor.sentientproducts.android.youwish.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * WishItemView.java
 * YouWish
 * 
 */
@SuppressLint("ViewConstructor")
public class WishItemView extends FrameLayout {
	
	// FIELDS
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * While true, the row's measured height is frozen at mNaturalHeight.
	 */
	protected boolean mFloating = false;
	protected View mContentView;
	protected View mUndoView;
	protected Animation buttonPop;
	protected ImageView mCategoryIcon = null;
	protected ImageView mSpinner = null;
	protected ImageView mStarOne = null;
	protected ImageView mStarTwo = null;
	protected int layoutRef;
	protected TextView mItemTitle = null;
	protected TextView mItemPriceTextView = null;
	protected TextView mCountDownText;
	protected String mItemTitleString;
	protected String mItemPrice;
	protected String mItemDescription;
	protected long mItemId;
	protected int mItemPosition;
	protected Typeface mTypeface;
	/**
	 * Last height seen by onSizeChanged while not floating.
	 */
	protected int mNaturalHeight;
	/**
	 * A value of -1 means no height has been stored; here it is only stored and returned for
	 * callers.
	 */
	protected int originalHeight = -1;
	protected boolean mNeedsRestore = false;
	
	public WishItemView(Context context, int contentLayoutId, int undoLayoutId) {
		super(context);
		// Added first, so the content view added later draws on top of it.
		mUndoView = View.inflate(getContext(), undoLayoutId, null);
		addView(mUndoView);
		mUndoView.setClickable(false);
		layoutRef = contentLayoutId;
		
		mCountDownText = (TextView) mUndoView.findViewById(R.id.textview_delete_countdown);
		
		// ImageLoader initial configurations
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.category_garden)
				.showImageOnFail(R.drawable.category_apparel)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		
		// Get button animations
		buttonPop = AnimationUtils.loadAnimation(getContext(), R.anim.button_animation);
		
		mContentView = View.inflate(getContext(), contentLayoutId, null);
		addView(mContentView);
		
		// Only this layout has its child views looked up; other layouts leave them null.
		if (contentLayoutId == R.layout.list_wishlist_item) {
			mStarOne = (ImageView) mContentView.findViewById(R.id.priority_first_star);
			mStarTwo = (ImageView) mContentView.findViewById(R.id.priority_second_star);
			mItemTitle = (TextView) mContentView.findViewById(R.id.list_wishitem_title);
			mItemPriceTextView = (TextView) mContentView.findViewById(R.id.list_wishitem_price);
			mCategoryIcon = (ImageView) mContentView.findViewById(R.id.image_item_category);
			mSpinner = (ImageView) mContentView.findViewById(R.id.imageview_product_spinner);
		}
		// The spinner's background must be an AnimationDrawable for this cast.
		if (mSpinner != null) {
			AnimationDrawable frameAnimation = (AnimationDrawable) mSpinner.getBackground();
			frameAnimation.start();
		}
		
		setClickable(false);
		setLongClickable(false);
		setClipChildren(false);
		// New rows start with the content shown and the undo layout hidden.
		displayContentView();
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		if (!mFloating) {
			mNaturalHeight = yNew;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// While floating, the height measured by the superclass is replaced with the recorded
		// natural height.
		if (mFloating) {
			setMeasuredDimension(widthMeasureSpec, mNaturalHeight);
		}
	}
	
	/**
	 * Reverses setLoadingThumbnail by showing the icon and hiding the spinner.
	 */
	public void setVisibilities() {
		mCategoryIcon.setVisibility(View.VISIBLE);
		mSpinner.setVisibility(View.GONE);
	}
	
	public void setItemId(long itemId) {
		this.mItemId = itemId;
	}
	
	public long getItemId() {
		return mItemId;
	}
	
	/**
	 * Stores the price and shows it in the price text view, as setItemTitle does the title. A null
	 * price shows none.
	 */
	public void setItemPrice(String itemPrice) {
		this.mItemPrice = itemPrice;
		mItemPriceTextView.setText(mItemPrice);
	}
	
	public void setItemTitle(String itemTitle) {
		this.mItemTitleString = itemTitle;
		mItemTitle.setText(mItemTitleString);
	}
	
	public String getItemTitle() {
		return mItemTitleString;
	}
	
	public void setItemDescription(String itemDescription) {
		this.mItemDescription = itemDescription;
	}
	
	public int getItemPosition() {
		return mItemPosition;
	}
	
	public void setItemPosition(int index) {
		mItemPosition = index;
	}
	
	/**
	 * False for both INVISIBLE and GONE, not only when the undo view is showing.
	 */
	public boolean isContentDisplayed() {
		return mContentView.getVisibility() == View.VISIBLE;
	}
	
	public void displayContentView() {
		mContentView.setVisibility(View.VISIBLE);
		mUndoView.setVisibility(View.GONE);
	}
	
	/**
	 * Applies the typeface to the title and price only.
	 */
	public void setTypeface(Typeface typeface) {
		this.mTypeface = typeface;
		mItemTitle.setTypeface(mTypeface);
		mItemPriceTextView.setTypeface(mTypeface);
	}
	
	public void setThumbnailMisc() {
		mCategoryIcon.setImageResource(R.drawable.category_miscellaneous);
	}
	
	/**
	 * Leaves the star shown at 10% scale; initiateFirstStar and initiateBothStars set the scale
	 * back to 1.
	 */
	public void showFirstStar() {
		mStarOne.setScaleX(0.1f);
		mStarOne.setScaleY(0.1f);
		mStarOne.setVisibility(View.VISIBLE);
	}
	
	public ImageView getStarOne() {
		return mStarOne;
	}
	
	/**
	 * One full-size star; the second is INVISIBLE, so it still keeps its space in the layout.
	 */
	public void initiateFirstStar() {
		mStarOne.setScaleX(1f);
		mStarOne.setScaleY(1f);
		mStarOne.setVisibility(View.VISIBLE);
		mStarTwo.setVisibility(View.INVISIBLE);
	}
	
	public void initiateBothStars() {
		mStarOne.setScaleX(1f);
		mStarOne.setScaleY(1f);
		mStarOne.setVisibility(View.VISIBLE);
		mStarTwo.setScaleX(1f);
		mStarTwo.setScaleY(1f);
		mStarTwo.setVisibility(View.VISIBLE);
	}
	
	public void showSecondStar() {
		mStarTwo.setScaleX(0.1f);
		mStarTwo.setScaleY(0.1f);
		mStarTwo.setVisibility(View.VISIBLE);
	}
	
	public ImageView getStarTwo() {
		return mStarTwo;
	}
	
	/**
	 * INVISIBLE keeps the stars' space, so the row layout does not shift.
	 */
	public void hideStars() {
		mStarOne.setVisibility(View.INVISIBLE);
		mStarTwo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set thumbnail image for ListItem and display result
	 * 
	 * @param url
	 *            - An image URL string
	 */
	public void setThumbnail(String url) {
		// Check if using normal layout
		if (layoutRef == R.layout.list_wishlist_item) {
			// With any other layout the URL is ignored and the thumbnail is left unchanged.
			ImageLoader.getInstance().displayImage(url, mCategoryIcon);
		}
	}
	
	/**
	 * Unlike the URL overload, this one does no layout check.
	 */
	public void setThumbnail(int drawable) {
		mCategoryIcon.setImageResource(drawable);
	}
	
	/**
	 * Show loading spinner instead of default category icon
	 */
	public void setLoadingThumbnail() {
		mCategoryIcon.setVisibility(View.GONE);
		mSpinner.setVisibility(View.VISIBLE);
		// Restarts the spinner animation each time a loading thumbnail is shown.
		AnimationDrawable frameAnimation = (AnimationDrawable) mSpinner.getBackground();
		frameAnimation.start();
	}
	
	public ImageView getThumbnailView() {
		return mCategoryIcon;
	}
	
	public int getOriginalHeight() {
		return originalHeight;
	}
	
	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}
	
	/**
	 * Only stored and returned here; callers decide what restoring means.
	 */
	public boolean needsRestore() {
		return mNeedsRestore;
	}
	
	public void setNeedsRestore(boolean mNeedsRestore) {
		this.mNeedsRestore = mNeedsRestore;
	}
	
}
