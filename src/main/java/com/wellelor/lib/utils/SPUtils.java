/*
 * Opens named SharedPreferences files, private by default. It writes or reads one value, choosing
 * the typed accessor from the runtime class of the value or of the default.
 */
package com.wellelor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files, and typed put/get by the class of the value.
 */
public class SPUtils {

	public static SharedPreferences getSharedPerf(Context context, String name) {
		return getSharedPerf(context, name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPerf(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}

	public static void put(SharedPreferences prefs, String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		// Boolean, Integer, Long and Float keep their types; anything else, Double included, is
		// stored as its toString, and null as a null string.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	/** The stored value, read as the type of the default. */
	public static Object get(SharedPreferences prefs, String key, Object defaultValue) {
		// The default must have the type the value was put with, because a typed getter throws
		// ClassCastException when the key holds another type.
		if (defaultValue instanceof Boolean) {
			return prefs.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return prefs.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return prefs.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return prefs.getFloat(key, (Float) defaultValue);
		}
		// String and null defaults, and any other class, read the key as a string; a Double
		// default 2.5 falls back to the string "2.5".
		return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
