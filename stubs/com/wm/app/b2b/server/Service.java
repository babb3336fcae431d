/* Stand-in for webMethods Integration Server: the host's namespace of services by full name. */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {

	/* What the host runs for a service: it reads and writes the pipeline it is given. */
	public interface Body {
		public void invoke(IData pipeline) throws Exception;
	}

	private static final Map<String, Body> services = new ConcurrentHashMap<String, Body>();
	private static final ThreadLocal<NSName> entry = new ThreadLocal<NSName>();

	static {
		/* Built in, as in the host: one line on standard output, the stand-in's server log. */
		register("pub.flow:debugLog", pipeline -> {
			IDataCursor cur = pipeline.getCursor();
			System.out.println("[debugLog] " + IDataUtil.getString(cur, "function") + " (level " + IDataUtil.getString(cur, "level") + ") : " + IDataUtil.getString(cur, "message"));
			cur.destroy();
		});
	}

	/* The host's part: adds or replaces the service under a full name such as "folder.sub:name". */
	public static void register(String fullName, Body body) {
		services.put(fullName, body);
	}

	/* The service running on the calling thread, or null on a thread that runs none. */
	public static NSName getServiceEntry() {
		return entry.get();
	}

	public static IData doInvoke(String ifc, String svc, IData pipeline) throws Exception {
		return invoke(NSName.create(ifc + ":" + svc), pipeline);
	}

	public static ServiceThread doThreadInvoke(String ifc, String svc, IData pipeline) throws Exception {
		return doThreadInvoke(NSName.create(ifc + ":" + svc), pipeline, 0L);
	}

	/* The long is taken and not used by the stand-in. */
	public static ServiceThread doThreadInvoke(NSName name, IData pipeline, long unused) throws Exception {
		ServiceThread thread = new ServiceThread(name, pipeline);
		thread.start();
		return thread;
	}

	/* Runs the service on the calling thread and returns its pipeline. */
	static IData invoke(NSName name, IData pipeline) throws Exception {
		Body body = services.get(name.toString());
		if(body == null) {
			throw new Exception("Service not found : " + name);
		}
		NSName caller = entry.get();
		entry.set(name);
		try {
			body.invoke(pipeline);
		} finally {
			entry.set(caller);
		}
		return pipeline;
	}
}
