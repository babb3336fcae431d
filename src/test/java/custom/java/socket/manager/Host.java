/*
 * Host setup shared by the socket tests, run once when the class loads. It creates a temporary log
 * folder and points ESB.SOCKET.LOG.PATH at it. It records every pub.flow:debugLog call as
 * "function|level|message" and registers the services the socket code invokes, keeping each call's
 * pipeline per service name. Tests wait on those records with call, which polls through await for
 * up to ten seconds until a pipeline with the given key/value pairs appears. It also offers socket
 * helpers: a one-line echo, a one-line exchange, free ports, a server whose first client fails,
 * and checks that a client was closed or a port freed.
 */
package custom.java.socket.manager;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part for the tests: custom variables, services recorded by name, free ports and
 * bounded waits.
 */
public class Host {

	public static final String USER = "Administrator";
	/**
	 * There is one process-wide manager, so ports, queues and variables outlive each test; tests
	 * use fresh ports and distinct names.
	 */
	public static final SocketManager SM = SocketManager.getInstance();
	public static final Path LOG_DIR;
	public static final String ECHO = "test.port:echo";
	public static final String MAIL = "JSocketAdapter.COMMON.CONNECT:sendMailOnlineConnection";
	public static final String SHARE = "JSocketAdapter.COMMON.CONNECT:shareAsynchOnlineClientSessionCount";
	public static final String CLOSE_LISTEN = "JSocketAdapter.COMMON.CONNECT:listenOnlineClientClose";
	public static final String CONNECT_LOG = "JSocketAdapter.COMMON.UTIL.FLOW:saveSocketOnlineConnectionLog";
	/**
	 * These are copy-on-write lists because socket threads append while the test thread reads.
	 */
	public static final List<String> DEBUG_LOG = new CopyOnWriteArrayList<String>();
	/**
	 * Each name maps to the pipelines recorded for that service, filled from server threads.
	 */
	private static final Map<String, List<IData>> calls = new ConcurrentHashMap<String, List<IData>>();

	static {
		try {
			// A fresh temporary folder keeps each run's log files apart.
			LOG_DIR = Files.createTempDirectory("socketlog");
		} catch(Exception ex) {
			throw new IllegalStateException(ex);
		}
		putVariable("ESB.SOCKET.LOG.PATH", LOG_DIR + File.separator);
		/* pub.flow:debugLog, recorded as "function|level|message" */
		Service.register("pub.flow:debugLog", pipeline -> DEBUG_LOG.add(value(pipeline, "function") + "|" + value(pipeline, "level") + "|" + value(pipeline, "message")));
		// Services registered without a body are only recorded.
		record(MAIL, null);
		record(SHARE, null);
		record(CLOSE_LISTEN, null);
		record(CONNECT_LOG, null);
		record(ECHO, Host::echo);
	}

	/* Replies to one line from the pipeline's inputStream with that line and "!". */
	public static void echo(IData pipeline) throws Exception {
		// The reader uses the default charset. A client that closes without a line gets "null!".
		String line = new BufferedReader(new InputStreamReader((InputStream) value(pipeline, "inputStream"))).readLine();
		OutputStream out = (OutputStream) value(pipeline, "outputStream");
		out.write((line + "!\n").getBytes());
		out.flush();
	}

	public static String talk(Socket socket, String line) throws Exception {
		socket.getOutputStream().write((line + "\n").getBytes());
		// This reads exactly one reply line and blocks until it arrives or the socket's timeout
		// ends.
		return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
	}

	public static void putVariable(String name, String value) {
		IData variable = IDataFactory.create();
		IDataCursor cur = variable.getCursor();
		IDataUtil.put(cur, "variableValue", value);
		SM.putCustomVariable(name, variable);
	}

	public static Object value(IData idata, String key) {
		// A fresh cursor is used on each call, so the lookup does not depend on an earlier
		// position; an absent key gives null.
		return IDataUtil.get(idata.getCursor(), key);
	}

	/* Registers a service that records each pipeline it is given, then runs body (may be null). */
	public static void record(String name, Service.Body body) {
		// put replaces any earlier list, so recording a name again drops its earlier calls.
		calls.put(name, new CopyOnWriteArrayList<IData>());
		Service.register(name, pipeline -> {
			// The call is recorded before the body runs, so it stays visible even when the body
			// throws.
			calls.get(name).add(pipeline);
			if(body != null) {
				body.invoke(pipeline);
			}
		});
	}

	/* Waits for a call of the service whose pipeline holds these key/value pairs, and returns it. */
	public static IData call(String name, String... pairs) throws Exception {
		// A one-element array lets the lambda hand the match back.
		IData[] found = new IData[1];
		await(name + " " + Arrays.toString(pairs), () -> {
			for(IData pipeline : calls.get(name)) {
				boolean all = true;
				// The pairs are read as key, value, key, value. For example, ("action", "Close")
				// matches only pipelines whose action equals "Close", and a missing key never
				// matches. The first matching pipeline in call order is returned, and the lists
				// keep calls from earlier tests.
				for(int i = 0; i < pairs.length; i += 2) {
					all &= pairs[i + 1].equals(value(pipeline, pairs[i]));
				}
				if(all) {
					found[0] = pipeline;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; it is closed again so the caller can bind it.
		ServerSocket ss = new ServerSocket(0);
		int port = ss.getLocalPort();
		ss.close();
		return port;
	}

	/* A listening socket whose first client fails, as a reset one can, when its read timeout is set. */
	public static ServerSocket resetFirst() throws Exception {
		return new ServerSocket(0) {
			boolean first = true;

			@Override
			public Socket accept() throws IOException {
				// Only the first accepted socket throws from setSoTimeout, as a reset connection
				// can; later sockets are plain.
				Socket socket = !first ? new Socket() : new Socket() {
					@Override
					public void setSoTimeout(int timeout) throws SocketException {
						throw new SocketException("Connection reset");
					}
				};
				first = false;
				// implAccept fills the given unconnected socket with the accepted connection.
				implAccept(socket);
				return socket;
			}
		};
	}

	/* Asserts that the server closes this client within ten seconds. */
	public static void assertClosed(Socket client) throws Exception {
		client.setSoTimeout(10000);
		// read gives -1 at end of stream. A server that keeps the socket open makes the 10 s
		// timeout throw, which fails the test.
		assertEquals(-1, client.getInputStream().read());
	}

	public static void awaitFree(int port) throws Exception {
		await("port " + port + " free", () -> {
			try {
				// The bind succeeds only once the port is free. BindException means the port is
				// still in use; other IOExceptions propagate.
				new ServerSocket(port).close();
				return true;
			} catch(BindException ex) {
				return false;
			}
		});
	}

	public static String socketLog() throws Exception {
		// The file name carries today's date in yyyyMMdd. "" is returned until the file has been
		// written.
		Path file = LOG_DIR.resolve("SocketDebugLog_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
	}

	/* Polls until the condition holds, for at most ten seconds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked before the deadline, so one that already holds returns at once;
		// fail throws and ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.call()) {
			if(System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
