/*
 * Stand-in for the ActiveAndroid ORM (not served by any registry we reach): one SQLite database in
 * the app's data, with a table for each model class that the manifest's meta-data AA_MODELS names
 * (comma-separated class names), built from its @Table and @Column annotations, and a cache of
 * the rows loaded, so that loading a row again refreshes the instance already in use.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.LruCache;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cache {
	/**
	 * The file name is fixed here. ActiveAndroid takes it from the manifest's AA_DB_NAME meta-data
	 * and uses this name only when that is absent. It also reads a database version and migration
	 * scripts, which this stub never does.
	 */
	private static final String DATABASE_NAME = "Application.db";

	private static final int ENTITY_CACHE_SIZE = 1024;

	private static Context sContext;
	private static SQLiteDatabase sDatabase;
	/** Loaded rows by table and id, so that one row is one instance while it stays cached. */
	private static LruCache<String, Model> sEntities = new LruCache<String, Model>(ENTITY_CACHE_SIZE);

	private Cache() {
	}

	static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath(DATABASE_NAME).getPath();
		if (sDatabase != null && sDatabase.isOpen() && sDatabase.getPath().equals(path)) {
			return;
		}
		dispose();
		sEntities = new LruCache<String, Model>(ENTITY_CACHE_SIZE);
		sContext = app;
		sDatabase = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		sDatabase.execSQL("PRAGMA foreign_keys=ON;");
		for (Class<?> type : modelClasses(app)) {
			sDatabase.execSQL(createTableSql(type));
		}
	}

	static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
		}
		sDatabase = null;
	}

	public static synchronized SQLiteDatabase openDatabase() {
		return sDatabase;
	}

	public static synchronized Model getEntity(Class<?> type, long id) {
		return sEntities.get(getTableName(type) + "@" + id);
	}

	static synchronized void addEntity(Model entity) {
		sEntities.put(getTableName(entity.getClass()) + "@" + entity.getId(), entity);
	}

	static synchronized void removeEntity(Model entity) {
		sEntities.remove(getTableName(entity.getClass()) + "@" + entity.getId());
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getTableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	public static String getIdName(Class<?> type) {
		return type.getAnnotation(Table.class).id();
	}

	/** The column fields of a model class and its superclasses, superclass columns first. */
	public static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
			fields.addAll(getColumnFields(type.getSuperclass()));
		}
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * This stub makes tables only for the classes listed in AA_MODELS, so with no such meta-data
	 * no table is created. ActiveAndroid instead scans the app's classes for Model subclasses.
	 */
	private static List<Class<?>> modelClasses(Context context) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			String names = meta != null ? meta.getString("AA_MODELS") : null;
			if (names != null) {
				for (String name : names.split(",")) {
					if (!name.trim().isEmpty()) {
						classes.add(Class.forName(name.trim()));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return classes;
	}

	private static String createTableSql(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
				.append(" (").append(getIdName(type)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<String, Column.ConflictAction>();
		for (Field field : getColumnFields(type)) {
			Column column = field.getAnnotation(Column.class);
			Class<?> fieldType = field.getType();
			sql.append(", ").append(column.name());
			if (Model.class.isAssignableFrom(fieldType)) {
				sql.append(" INTEGER REFERENCES ").append(getTableName(fieldType)).append("(")
						.append(getIdName(fieldType)).append(") ON DELETE ")
						.append(column.onDelete().name().replace('_', ' ')).append(" ON UPDATE ")
						.append(column.onUpdate().name().replace('_', ' '));
			} else {
				// Every field that is not a String or a model becomes INTEGER here, floats and
				// doubles included. ActiveAndroid gives those REAL.
				sql.append(fieldType == String.class ? " TEXT" : " INTEGER");
			}
			if (column.notNull()) {
				sql.append(" NOT NULL");
			}
			if (column.unique()) {
				sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
			}
			String[] names = column.uniqueGroups();
			for (int i = 0; i < names.length; i++) {
				if (!groups.containsKey(names[i])) {
					groups.put(names[i], new ArrayList<String>());
				}
				groups.get(names[i]).add(column.name());
				Column.ConflictAction[] actions = column.onUniqueConflicts();
				groupActions.put(names[i], i < actions.length ? actions[i] : column.onUniqueConflict());
			}
		}
		for (Map.Entry<String, List<String>> group : groups.entrySet()) {
			sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group.getValue()))
					.append(") ON CONFLICT ").append(groupActions.get(group.getKey()).name());
		}
		return sql.append(");").toString();
	}
}
