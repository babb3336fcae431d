/* Stand-in for webMethods Integration Server: keyed access to the document under a cursor. */
package com.wm.data;

public class IDataUtil {

	/* Replaces the value of the first entry with this key, or appends one. */
	public static void put(IDataCursor cursor, String key, Object value) {
		Object[] entry = find(cursor, key);
		if(entry != null) {
			entry[1] = value;
		} else {
			((IDataFactory.Cursor) cursor).data.list.add(new Object[] { key, value });
		}
	}

	/* The value of the first entry with this key, or null. */
	public static Object get(IDataCursor cursor, String key) {
		Object[] entry = find(cursor, key);
		return entry == null ? null : entry[1];
	}

	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof String ? (String) value : null;
	}

	private static Object[] find(IDataCursor cursor, String key) {
		for(Object[] entry : ((IDataFactory.Cursor) cursor).data.list) {
			if(entry[0].equals(key)) {
				return entry;
			}
		}
		return null;
	}
}
