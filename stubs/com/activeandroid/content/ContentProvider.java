/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry we reach): the provider that
 * answers queries on content://<app package>/<table>[/<id>] from the app's database, and the
 * URIs whose change notifications reload open cursors.
 */
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

public class ContentProvider extends android.content.ContentProvider {
	@Override
	public boolean onCreate() {
		ActiveAndroid.initialize(getContext());
		return true;
	}

	public static Uri createUri(Class<? extends Model> type, Long id) {
		return Uri.parse("content://" + Cache.getContext().getPackageName() + "/"
				+ Cache.getTableName(type) + (id != null ? "/" + id : ""));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = Cache.openDatabase().query(uri.getPathSegments().get(0), projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
