/* Stand-in for webMethods Integration Server: a session that runs services on the calling thread. */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

public class Session {

	public Session(String userName, long unused, String id) {
	}

	public IData invoke(User user, NSName name, Values pipeline) throws Exception {
		return Service.invoke(name, pipeline);
	}
}
