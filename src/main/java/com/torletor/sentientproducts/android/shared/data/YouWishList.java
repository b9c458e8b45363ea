/*
 * Maps a wish list to a row of yw_lists, owned by a User through the yw_account column, and that
 * user is also its ancestor. Dates are stored as epoch-millisecond Longs. The occasion getters
 * split the occasion date into day, month and year, and fall back to the current time when it is
 * unset. Items link back through WishListItem's yw_list column. addItem saves the list before the
 * item so the reference has an id. Static helpers count a user's lists and load or create a list
 * by user and gae_id.
 */
package com.torletor.sentientproducts.android.shared.data;

import android.net.Uri;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@Table(id = "_id", name = "yw_lists")
public class YouWishList extends GaeIdedModel {
    /**
     * Formats to "yw_list=? AND gae_sync_status <> 1". It is run against WishListItem, not this
     * table, to drop items whose sync status is 1.
     */
    protected static final String whereClause = String.format(Locale.US, "%s=? AND %s <> %d",
            "yw_list", "gae_sync_status", 1);
    /**
     * Same filter as whereClause, plus only items that have a scan.
     */
    protected static final String scansWhereClause = String.format(Locale.US, "%s=? AND %s <> %d AND %s IS NOT NULL",
                                                                   "yw_list", "gae_sync_status", 1, "scan");

    /**
     * Run against this table to count a user's lists, skipping those with sync status 1.
     */
    protected static final String wishListCountForUserWhereClause = String.format(Locale.US, "%s=? AND %s <> %d",
            "yw_account", "gae_sync_status", 1);
    /**
     * Adds an exact name match to the per-user count.
     */
    protected static final String wishListCountForUserAndListNameWhereClause = String.format(Locale.US, "%s=? AND %s=? AND %s <> %d",
            "yw_account", "name", "gae_sync_status", 1);
    /**
     * Has no sync-status filter, so a matching list is found whatever its status.
     */
    protected static final String whereByGaeIdAndUserClause = String.format("%s=? AND %s=?",
            "yw_account", "gae_id");
	
	@Column(name = "name")
	protected String name;

	@Column(name = "note")
	protected String note;

	@Column(name = "occasion_date", notNull = false, unique = false)
	protected Long occasionDate;

	@Column(name = "last_updated")
	protected Long lastUpdatedDate;
	
	@Column(name = "last_updated_by")
	protected Long lastUpdatedByDeviceAeId;
	
	@Column(name = "shared_date")
	protected Long sharedDate;
	
	@Column(name = "gae_last_updated_date")
	protected Long gaeLastUpdatedDate;
	
	@Column(name = "gae_last_updated_by")
	protected String gaeLastUpdatedByDevice;
	
	@Column(name = "shareable")
	protected boolean shareable;

	@Column(name = "sync_state")
	protected int syncState;

	@Column(name = "opt_in_set")
	protected boolean optInSet;
	
    /**
     * Deleting the owning user row cascades to its lists. A unique conflict on the aeIdGroup group
     * replaces the existing row.
     */
    @Column(name = "yw_account", onDelete = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "aeIdGroup")
    protected User user;

	public YouWishList() {
		super();
	}

    public Uri getContentUri() {
        return ContentProvider.createUri(YouWishList.class, getId());
    }

    public String getShareUrl() {
        // Needs user to be set; a null user throws NullPointerException.
        return String.format(Locale.US, "http://www.giftlist.example/u/%d/list/%d", user.getGaeId(), aeId);
    }

    public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Both null and 0 mean unset and yield today's day of month. setOccasionDate(Date) stores 0
	 * for null.
	 */
	public int getOccasionDay() {
    	Calendar occasionCalendar = null;
    	
    	if (occasionDate == null || occasionDate == 0) {
    		occasionCalendar = new GregorianCalendar();
    	}
    	else {
    		occasionCalendar = GregorianCalendar.getInstance();
    		occasionCalendar.setTimeInMillis(occasionDate);
    	}
    	
		return occasionCalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getOccasionMonth() {
    	Calendar occasionCalendar = null;
    	
    	if (occasionDate == null || occasionDate == 0) {
    		occasionCalendar = new GregorianCalendar();
    	}
    	else {
    		occasionCalendar = GregorianCalendar.getInstance();
    		occasionCalendar.setTimeInMillis(occasionDate);
    	}
    	
		// Calendar months are zero-based, so an occasion in March returns 2.
		return occasionCalendar.get(Calendar.MONTH);
	}
	
	public int getOccasionYear() {
    	Calendar occasionCalendar = null;
    	
    	if (occasionDate == null || occasionDate == 0) {
    		occasionCalendar = new GregorianCalendar();
    	}
    	else {
    		occasionCalendar = GregorianCalendar.getInstance();
    		occasionCalendar.setTimeInMillis(occasionDate);
    	}
    	
    	return occasionCalendar.get(Calendar.YEAR);
	}
	
	public Long getOccasionDate() {
		return occasionDate;
	}
	
	public void setOccasionDate(Long occasionDate) {
        this.occasionDate = occasionDate;
	}
	
	/**
	 * A null Date is stored as 0, not null, and the occasion getters read 0 as unset.
	 */
	public void setOccasionDate(Date occasionDate) {
		if (occasionDate != null) {
			this.occasionDate = occasionDate.getTime();
		}
		else {
			this.occasionDate = 0L;
		}
	}
	
	public Long getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Long lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	
	public Long getLastUpdatedByDeviceAeId() {
		return lastUpdatedByDeviceAeId;
	}
	
	public void setLastUpdatedByDeviceAeId(Long lastUpdatedByDeviceAeId) {
		this.lastUpdatedByDeviceAeId = lastUpdatedByDeviceAeId;
	}
	
	public Long getSharedDate() {
		return sharedDate;
	}
	
	public void setSharedDate(Long sharedDate) {
		this.sharedDate = sharedDate;
	}
	
	/**
	 * A null Date becomes 0 here, while the Long overload stores null as given.
	 */
	public void setSharedDate(Date sharedDate) {
		if (sharedDate != null) {
			this.sharedDate = sharedDate.getTime();
		}
		else {
			this.sharedDate = 0L;
		}
	}
    
    public void setGaeLastUpdatedDate(Long gaeLastUpdatedDate) {
    	this.gaeLastUpdatedDate = gaeLastUpdatedDate;
    }
    
    public void setGaeLastUpdatedByDevice(String gaeLastUpdatedByDeviceAeId) {
    	this.gaeLastUpdatedByDevice = gaeLastUpdatedByDeviceAeId;
    }
	
	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	public int getSyncState() {
		return syncState;
	}

	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}
	
	/**
	 * Returns every item of this list with no sync-status filter, unlike getCompleteWishListItems.
	 */
	public Collection <WishListItem> getWishListItems() {
		return this.getMany(WishListItem.class, "yw_list");
	}
	
	/**
	 * A null item is ignored. Saving an unsaved list first gives it an id, so the item's yw_list
	 * foreign key has something to reference. The item is then saved on every call.
	 */
	public void addItem(WishListItem wishListItem) {
		if (wishListItem != null) {
			// If this has not been saved, save it first.
			if (this.getId() == null) {
				this.save();
			}
			
			// Now, set the Yw List of the wishlistItem to this Yw list and save the item.
			wishListItem.setWishList(this);
			wishListItem.save();
		}
	}
	
	public boolean isOptInSet() {
		return optInSet;
	}
	
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public GaeModel getAncestor() {
        return user;
    }
    
    /**
     * Excludes items whose gae_sync_status is 1.
     */
    public Collection <WishListItem> getCompleteWishListItems(){
    	Collection <WishListItem> result = new Select().from(WishListItem.class)
    			   .where(whereClause, getId())
    			   .execute();
    	
    	return result;
    }

    public Collection <WishListItem> getWishListItemsToScan(){
    	Collection <WishListItem> result = new Select().from(WishListItem.class)
    			   .where(scansWhereClause, getId())
    			   .execute();
    	
    	return result;
    }

    @Override
    public String getGaeKind() {
        return "yw_lists";
    }

    public static int listCountForUserAndListName(User user, String listName) {
        // user must be non-null. Its local id is what the yw_account column holds.
        int count = new Select().from(YouWishList.class).where(wishListCountForUserAndListNameWhereClause, user.getId(), listName).count();
        return count;
    }

    public static int listCountForUser(User user) {
        int count = new Select().from(YouWishList.class).where(wishListCountForUserWhereClause, user.getId()).count();
        return count;
    }

    /**
     * Returns either the stored row or a new unsaved list with gaeId and user set. The caller must
     * save it to persist it.
     */
    public static YouWishList createOrLoadListForUser(User user, Long gaeId) {
        YouWishList list = new Select()
                .from(YouWishList.class)
                .where(whereByGaeIdAndUserClause, user.getId(), gaeId)
                .executeSingle();

        if (list == null) {
            list = new YouWishList();
            list.setGaeId(gaeId);
            list.setUser(user);
        }

        return list;
    }
}
