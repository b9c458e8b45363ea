/*
 * Abstract base for products that holds the shared descriptive columns. It reaches child rows
 * (image sets, prices, categories, codes) by querying their tables on the column named by
 * getForeignKeyColumnName against this product's id, and subclasses supply that column name and
 * the owner. addPrice saves the product before the price so the foreign key has an id to point at.
 * Image lookups pick one URL from an image set by height and cache it in two fields, where an
 * empty string means not yet looked up.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class Product extends GaeNamedModel {

	private static final String TAG = Product.class.getName();

	public interface Listener {
	}

	@Column(name = "title")
	protected String title;

	@Column(name = "description")
	protected String description;

	@Column(name = "store_name")
	protected String storeName;

	@Column(name = "url")
	protected String url;

	@Column(name = "note")
	protected String note;

	@Column(name = "manually_added")
	protected Boolean manuallyAdded = false;

	@Column(name = "last_updated")
	protected Long lastUpdated = null;

	protected Listener mListener;

	/**
	 * An empty string marks "not looked up". The thumbnail field also treats null as "never look
	 * up again", see getThumbnailImage.
	 */
	protected String cachedInfoImageUrl = "";
	protected String cachedThumbImageUrl = "";

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * @return the manuallyAdded
	 */
	public boolean isManuallyAdded() {
		return manuallyAdded;
	}

	/**
	 * @param manuallyAdded the manuallyAdded to set
	 */
	public void setManuallyAdded(boolean manuallyAdded) {
		this.manuallyAdded = manuallyAdded;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}



	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the lastUpdated
	 */
	public Date getLastUpdated() {
		return lastUpdated == null ? null : new Date(lastUpdated);
	}

	/**
	 * Column in each child table that points at this product; every child query below filters on
	 * it.
	 */
	public abstract String getForeignKeyColumnName();

	/**
	 * Type 1 marks the primary set. executeSingle returns the first match, or null if there is
	 * none.
	 */
	public ImageSet getPrimaryImageSet() {
		String whereClause = String.format("%s=? AND %s=?", getForeignKeyColumnName(), "type");
		return new Select().from(ImageSet.class).where(whereClause, getId(), 1).executeSingle();
	}

	public Collection<ImageSet> getImageSets() {
		return getMany(ImageSet.class, getForeignKeyColumnName());
	}

	public Collection<Price> getPrices() {
		return getMany(Price.class, getForeignKeyColumnName());
	}

	public Collection<ProductCategory> getProductCategories() {
		return getMany(ProductCategory.class, getForeignKeyColumnName());
	}

	public Collection<ProductCode> getProductCodes() {
		return getMany(ProductCode.class, getForeignKeyColumnName());
	}

	public abstract GaeModel getOwner();

	/**
	 * Ignores a null price. Saving this product first gives it an id, which the price's foreign
	 * key needs before price.save().
	 */
	public void addPrice(Price price) {
		if (price != null) {
			if (getId() == null) {
				save();
			}
			price.setProduct(this);
			price.save();
		}
	}

	/**
	 * Picks the cheapest current price. It matches rows for this product whose validity window is
	 * either wholly unset or contains now (begin <= now < end), excluding gae_sync_status 1, the
	 * value SyncableModel.needsToBeDeleted checks. Rows are ordered by amount ascending and the
	 * first is returned. A price with only one bound set never matches, and no match gives null.
	 */
	public Price getLowestValidPrice() {
		Date now = new Date();
		long nowMs = now.getTime();
		
	    // Locale.US keeps the %d literal in ASCII digits whatever the device locale is.
	    String whereClause = String.format(Locale.US, "%1$s = ? AND ( (%2$s IS NULL AND %3$s IS NULL) OR (%2$s <= ? AND %3$s > ?)) AND %4$s <> %5$d", 
	    		getForeignKeyColumnName(), "valid_begin_date", "valid_end_date", "gae_sync_status", 1);

		return new Select()
		.from(Price.class)
		.where(whereClause , getId(), nowMs, nowMs)
		.orderBy("amount")
		.executeSingle();
	}

	/**
	 * A null cache returns null without a query. getImage can itself return null, so once a lookup
	 * finds no image the field becomes null and later calls skip the lookup.
	 */
	public String getThumbnailImage(int minHeight, int maxHeight) {
		String image = null;

		if (cachedThumbImageUrl == null) {
			//Ignore all attempts to get the image if null is set, just return null.
			image = null;
		}
		else if (cachedThumbImageUrl.equalsIgnoreCase("")) {
			//not looked up yet, so look it up and cache it
			cachedThumbImageUrl = getImage(minHeight, maxHeight);
			image = cachedThumbImageUrl;
		}
		else { 
			image = cachedThumbImageUrl;
		}
		return image;
	}

	public String getInfoImage(int minHeight, int maxHeight) {
		// Unlike the thumbnail cache, a null value here triggers another lookup.
		if (cachedInfoImageUrl == null || cachedInfoImageUrl.equalsIgnoreCase("")) {
			//not looked up yet, so look it up and cache it
			cachedInfoImageUrl = getImage(minHeight, maxHeight);
		}
		return cachedInfoImageUrl;
	}

	/**
	 * Returns null when no image set has images. It uses the primary set, else the first set with
	 * images, and takes the smallest height strictly between the bounds. For example, heights 400,
	 * 200, 300 with bounds 100 and 500 give the 200 image. When no height qualifies,
	 * currentDimension stays at maxHeight, so it returns the last image if there are two or more,
	 * else the first.
	 */
	public String getImage(int minHeight, int maxHeight) {
		String image = null;
		Image currentImage = null;

		////try our primary image set for the first image
		int currentDimension = maxHeight;
		int indexOfCurrentDimension = 0;
		int largestDimension = 0;

		ImageSet imageSet = getPrimaryImageSet();
		if (imageSet == null) {
			// otherwise take the first image set that has any images
			Collection<ImageSet> imageSets = getImageSets();
			Iterator<ImageSet> iterator = imageSets.iterator();
			while (iterator.hasNext()) {
				imageSet = iterator.next();
				if (imageSet.size() > 0) break;
			}
		}

		if (imageSet != null && imageSet.size() > 0) {
			List<Image> list = imageSet.images();

			ArrayList<Integer> dimensions = new ArrayList<Integer>(imageSet.size());
			for(int i=0; i<list.size(); i++) {
				Image anImage = list.get(i);
				dimensions.add(anImage.getHeight());
			}
			for(int i=0; i<dimensions.size(); i++) {
				int theDimension = dimensions.get(i);
				// only heights strictly between the bounds are candidates; keep the smallest
				if (theDimension > minHeight && theDimension < maxHeight) { 
					// The first image seeds the tracker. If that image is out of range,
					// currentDimension keeps its maxHeight start, so any later in-range height
					// still replaces it.
					if (i == 0) {
						currentDimension = theDimension;
						largestDimension = theDimension;
					}
					if (theDimension > largestDimension) largestDimension = theDimension;
					if (theDimension < currentDimension) {
						currentDimension = theDimension;
						indexOfCurrentDimension = i;
					}
				}
			}
			if (currentDimension >= minHeight && currentDimension != maxHeight) currentImage = list.get(indexOfCurrentDimension);
			else if (dimensions.size() > 1) currentImage = list.get(dimensions.size()-1); // get the last image, probably the max
			if (list.size() < 1) image = "";
			else {
				if (currentImage == null) currentImage = list.get(0);
				image = currentImage.getUrl();
			}
		}
		return image;
	}

	/**
	 * Removes all primary image sets of this product which no longer have any images.
	 */
	public void pruneOrphanedImageSets() {
		// Resolves to a delete of this product's type-1 image sets that no row in images
		// references through image_set.
		String whereClause = String.format("%1$s=? AND %2$s=? AND (select count(%3$s) from %4$s where %5$s = %6$s.%3$s) = 0", 
				getForeignKeyColumnName(), "type",
				"_id", "images", "image_set", "image_sets");

		new Delete().from(ImageSet.class).where(whereClause, getId(), 1).execute();	
	}

}
