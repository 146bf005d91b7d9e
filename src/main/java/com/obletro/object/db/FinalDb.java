/*
 * Maps model classes onto SQLite tables by reflection. save, update, delete and findAllByWhere
 * each get the class's TableInfo from tableOf, which builds it once, runs its CREATE TABLE IF NOT
 * EXISTS and caches it per class. TableInfo turns an entity into ContentValues for writes, renders
 * its key as a string for the WHERE clause of update and delete, and fills new instances from
 * cursor rows.
 */
package com.obletro.object.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obletro.object.db.sqlite.annotation.Table;
import com.obletro.object.db.sqlite.annotation.Transient;
import com.obletro.object.db.table.Id;
import com.obletro.object.db.table.Property;
import com.obletro.object.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small ORM over SQLite for the annotated models. A class is one table (@Table name, else the
 * simple class name); its key is the @Id field (else a field named id or _id); every other
 * non-static field is a column (@Property column, else the field name) unless it is @Transient.
 * Booleans are kept as 1/0. A table is created the first time its class is used. Values always
 * travel as parameters; the where-text of findAllByWhere is the caller's.
 */
public class FinalDb {

	private static final String TAG = "FinalDb";

	private static final String DB_NAME = "childrenzone.db";

	private final SQLiteDatabase db;

	private final boolean isDebug;

	/**
	 * Per-class table descriptions, touched only inside the synchronized tableOf, so each class's
	 * CREATE statement runs once per FinalDb instance.
	 */
	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	private FinalDb(Context context, boolean isDebug) {
		// The database file lives in the app's private storage and is created on first open.
		this.db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		this.isDebug = isDebug;
	}

	/**
	 * @param isDebug true logs every statement
	 */
	public static FinalDb create(Context context, boolean isDebug) {
		return new FinalDb(context, isDebug);
	}

	/**
	 * Inserts the entity as a new row. A row with the same key stays as it is.
	 */
	public void save(Object entity) {
		TableInfo table = tableOf(entity.getClass());
		// The key column is part of the values, so the new row keeps the entity's own key.
		ContentValues values = table.values(entity);
		debug("INSERT INTO " + table.name + " " + values);
		db.insert(table.name, null, values);
	}

	/**
	 * Writes every column of the row that has the entity's key.
	 */
	public void update(Object entity) {
		TableInfo table = tableOf(entity.getClass());
		// The key column is written too, with the same value the row is matched on.
		ContentValues values = table.values(entity);
		String key = table.keyOf(entity);
		debug("UPDATE " + table.name + " " + values + " WHERE " + table.id.getColumn() + "=" + key);
		// The key goes in as a bound argument, so a key such as 5 is passed as the string "5".
		db.update(table.name, values, table.id.getColumn() + "=?", new String[] { key });
	}

	/**
	 * Deletes the row that has the entity's key.
	 */
	public void delete(Object entity) {
		TableInfo table = tableOf(entity.getClass());
		String key = table.keyOf(entity);
		debug("DELETE FROM " + table.name + " WHERE " + table.id.getColumn() + "=" + key);
		db.delete(table.name, table.id.getColumn() + "=?", new String[] { key });
	}

	/**
	 * Rows of the class's table matching the where-text (null or empty: all rows), in table order.
	 * Never null.
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		TableInfo table = tableOf(clazz);
		String sql = "SELECT * FROM " + table.name;
		if (!TextUtils.isEmpty(strWhere)) {
			// The where-text is appended as written, so for strWhere "albumId='3'" the query
			// becomes SELECT * FROM name WHERE albumId='3'.
			sql += " WHERE " + strWhere;
		}
		debug(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		// The cursor is closed even if building an entity throws part way through.
		try {
			while (cursor.moveToNext()) {
				list.add(table.read(clazz, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private void debug(String sql) {
		if (isDebug) {
			LogUtils.d(TAG, sql);
		}
	}

	/**
	 * Synchronized so two threads asking for the same new class cannot both build and cache it.
	 */
	private synchronized TableInfo tableOf(Class<?> clazz) {
		TableInfo table = tables.get(clazz);
		if (table == null) {
			table = new TableInfo(clazz);
			String sql = table.createSql();
			debug(sql);
			db.execSQL(sql);
			tables.put(clazz, table);
		}
		return table;
	}

	/**
	 * The table of one model class: its name, key and other columns.
	 */
	private static class TableInfo {
		final String name;
		Id id;
		final List<Property> columns = new ArrayList<Property>();

		TableInfo(Class<?> clazz) {
			Table table = clazz.getAnnotation(Table.class);
			name = table != null ? table.name() : clazz.getSimpleName();
			List<Property> all = new ArrayList<Property>();
			Property namedId = null;
			// Fields are gathered from the class itself up through its superclasses, stopping
			// before Object, so subclass fields come first.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
							|| field.isAnnotationPresent(Transient.class)) {
						continue;
					}
					com.obletro.object.db.sqlite.annotation.Id key = field
							.getAnnotation(com.obletro.object.db.sqlite.annotation.Id.class);
					com.obletro.object.db.sqlite.annotation.Property property = field
							.getAnnotation(com.obletro.object.db.sqlite.annotation.Property.class);
					// An empty column name from the annotation, or no annotation, means the field
					// name is used.
					String column = key != null ? key.column()
							: property != null ? property.column() : "";
					// Only the first @Id field met becomes the key; a later @Id field is stored as
					// an ordinary column.
					Property p = key != null && id == null ? new Id() : new Property();
					p.setField(field);
					p.setColumn(column.length() > 0 ? column : field.getName());
					p.setDefaultValue(property != null ? property.defaultValue() : "");
					if (p instanceof Id) {
						id = (Id) p;
						continue;
					}
					// The first field named id or _id is remembered as the fallback key, but stays
					// a column unless no @Id turns up.
					if (namedId == null
							&& ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
						namedId = p;
					}
					all.add(p);
				}
			}
			// Without an @Id, the fallback is moved out of the columns and rebuilt as the key, so
			// its column is not declared twice; with no such field the class cannot be mapped.
			if (id == null) {
				if (namedId == null) {
					throw new IllegalArgumentException(clazz.getName() + " has no key field");
				}
				all.remove(namedId);
				id = new Id();
				id.setField(namedId.getField());
				id.setColumn(namedId.getColumn());
			}
			columns.addAll(all);
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			// The key column is typed by its field, so a String id yields "id TEXT PRIMARY KEY".
			sql.append(name).append(" (").append(id.getColumn()).append(' ')
					.append(sqlType(id)).append(" PRIMARY KEY");
			for (Property property : columns) {
				sql.append(", ").append(property.getColumn()).append(' ').append(sqlType(property));
				// A default is written as an escaped SQL string literal, so a defaultValue of 0
				// becomes DEFAULT '0'.
				if (!TextUtils.isEmpty(property.getDefaultValue())) {
					sql.append(" DEFAULT ").append(
							DatabaseUtils.sqlEscapeString(property.getDefaultValue()));
				}
			}
			return sql.append(')').toString();
		}

		String keyOf(Object entity) {
			// A null key is refused here rather than matching no row; any other value is turned
			// into text, Long 5 giving "5".
			Object key = id.getValue(entity);
			if (key == null) {
				throw new IllegalArgumentException(name + ": key " + id.getColumn() + " is null");
			}
			return String.valueOf(key);
		}

		ContentValues values(Object entity) {
			ContentValues values = new ContentValues();
			put(values, id, entity);
			for (Property property : columns) {
				put(values, property, entity);
			}
			return values;
		}

		<T> T read(Class<T> clazz, Cursor cursor) {
			T entity;
			try {
				// Taking the declared constructor and making it accessible lets models with a
				// private no-argument constructor be built too.
				Constructor<T> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				entity = constructor.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(clazz.getName() + " needs a no-argument constructor", e);
			}
			get(cursor, id, entity);
			for (Property property : columns) {
				get(cursor, property, entity);
			}
			return entity;
		}

		private static String sqlType(Property property) {
			// int, long and boolean fields map to INTEGER, float and double to REAL, and every
			// other type, such as a Date, to TEXT.
			Class<?> type = property.getDataType();
			if (type == int.class || type == Integer.class || type == long.class
					|| type == Long.class || type == boolean.class || type == Boolean.class) {
				return "INTEGER";
			}
			if (type == float.class || type == Float.class || type == double.class
					|| type == Double.class) {
				return "REAL";
			}
			return "TEXT";
		}

		private static void put(ContentValues values, Property property, Object entity) {
			Object value = property.getValue(entity);
			String column = property.getColumn();
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, which get reads back by comparing the text with
				// "1".
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Float) {
				values.put(column, (Float) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else {
				// Any other type is stored as its toString text.
				values.put(column, value.toString());
			}
		}

		private static void get(Cursor cursor, Property property, Object entity) {
			int index = cursor.getColumnIndex(property.getColumn());
			// A column missing from the result or holding NULL leaves the field as the constructor
			// set it.
			if (index < 0 || cursor.isNull(index)) {
				return;
			}
			Class<?> type = property.getDataType();
			Object value;
			if (type == boolean.class || type == Boolean.class) {
				// A stored 1 reads as the text "1" and gives true; 0 or any other value gives
				// false.
				value = "1".equals(cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(index);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(index);
			} else if (type == float.class || type == Float.class) {
				value = cursor.getFloat(index);
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(index);
			} else if (type == String.class) {
				value = cursor.getString(index);
			} else {
				// Other types are stored as text and not read back.
				return;
			}
			property.setValue(entity, value);
		}
	}
}
