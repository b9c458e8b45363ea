/*
 * Groups images for one product, which may be user-owned or affiliate-owned, and reports that
 * product as its identity ancestor. The typed setters keep at most one of the two product links.
 * Images point back to the set through their image_set column, which images() and size() read.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(id="_id", name = "image_sets")
public class ImageSet extends GaeIdedModel {
	@Column(name="affiliate_owned_product", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	protected AffiliateOwnedProduct affiliateOwnedProduct = null;

	@Column(name="user_owned_product", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	protected UserOwnedProduct userOwnedProduct = null;

	@Column(name = "type")
	protected int type = 0;
	
	public ImageSet() {

	}

    public void addImage(Image image) {
        if (image!=null) {
            // The set needs a row id before an image can reference it, so an unsaved set is saved
            // first. A null image is ignored.
            if (getId()==null)
                save();

            image.setImageSet(this);
            image.save();
        }
    }

    public Product getProduct() {
        // Returns the user-owned product when it is set, otherwise the affiliate-owned one, which
        // may be null.
        return (userOwnedProduct==null) ? affiliateOwnedProduct : userOwnedProduct;
    }

    /**
     * Dispatches to the typed overload. A null argument or any other Product subtype leaves both
     * links unchanged.
     */
    public void setProduct(Product product) {
        if (product!=null && product instanceof UserOwnedProduct)
            setProduct((UserOwnedProduct)product);

        if (product!=null && product instanceof AffiliateOwnedProduct)
            setProduct((AffiliateOwnedProduct)product);
    }

	public void setProduct(UserOwnedProduct product) {
        userOwnedProduct = product;
        affiliateOwnedProduct = null;
	}

    public void setProduct(AffiliateOwnedProduct product) {
        userOwnedProduct = null;
        affiliateOwnedProduct = product;
    }

    public int size() {
        List<Image> imageCollection = images();
        // A null result counts as zero images.
        return imageCollection==null ? 0 : imageCollection.size();
    }

	public List<Image> images() {
        return getMany(Image.class, "image_set");
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    @Override
    public GaeModel getAncestor() {
        return getProduct();
    }

    @Override
    public String getGaeKind() {
        return "image_sets";
    }
}
