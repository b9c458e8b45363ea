/*
 * Backs a list view with the items of one wish list and binds each item to a WishItemView row.
 * setList pulls the list's complete items and can re-sort them, and every later sort reorders them
 * in place and then notifies the view. The style that sortList uses is held in sortStyle, and
 * setSortStyle changes it. getView has two cases: items without a product show the state of their
 * scan, and items with a product show priority stars, a thumbnail, the lowest valid price and a
 * description. Rows flagged for restore are put back into their content state.
 */
package com.torletor.sentientproducts.android.youwish.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torletor.sentientproducts.android.shared.data.Price;
import com.torletor.sentientproducts.android.shared.data.Product;
import com.torletor.sentientproducts.android.shared.data.Scan;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;
import com.torletor.sentientproducts.android.youwish.widgets.WishItemView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ItemsPriorityAdapter extends BaseAdapter {

	protected Context mContext = null;
	protected boolean shouldInvalidate = true;
	protected long listId;
	protected List<WishListItem> mWishListItems = null;
	protected ListView mWishlist;
	/**
	 * Sort style: 0 is alphabetical, 1 is by time added and 2 is by priority. Any other value
	 * leaves the order as it is.
	 */
	protected int sortStyle = 0;
	protected YouWishApplication mApp = null;
	protected Typeface mOpenSansFont;
	protected Animation mExpandAnim;
	protected Animation mContractAnim;
	
	/**
	 * sortStyle is assigned before setList, so the first sort already uses the requested style.
	 * setList touches only the item list and the sort style.
	 */
	public ItemsPriorityAdapter(Context context, YouWishList list, ListView wishlist, int sortStyle) {
		super();
		mContext = context;
		mWishlist = wishlist;
		this.sortStyle = sortStyle;
		setList(list, true);
		mApp = YouWishApplication.getInstance();
		mOpenSansFont = mApp.getSansFont();
		mExpandAnim = AnimationUtils.loadAnimation(mContext, R.anim.expand_list_item);
		mContractAnim = AnimationUtils.loadAnimation(mContext, R.anim.contract_list_item);
	}

	/**
	 * A null list leaves the adapter empty, and getCount then returns 0. With shouldSort false the
	 * items keep the order the list returned them in. The view is notified in both cases.
	 */
	public void setList(YouWishList list, boolean shouldSort) {
		if (list != null) {
			mWishListItems = (List<WishListItem>)list.getCompleteWishListItems();
		} else {
			mWishListItems = null;
		}
		if (shouldSort) {
			sortList();
		}
		notifyDataSetChanged();
	}

	/**
	 * Ids come from each item's own id, so a row keeps its identity when the items are re-sorted.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return mWishListItems == null ? 0 : mWishListItems.size();
	}

	@Override
	public long getItemId(int position) {
		WishListItem item = getItem(position);
		return item == null ? 0 : item.getId().longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WishItemView wishItemView = (WishItemView) convertView;
		
		if (wishItemView == null) {
			wishItemView = new WishItemView(mContext, R.layout.list_wishlist_item, R.layout.undo_row);
			wishItemView.setTypeface(mOpenSansFont);
			wishItemView.setClickable(false);
		}
		
		WishListItem item = getItem(position);
		
		if (item != null) {
			Product product = item.getProduct();
			
			// There is no product yet, so the row shows the scan state. A nonzero scan status
			// means loading. Failing that, a positive result count means several matches. Anything
			// else, including a null scan, means nothing was found. The price is cleared in all
			// three cases.
			if (product == null) {
				Scan scan = item.getScan();
				wishItemView.setItemPrice(null);
				
				if (scan != null && scan.getScanStatus() != 0) {
					wishItemView.setItemTitle(mContext.getString(R.string.label_loading_products));
					wishItemView.setLoadingThumbnail();
				} else if (scan != null && scan.getScanResultCount() > 0) {
					wishItemView.setVisibilities();
					wishItemView.setItemTitle(mContext.getString(R.string.label_multiple_products_found));
					wishItemView.setThumbnail(R.drawable.multiple_products);
				} else {
					wishItemView.setItemTitle(mContext.getString(R.string.label_no_products_found));
					wishItemView.setThumbnail(R.drawable.dialog_cancel);
					wishItemView.setVisibilities();
				}
			} else {
				wishItemView.setItemId(item.getId());
				wishItemView.setItemPosition(position);
				
				// The switch has no default, so a priority outside 0 to 2 leaves the stars as the
				// recycled view last had them.
				switch(item.getPriority()) {
					case 0: wishItemView.hideStars();
						break;
					case 1: wishItemView.initiateFirstStar();
						break;
					case 2: wishItemView.initiateBothStars();
						break;
				}
				
				wishItemView.setItemTitle(product.getTitle());
				
				String url = product.getThumbnailImage(100, 225);
				
				if (url == null) {
					wishItemView.setVisibilities();
					wishItemView.setThumbnailMisc();
				}else {
					wishItemView.setVisibilities();
					wishItemView.setThumbnail(url);
				}
				
				Price price = product.getLowestValidPrice();
				
				// With no valid price the row shows the literal "n/a" instead of a formatted
				// amount.
				if (price != null) {
					wishItemView.setItemPrice(price.getFormattedPrice(Locale.getDefault()));
				} else {
					wishItemView.setItemPrice("n/a");
				}
				
				wishItemView.setItemDescription(product.getDescription());
			}
		}
		
		// A reused row may still be in its undo state or have a changed height. It is switched
		// back to its content view and made visible. If an original height was recorded (-1 means
		// none was), that height and the divider are restored.
		if (wishItemView.needsRestore() || item.getGaeModelSyncStatus() != 1) {
			wishItemView.displayContentView();
			
			wishItemView.setVisibility(View.VISIBLE);
			
			if (wishItemView.getOriginalHeight() != -1) {
				wishItemView.getLayoutParams().height = wishItemView.getOriginalHeight();
				View view = wishItemView.findViewById(R.id.wishitem_divider);
				view.setVisibility(View.VISIBLE);
			}
		}
		
		return wishItemView;
	}

	@Override
	public WishListItem getItem(int position) {
		// An out-of-range position returns null instead of throwing. getItemId relies on this and
		// returns 0 for such a position.
		if (mWishListItems == null || position < 0 || position >= mWishListItems.size()) {
			return null;
		} else {
			return mWishListItems.get(position);
		}		
	}
	
	public void setListId(long listId) {
		this.listId = listId;
	}
	
	/**
	 * An unknown style neither sorts nor notifies.
	 */
	protected void sortList() {
		switch(sortStyle) {
			case 0: sortListAlphabetically();
				break;
			case 1: sortListByTimeAdded();
				break;
			case 2: sortListByPriority();
				break;
		}
	}
	
	/**
	 * The list is re-sorted at once with the new style.
	 */
	public void setSortStyle(int style) {
		sortStyle = style;
		sortList();
	}
	
	public void sortListAlphabetically() {
		if (mWishListItems != null) {
			Collections.sort(mWishListItems, new Comparator<WishListItem>() {
	
				@Override
				public int compare(WishListItem lhs, WishListItem rhs) {
					// Items without a product sort before items with one, and two items without a
					// product compare equal. Titles are compared ignoring case, so "apple" comes
					// before "Banana".
					if (lhs.getProduct() == null) {
						return rhs.getProduct() == null ? 0 : -1;
					}
					
					if (rhs.getProduct() == null) {
						return 1;
					}
					
					return lhs.getProduct().getTitle().compareToIgnoreCase(rhs.getProduct().getTitle());
				}
				
			});
			
			notifyDataSetChanged();
		}
	}
	
	public void sortListByTimeAdded() {
		if (mWishListItems != null) {
			Collections.sort(mWishListItems, new Comparator<WishListItem>() {
	
				@Override
				public int compare(WishListItem lhs, WishListItem rhs) {
					// Ascending dateAdded, so the oldest item comes first.
					return lhs.getDateAdded().compareTo(rhs.getDateAdded());
				}
				
			});
			
			notifyDataSetChanged();
		}
	}
	
	public void sortListByPriority() {
		if (mWishListItems != null) {
			Collections.sort(mWishListItems, new Comparator<WishListItem>() {
	
				@Override
				public int compare(WishListItem lhs, WishListItem rhs) {
					// The sort is ascending, and the reverse then puts the highest priority first.
					// For example, 0,2,1 becomes 0,1,2 and then 2,1,0. The reverse also flips the
					// relative order of items that have equal priority.
					return lhs.getPriority().compareTo(rhs.getPriority());
				}
				
			});
			
			Collections.reverse(mWishListItems);
			notifyDataSetChanged();
		}
	}
	
	public class ViewHolder {
	}

}
