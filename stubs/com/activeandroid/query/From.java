/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry we reach): the table, where
 * clause and order of a SELECT or DELETE; the where text is used as given and its arguments are
 * bound as parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mSelect;
	private String mWhere;
	private String[] mArguments = new String[0];
	private String mOrderBy;

	From(Class<? extends Model> type, boolean select) {
		mType = type;
		mSelect = select;
	}

	public From where(String where) {
		mWhere = where;
		return this;
	}

	public From where(String where, Object... args) {
		mWhere = where;
		mArguments = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof Model) {
				arg = ((Model) arg).getId();
			} else if (arg instanceof Boolean) {
				arg = (Boolean) arg ? 1 : 0;
			}
			mArguments[i] = String.valueOf(arg);
		}
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	private String clauses() {
		return (mWhere != null ? " WHERE " + mWhere : "") + (mOrderBy != null ? " ORDER BY " + mOrderBy : "");
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		String table = Cache.getTableName(mType);
		if (!mSelect) {
			Cache.openDatabase().execSQL("DELETE FROM " + table + clauses(), mArguments);
			return null;
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = Cache.openDatabase().rawQuery("SELECT * FROM " + table + clauses(), mArguments);
		try {
			int idIndex = cursor.getColumnIndexOrThrow(Cache.getIdName(mType));
			while (cursor.moveToNext()) {
				T model = (T) Cache.getEntity(mType, cursor.getLong(idIndex));
				if (model == null) {
					model = (T) mType.getDeclaredConstructor().newInstance();
				}
				model.loadFromCursor(cursor);
				result.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Unlike ActiveAndroid, whose executeSingle adds LIMIT 1 to the query, this stub loads every
	 * matching row through execute and returns only the first, or null when none match.
	 */
	public <T extends Model> T executeSingle() {
		List<T> result = execute();
		return result.isEmpty() ? null : result.get(0);
	}

	public int count() {
		Cursor cursor = Cache.openDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + Cache.getTableName(mType) + clauses(), mArguments);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
