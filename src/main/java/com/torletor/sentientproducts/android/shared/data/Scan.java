/*
 * Records a scanned format and code with timestamps, a status and a failed-attempt counter. It
 * links to affiliate-owned products through ScanResult rows. addResult saves the product and the
 * scan before creating the join row so both foreign keys have ids. The two queries then read those
 * join rows back by this scan's id.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(id = "_id", name = "scans")
public class Scan extends Model {

	private final static String TAG = Scan.class.getSimpleName();

	/**
	 * These resolve to "scan=?" and "_id in (SELECT affiliate_owned_product FROM scan_results
	 * WHERE scan=?)", and both are bound to this scan's id.
	 */
	protected static final String SCAN_RESULTS_WHERE_CLAUSE = String.format("%s=?", "scan");
	protected static final String PRODUCTS_WHERE_CLAUSE = String.format("%s in (SELECT %s FROM %s WHERE %s)", "_id", "affiliate_owned_product", "scan_results", SCAN_RESULTS_WHERE_CLAUSE);

	@Column(name = "last_updated")
	protected Long lastUpdatedDate = null;

	@Column(name = "date_added")
	protected Long dateAdded = null;

	@Column(name = "status")
	protected int scanStatus = 0; // default

	@Column(name = "failed_attempts")
	protected int failedScanAttempts = 0;

	@Column(name = "selected_scan_result")
	protected ScanResult selectedScanResult = null;

	@Column(name = "format")
	protected String format;

	@Column(name = "code")
	protected String code;

	public Scan () {}

	public Scan (String format, String code) {
		this.format = format;
		this.code = code;
		// Both timestamps take one clock reading, so a new scan has dateAdded equal to
		// lastUpdatedDate.
		Long now = new Date().getTime();
		dateAdded = now;
		lastUpdatedDate = now;
		
		scanStatus = 2;
		failedScanAttempts = 0;
	}

	public String getFormat() {
		return format;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the scanStatus
	 */
	public int getScanStatus() {
		return scanStatus;
	}

	/**
	 * @param scanStatus the scanStatus to set
	 */
	public void setScanStatus(int scanStatus) {
		this.scanStatus = scanStatus;
	}

	public boolean isCompleted() {
		return (scanStatus == 0);
	}

	/**
	 * Returns null and writes nothing for a null product.
	 */
	public ScanResult addResult(AffiliateOwnedProduct product) {
		ScanResult scanResult = null;
		if (product != null) {
			if (product.getId() == null) {
				product.save();
			}
			if (getId() == null) {
				save();
			}
			scanResult = new ScanResult(this, product);
			scanResult.save();
		}
		return scanResult;
	}

	public int getScanResultCount() {
		return new Select().from(ScanResult.class).where(SCAN_RESULTS_WHERE_CLAUSE, getId()).count();
	}

	/**
	 * The IN subquery yields each linked product once, even if several result rows point at it.
	 */
	public List<Product> getScanResultProducts() {
		return new Select().from(AffiliateOwnedProduct.class).where(PRODUCTS_WHERE_CLAUSE, getId()).execute();
	}


	
}
