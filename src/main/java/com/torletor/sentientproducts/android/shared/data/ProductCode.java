/*
 * Persists a format string and a code string attached to one product through one of two mutually
 * exclusive product links. Equality and hashing use format and code together and ignore the id and
 * the product links. As a result, rows with equal pairs collapse into one entry in hash-based
 * sets.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "product_codes")
public class ProductCode extends GaeIdedModel {

	/**
	 * Deleting or re-keying the product cascades to its codes, as does the user-owned link below.
	 */
	@Column(name = "affiliate_owned_product", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected AffiliateOwnedProduct affiliateOwnedProduct = null;

	@Column(name = "user_owned_product", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected UserOwnedProduct userOwnedProduct = null;
	
	@Column(name = "format")
	protected String format;

	@Column(name = "code")
	protected String code;

	public ProductCode() {}

	public ProductCode(String format, String code) {
		this.format = format;
		this.code = code;
	}
	
	/**
	 * Starts at 1 and folds in each non-null field with factor 31. Both fields null gives 1, and a
	 * lone code gives 31 + code.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (format != null) {
			result = prime * result + format.hashCode();
		}
		if (code != null) {
			result = prime * result + code.hashCode();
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
		ProductCode other = (ProductCode) obj;
		// Each field matches when both values are null or both are equal, and both fields must
		// match.
		if (format == null) {
			if (other.format != null)
				return false;
		} else if (!format.equals(other.format))
			return false;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		return true;
	}
	
	

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * Dispatches on the runtime type. A null or another subclass leaves both links as they were,
	 * and each typed overload clears the other link.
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
		return "product_codes";
	}

}
