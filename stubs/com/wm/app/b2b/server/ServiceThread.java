/* Stand-in for webMethods Integration Server: a service running on a thread of its own. */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

public class ServiceThread extends Thread {

	private final NSName name;
	private final IData pipeline;
	private IData output;
	private Exception failure;

	ServiceThread(NSName name, IData pipeline) {
		this.name = name;
		this.pipeline = pipeline;
	}

	public void run() {
		try {
			output = Service.invoke(name, pipeline);
		} catch(Exception ex) {
			failure = ex;
		}
	}

	/* Waits for the service, then returns its pipeline or throws its failure. */
	public IData getIData() throws Exception {
		join();
		if(failure != null) {
			throw failure;
		}
		return output;
	}
}
