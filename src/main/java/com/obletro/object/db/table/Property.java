package com.obletro.object.db.table;

import java.lang.reflect.Field;

/**
 * One column of a table: the model field it comes from, its column name and default value. Values
 * are read and written on the field itself, so boolean fields named isX work whatever their getter
 * and setter are called.
 */
public class Property {

	private Field field;

	private String column;

	private String defaultValue;

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		field.setAccessible(true);
		this.field = field;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Class<?> getDataType() {
		return field.getType();
	}

	public Object getValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setValue(Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
