/*
 * Base model that stores a sync status and a failed-attempt counter as columns. Status values 1,
 * 2, 3 and 4 answer the delete, update, create and stale-data checks, and the default 0 matches
 * none of them.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public abstract class SyncableModel extends Model {  

	@Column(name = "gae_sync_status")
	protected int gaeModelSyncStatus = 0;

	@Column(name = "gae_failed_sync_attempts")
	protected int gaeModelFailedSyncAttempts = 0;

	public SyncableModel() {
		super();
	}

	public void setGaeModelSyncStatus(int syncStatus) {
		gaeModelSyncStatus = syncStatus;
	}

	public int getGaeModelSyncStatus() {
		return gaeModelSyncStatus;
	}

	public int getGaeModelFailedSyncAttempts() {
		return gaeModelFailedSyncAttempts;
	}

	public void clearGaeModelFailedSyncAttempts() {
		gaeModelFailedSyncAttempts = 0;
	}

	/**
	 * Returns the count before incrementing, e.g. 0 on the first failure.
	 */
	public int incrementFailedSyncAttempts() {
		return gaeModelFailedSyncAttempts++;

	}

	public boolean needsToBeDeleted() {
		return (gaeModelSyncStatus == 1);
	}

	public boolean needsToBeCreated() {
		return (gaeModelSyncStatus == 3);
	}

	public boolean needsToBeUpdated() {
		return (gaeModelSyncStatus == 2);
	}

	public boolean hasStaleData() {
		return (gaeModelSyncStatus == 4);
	}


}
