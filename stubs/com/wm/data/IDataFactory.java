/* Stand-in for webMethods Integration Server: creates empty pipeline documents. */
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public class IDataFactory {

	public static IData create() {
		return new Entries();
	}

	/* Key/value entries in insertion order. Keys may repeat. */
	static class Entries implements IData {

		final List<Object[]> list = new ArrayList<Object[]>();

		public IDataCursor getCursor() {
			return new Cursor(this);
		}
	}

	static class Cursor implements IDataCursor {

		final Entries data;
		private int index = -1;

		Cursor(Entries data) {
			this.data = data;
		}

		public boolean next() {
			index = Math.min(index + 1, data.list.size());
			return index < data.list.size();
		}

		public boolean last() {
			index = data.list.size() - 1;
			return index >= 0;
		}

		public String getKey() {
			return (String) data.list.get(index)[0];
		}

		public Object getValue() {
			return data.list.get(index)[1];
		}

		public void setValue(Object value) {
			data.list.get(index)[1] = value;
		}

		public void insertAfter(String key, Object value) {
			index++;
			data.list.add(index, new Object[] { key, value });
		}

		/**
		 * Empty in this stub, so the cursor stays usable afterwards; in webMethods, destroy
		 * releases the cursor, which must not be used again.
		 */
		public void destroy() {
		}
	}
}
