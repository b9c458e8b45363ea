package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The store that owns an {@link AffiliateOwnedProduct}, identified by its gae name, with the
 * region it sells in.
 */
@Table(id = "_id", name = "affiliates")
public class Affiliate extends GaeNamedModel {

	@Column(name = "region")
	protected String region;

	public Affiliate() {
		super();
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public String getGaeKind() {
		return "affiliates";
	}
}
