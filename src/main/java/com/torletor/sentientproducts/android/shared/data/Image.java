/*
 * Stores one image of an image set and keeps its URL as the gae name, so the URL is the image's
 * identity under gae_name.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id="_id", name = "images")
public class Image extends GaeNamedModel {
    private static final String TAG = Image.class.getSimpleName();

	/**
	 * Deleting or updating the owning image set row cascades to its images.
	 */
	@Column(name="image_set", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	protected ImageSet imageSet;

	@Column(name="width")
	protected int width;

	@Column(name="height")
	protected int height;

	public Image() {
		this(null, null, 0, 0);
	}

	/**
	 * The parameters take height before width. The no-arg constructor passes a null set, a null
	 * URL and zero for both sizes.
	 */
	public Image(ImageSet set, String url, int height, int width) {
		setGaeName(url);
		this.imageSet = set;
		this.height = height;
		this.width = width;
	}

	public String getUrl() {
		return aeName;
	}

	public void setUrl(String url) {
		this.aeName = url;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setImageSet(ImageSet set) {
		imageSet = set;
	}

	@Override
    public String getGaeKind() {
        return "images";
    }
}
