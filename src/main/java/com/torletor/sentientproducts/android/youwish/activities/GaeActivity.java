/*
 * Base activity that reads wishlist rows through two cursor loaders and passes the results to
 * hooks that subclasses can override. preUxInitializations starts loader 1, which loads the active
 * user's lists, and loadWishlist starts loader 2, which loads one list by id. onCreateLoader
 * builds the query for each loader id. onLoadFinished turns cursor rows into YouWishList objects
 * and hands them to wishListsLoaded or wishListLoaded, and onLoaderReset passes null to the same
 * hooks. The default hooks store results in static fields, so every subclass instance sees the
 * last loaded values.
 */
package com.torletor.sentientproducts.android.youwish.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.activeandroid.content.ContentProvider;
import com.torletor.sentientproducts.android.shared.data.YouWishList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class GaeActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = GaeActivity.class.getSimpleName();

	/**
	 * Static, so these are shared by all subclasses of this activity; they are null until a load
	 * finishes and again after a reset.
	 */
	protected static List<YouWishList> loadedWishlists = null;
	protected static YouWishList selectedWishlist = null;

	protected void preUxInitializations(Bundle savedInstanceState) {
		super.preUxInitializations(savedInstanceState);

		loadWishlists();
	}

	protected void loadWishlists() {
		Log.d(TAG, "LOADER - loadWishlists");
		// loader 1: all wishlists of the active user
		getSupportLoaderManager().restartLoader(1, null, this);
	}

	protected void loadWishlist(long listId) {
		Bundle b = new Bundle();
		b.putLong("id", listId);
		// loader 2: a single wishlist by id
		getSupportLoaderManager().restartLoader(2, b,
				this);
	}

	protected void wishListsLoaded(List<YouWishList> wishlists) {
		loadedWishlists = wishlists;
	}

	protected void wishListLoaded(YouWishList wishlist) {
		selectedWishlist = wishlist;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		CursorLoader l = null;
		Uri uri = null;
		String selection = null;
		long listId;

		switch (loaderId) {
		case 1:
			if (mApp.getActiveUser() != null) {
				uri = ContentProvider.createUri(YouWishList.class, null);
				// Keeps the active user's rows whose gae_sync_status is not 1; for user id 7 the
				// clause is "yw_account = 7 AND gae_sync_status <> 1", and Locale.US keeps the
				// digits ASCII.
				selection = String.format(Locale.US, "%s = %d AND %s <> %d",
						"yw_account",
						mApp.getActiveUser().getId(),
						"gae_sync_status",
						1);

				l = new CursorLoader(this, uri, null, selection, null, null);
			} else {
				// With no active user no loader is created and null is returned, so the hook
				// receives null instead of an empty list.
				wishListsLoaded(null);
			}
			break;
		case 2:
			listId = args.getLong("id");
			uri = ContentProvider.createUri(YouWishList.class, listId);
			selection = "_id=" + listId;
			l = new CursorLoader(this, uri, null, selection, null, null);
			break;
		}
		return l;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		YouWishList ywl;

		switch (loader.getId()) {
		case 1:
			List<YouWishList> lists = new ArrayList<YouWishList>();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					ywl = new YouWishList();
					ywl.loadFromCursor(c);
					lists.add(ywl);
					c.moveToNext();
				}
			}
			// A null or empty cursor still yields an empty list here, unlike the null from the
			// no-user case.
			wishListsLoaded(lists);
			break;
		case 2:
			ywl = null;
			if (c != null) {
				c.moveToFirst();
				if (c.isAfterLast() == false) {
					ywl = new YouWishList();
					ywl.loadFromCursor(c);
				}
			}
			wishListLoaded(ywl);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 1:
			wishListsLoaded(null);
			break;
		case 2:
			wishListLoaded(null);
			break;
		}
	}
}
