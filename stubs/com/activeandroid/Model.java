/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry we reach): a row of a model's
 * table, saved, deleted and loaded through its @Column fields.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {
	/** Rows loaded during one loadFromCursor call, so that references that loop end. */
	private static final ThreadLocal<Map<String, Model>> LOADING = new ThreadLocal<Map<String, Model>>();

	private Long mId = null;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	public final Long save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : Cache.getColumnFields(getClass())) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Model) {
					values.put(name, ((Model) value).getId());
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value ? 1 : 0);
				} else if (value instanceof Number) {
					// Floats and doubles lose their fraction through longValue, and values such as
					// dates fall through to toString below. ActiveAndroid stores decimals as reals
					// and converts dates with its type serializers.
					values.put(name, ((Number) value).longValue());
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = Cache.getTableName(getClass());
		if (mId == null) {
			mId = Cache.openDatabase().insert(table, null, values);
		} else {
			Cache.openDatabase().update(table, values, Cache.getIdName(getClass()) + "=" + mId, null);
		}
		notifyChange();
		return mId;
	}

	public final void delete() {
		Cache.openDatabase().delete(Cache.getTableName(getClass()),
				Cache.getIdName(getClass()) + "=" + mId, null);
		Cache.removeEntity(this);
		notifyChange();
	}

	private void notifyChange() {
		Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
	}

	public final void loadFromCursor(Cursor cursor) {
		Map<String, Model> loading = LOADING.get();
		boolean outermost = loading == null;
		if (outermost) {
			loading = new HashMap<String, Model>();
			LOADING.set(loading);
		}
		try {
			mId = cursor.getLong(cursor.getColumnIndexOrThrow(Cache.getIdName(getClass())));
			loading.put(getClass().getName() + "#" + mId, this);
			for (Field field : Cache.getColumnFields(getClass())) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(this, null);
					}
				} else if (Model.class.isAssignableFrom(type)) {
					long id = cursor.getLong(index);
					Model known = loading.get(type.getName() + "#" + id);
					if (known == null) {
						known = Cache.getEntity(type, id);
					}
					field.set(this, known != null ? known : load(type.asSubclass(Model.class), id));
				} else if (type == String.class) {
					field.set(this, cursor.getString(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(this, cursor.getLong(index) != 0);
				} else if (type == int.class || type == Integer.class) {
					field.set(this, cursor.getInt(index));
				} else {
					field.set(this, cursor.getLong(index));
				}
			}
			Cache.addEntity(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			if (outermost) {
				LOADING.remove();
			}
		}
	}

	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		return new Select().from(type)
				.where(Cache.getTableName(type) + "." + foreignKey + "=?", getId()).execute();
	}

	public static <T extends Model> T load(Class<T> type, long id) {
		return new Select().from(type).where(Cache.getIdName(type) + "=?", id).executeSingle();
	}
}
