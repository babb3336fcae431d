/* Stand-in for webMethods Integration Server: a pipeline document, only as far as this package calls it. */
package com.wm.data;

public interface IData {

	public IDataCursor getCursor();
}
