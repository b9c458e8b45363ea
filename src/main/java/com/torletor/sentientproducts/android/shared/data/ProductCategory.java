/*
 * Persists a category name for a product, with an optional parent category that forms a hierarchy.
 * The product link is one of two, and the setProduct overloads keep them mutually exclusive.
 * Equality and hashing depend on the category name alone, so two rows with the same name compare
 * equal even under different parents or products.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "product_categories")
public class ProductCategory extends GaeIdedModel {

	@Column(name = "product_category")
	protected String category;

	/**
	 * Deleting or re-keying the parent row cascades to its child categories in the database.
	 */
	@Column(name = "parent_product_category", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected ProductCategory parentCategory;
	
	@Column(name = "affiliate_owned_product", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected AffiliateOwnedProduct affiliateOwnedProduct = null;

	@Column(name = "user_owned_product", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected UserOwnedProduct userOwnedProduct = null;
	
	/**
	 * A null name hashes to 1, otherwise to 31 + the name's hash. This matches equals, which also
	 * compares only the name.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (category != null) {
			result = prime * result + category.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductCategory other = (ProductCategory) obj;
		// Two null names are equal; a null name and a non-null name are not.
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		return true;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public ProductCategory getParentCategory() {
		return parentCategory;
	}

	public void setParentCategory(ProductCategory parentCategory) {
		this.parentCategory = parentCategory;
		
	}

	/**
	 * A null or an unknown subclass changes nothing; each typed overload clears the other link.
	 */
	public void setProduct(Product product) {
		if (product != null && product instanceof UserOwnedProduct) {
			setProduct((UserOwnedProduct) product);
		}
		if (product != null && product instanceof AffiliateOwnedProduct) {
			setProduct((AffiliateOwnedProduct) product);
		}
	}
	
	public void setProduct(UserOwnedProduct product) {
		userOwnedProduct = product;
		affiliateOwnedProduct = null;
	}
	
	public void setProduct(AffiliateOwnedProduct product) {
		userOwnedProduct = null;
		affiliateOwnedProduct = product;
	}

	@Override
	public String getGaeKind() {
		return "product_categories";
	}

	

}
