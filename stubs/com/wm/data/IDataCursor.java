/* Stand-in for webMethods Integration Server: a cursor over the entries of an IData. */
package com.wm.data;

public interface IDataCursor {

	/* Moves to the next entry; false past the end. A new cursor stands before the first entry. */
	public boolean next();

	/* Moves to the last entry; false when there is none. */
	public boolean last();

	public String getKey();

	public Object getValue();

	public void setValue(Object value);

	/* Inserts right after the cursor (at the front for a new cursor) and moves onto the new entry. */
	public void insertAfter(String key, Object value);

	public void destroy();
}
