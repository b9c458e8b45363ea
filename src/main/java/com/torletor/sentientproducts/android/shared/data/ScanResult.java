/*
 * Join row between a scan and an affiliate-owned product. Deleting a scan cascades to its rows.
 * The product column uses NO_ACTION, so the database takes no automatic action when a product is
 * deleted.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "scan_results")
public class ScanResult extends Model {

	private final static String TAG = ScanResult.class.getSimpleName();

	@Column(name = "scan", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
	protected Scan scan;

	@Column(name = "affiliate_owned_product", onDelete = ForeignKeyAction.NO_ACTION, onUpdate = ForeignKeyAction.NO_ACTION)
	protected AffiliateOwnedProduct product;

	public ScanResult () {
		super();
	}

	public ScanResult (Scan scan, AffiliateOwnedProduct product) {
		this.scan = scan;
		this.product = product;
	}

}
