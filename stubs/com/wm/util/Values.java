/* Stand-in for webMethods Integration Server: a view of an IData over the same entries. */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

public class Values implements IData {

	private final IData data;

	private Values(IData data) {
		this.data = data;
	}

	public static Values use(IData data) {
		return new Values(data);
	}

	public IDataCursor getCursor() {
		return data.getCursor();
	}
}
