/*
 * Maps one wish-list entry to a row of the yw_list_items table through ActiveAndroid. Each entry
 * points at its owning list and at either a user-owned or an affiliate-owned product; the
 * setProduct overloads keep only one of the two set. A scan can be attached in addition to a
 * product, and when present it decides the product count. getAncestor and getGaeKind give the
 * owning list and the kind name. The static helper deletes a list's rows by its local id.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

import java.util.Locale;

/**
 * Represents an item on an {@link YouWishList}.
 */
@Table(id = "_id", name = "yw_list_items")
public class WishListItem extends GaeSqlIdedModel {
	private static final String TAG = WishListItem.class.getSimpleName();

    /**
     * Formats to "yw_list=? AND gae_id <> 0", so rows whose gae_id is 0 are not matched.
     */
    private static final String itemsForListWhereClause = String.format(Locale.US, "%s=? AND %s <> %d",
            "yw_list", "gae_id", 0);

    public static final String gaeIdWhereClause = String.format("%s=?", "gae_id");

	@Column(name = "affiliate_owned_product", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	protected AffiliateOwnedProduct affiliateOwnedProduct = null;

	@Column(name = "user_owned_product", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	protected UserOwnedProduct userOwnedProduct = null;
	
	/**
	 * Alternative to Product representing the potential of multiple
	 * products represented by a particular scan that was uploaded instead of
	 * a particular item.
	 */
	@Column(name = "scan")
	protected Scan scan = null;

	@Column(name = "reserved")
	protected Boolean reserved = false;
	
	@Column(name = "yw_list", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	protected YouWishList wishList;
	
	@Column(name = "note")
	protected String note;
	
	@Column(name = "priority")
	protected int priority;
	
	@Column(name = "date_added")
	protected Long dateAdded;


	public WishListItem() {
		super();
	}

    public WishListItem(long id) {
        super(id);
    }

    /**
     * A null product, or one of neither subtype, leaves both product fields null. dateAdded is
     * left null.
     */
    public WishListItem(YouWishList wishList, Product product, String note) {
		super();
		
		this.wishList = wishList;
		if (product != null && product instanceof AffiliateOwnedProduct) {
			this.affiliateOwnedProduct = (AffiliateOwnedProduct)product;
		}
		else if (product != null && product instanceof UserOwnedProduct) {
			this.userOwnedProduct = (UserOwnedProduct)product;
		}
		
		this.note = note;
		this.priority = 0;
		this.reserved = false;
	}
	
	public Product getProduct() {
		// The user-owned product wins when set; otherwise the affiliate one is returned, which may
		// also be null.
		return (userOwnedProduct==null ? affiliateOwnedProduct : userOwnedProduct);
	}
	
	public int getProductCount() {
		// A scan takes precedence. For example, with a scan holding 3 results and a product also
		// set, this returns 3. With no scan it returns 1 if either product field is set, else 0.
		return (scan != null ? scan.getScanResultCount() : (userOwnedProduct==null && affiliateOwnedProduct==null ? 0 : 1));
	}
	
	/**
	 * This overload is chosen when the argument's static type is Product, and it re-dispatches on
	 * the runtime type. Null or another subtype changes nothing, unlike the typed overloads, which
	 * clear the other field.
	 */
	public void setProduct(Product product) {
		if (product != null && product instanceof UserOwnedProduct) {
			setProduct((UserOwnedProduct)product);
		}
		if (product != null && product instanceof AffiliateOwnedProduct) {
			setProduct((AffiliateOwnedProduct)product);
		}
	}
	
	public void setProduct(UserOwnedProduct product) {
		this.userOwnedProduct = product;
		this.affiliateOwnedProduct = null;
	}
	
	public void setProduct(AffiliateOwnedProduct product) {
		this.userOwnedProduct = null;
		this.affiliateOwnedProduct = product;
	}
	
	public Scan getScan() {
		return scan;
	}
	
	public void setScan(Scan scan) {
		this.scan = scan;
	}
	
	public String getNote() {
		return this.note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public YouWishList getWishList() {
		return wishList;
	}
	
	public void setWishList(YouWishList wishList) {
		this.wishList = wishList;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * The int field is boxed, so this never returns null.
	 */
	public Integer getPriority() {
		return this.priority;
	}
	
	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}
	
	public Long getDateAdded() {
		return this.dateAdded;
	}

	public Boolean getReserved() {
		return this.reserved;
	}
	
	public void setReserved(Boolean reserved) {
		this.reserved = reserved;
	}

    @Override
    public GaeModel getAncestor() {
        return wishList;
    }

    @Override
    public String getGaeKind() {
        return "yw_list_items";
    }


    /**
     * listId is bound to the yw_list placeholder. Rows of that list with gae_id 0 are kept.
     */
    public static void deleteItemsForList(long listId) {
        new Delete().from(WishListItem.class).where(itemsForListWhereClause, listId).execute();
    }
}
