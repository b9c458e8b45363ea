/*
 * Stores a product owned by an affiliate, links it to that affiliate, and reports the affiliate as
 * both its owner and its identity ancestor.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id="_id", name = "affiliate_owned_products")
public class AffiliateOwnedProduct extends Product{

	/**
	 * The affiliate column joins the aeIdGroup unique group with REPLACE on conflict. Deleting the
	 * affiliate row cascades to its products.
	 */
	@Column(name = "affiliate", onDelete = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "aeIdGroup")
	protected Affiliate affiliate;

	@Override
	public Affiliate getOwner() {
		return affiliate;
	}

	@Override
    public Affiliate getAncestor() {
        return affiliate;
    }

	/**
	 * Any argument other than an Affiliate, including null, clears the link rather than throwing.
	 */
	public void setOwner(GaeModel owner) {
        if (owner!=null && owner instanceof Affiliate)
		    this.affiliate = (Affiliate) owner;
        else
            this.affiliate = null;
	}

	@Override
	public String getForeignKeyColumnName() {
		return "affiliate_owned_product";
	}

    @Override
    public String getGaeKind() {
        return "products";
    }
}
