/*
 * Covers the plain, serial and thread-pool port servers, taking ports down, and the except list,
 * all through the shared SocketManager and Host's recorded echo service. Each test picks free
 * ports, starts servers and drives them with real client sockets. It then checks session counts,
 * queues and recorded pipelines. Each port is taken down again with down, which calls
 * downServerSocket inside the test.port:down service so that debugLog names that service.
 */
package custom.java.socket.manager;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1 plain, J2 serial and J3 thread-pool ports, J6 downServerSocket and J7 the except list.
 */
public class PortServerTest {

	@BeforeClass
	public static void downService() {
		/* As in IS, ports are taken down from inside a service, so debugLog names it. */
		Service.register("test.port:down", pipeline -> Host.SM.downServerSocket(Integer.parseInt((String) Host.value(pipeline, "port")),
				(String) Host.value(pipeline, "threadPool"), (String) Host.value(pipeline, "online"), (String) Host.value(pipeline, "servicePath")));
	}

	/**
	 * This builds the pipeline the down service reads, with every value as a string.
	 */
	static void down(int port, String threadPool, String online, String servicePath) throws Exception {
		IData pipeline = IDataFactory.create();
		IDataCursor cur = pipeline.getCursor();
		IDataUtil.put(cur, "port", port + "");
		IDataUtil.put(cur, "threadPool", threadPool);
		IDataUtil.put(cur, "online", online);
		IDataUtil.put(cur, "servicePath", servicePath);
		Service.doInvoke("test.port", "down", pipeline);
	}

	@Test
	public void plainPortHandsEachConnectionToTheService() throws Exception {
		int port = Host.freePort();
		// The "No" fifth argument gives a plain port; the serial test passes "Yes".
		Host.SM.runServerSocket(port, Host.ECHO, Host.USER, 10000, "No", "No");
		Socket client = new Socket("127.0.0.1", port);
		assertEquals("plain!", Host.talk(client, "plain"));
		IData pipeline = Host.call(Host.ECHO, "portNumber", port + "");
		// The pipeline holds the server-side socket, whose remote port is the client's local port.
		assertEquals(client.getLocalPort(), ((Socket) Host.value(pipeline, "socket")).getPort());
		// The echo service never reduces the count, so it stays "1" until reduced here by hand to
		// "0".
		assertEquals("1", Host.SM.getConnectedSessionCount(port, "false"));
		Host.SM.reduceConnectedSessionCount(port, "false");
		assertEquals("0", Host.SM.getConnectedSessionCount(port, "false"));
		down(port, "false", "No", Host.ECHO);
	}

	@Test
	public void serialPortQueuesConnectionsInArrivalOrder() throws Exception {
		int port = Host.freePort();
		// The queue is created before the port, because offering to a missing queue throws
		// NullPointerException.
		Host.SM.createSerialQueue(port + "");
		Host.SM.runServerSocket(port, Host.ECHO, Host.USER, 10000, "Yes", "No");
		Socket first = new Socket("127.0.0.1", port);
		// Waiting for size "1" before the second connect fixes the arrival order.
		Host.await("first queued", () -> Host.SM.getSerialQueueManager(port + "").getQueueSize().equals("1"));
		Socket second = new Socket("127.0.0.1", port);
		Host.await("second queued", () -> Host.SM.getSerialQueueManager(port + "").getQueueSize().equals("2"));
		IData idata = Host.SM.pollSerialQueue(port + "");
		assertEquals(first.getLocalPort(), ((Socket) Host.value(idata, "socket")).getPort());
		assertEquals(port + "", Host.value(idata, "portNumber"));
		assertEquals(second.getLocalPort(), ((Socket) Host.value(Host.SM.pollSerialQueue(port + ""), "socket")).getPort());
		// Polling an empty queue gives null.
		assertNull(Host.SM.pollSerialQueue(port + ""));
		/* The host then runs the service on each queued connection, as the example does. */
		first.getOutputStream().write("serial\n".getBytes());
		assertEquals("true", Host.value(SynchronizedInvoker.ISServiceInvoke(Host.ECHO, idata), "success"));
		assertEquals("serial!", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
		// Both queued connections were counted when accepted, though only the first was served, so
		// the count is "2".
		assertEquals("2", Host.SM.getConnectedSessionCount(port, "false"));
		down(port, "false", "No", Host.ECHO);
	}

	@Test
	public void threadPoolPortRunsTheServiceOnThePool() throws Exception {
		int port = Host.freePort();
		Host.SM.runThreadPoolServerSocket(port, Host.ECHO, Host.USER, 10000, 2, "No");
		// No pool thread exists before the first connection; one exists after it.
		assertEquals(0, Host.SM.getCreatedPoolCount(port));
		assertEquals("pool!", Host.talk(new Socket("127.0.0.1", port), "pool"));
		assertEquals(1, Host.SM.getCreatedPoolCount(port));
		// The thread-pool port's count is read with "true".
		assertEquals("1", Host.SM.getConnectedSessionCount(port, "true"));
		down(port, "true", "No", Host.ECHO);
	}

	@Test
	public void downServerSocketClosesEachServerType() throws Exception {
		int[] ports = { Host.freePort(), Host.freePort(), Host.freePort(), Host.freePort() };
		Host.SM.runServerSocket(ports[0], Host.ECHO, Host.USER, 10000, "No", "No");
		Host.SM.runThreadPoolServerSocket(ports[1], Host.ECHO, Host.USER, 10000, 2, "No");
		Host.SM.runOnlineServerSocket(ports[2], Host.ECHO, Host.USER, 10000, 2, "IN", "", "No", "No");
		Host.SM.runSynchronizeServerSocket(ports[3], 10000);
		Socket online = new Socket("127.0.0.1", ports[2]);
		Host.call(Host.ECHO, "portNumber", ports[2] + "");
		// These are the flags per type: plain {"false","No"}, thread pool "true", online "Yes",
		// and synchronize with an empty service path.
		String[][] flags = { { "false", "No", Host.ECHO }, { "true", "No", Host.ECHO }, { "false", "Yes", Host.ECHO }, { "false", "No", "" } };
		String[] types = { "SocketServer", "ThreadPoolSocketServer", "AsynchOnlineSocketServer", "SynchronizeSocketServer" };
		for(int i = 0; i < 4; i++) {
			assertTrue(Host.SM.runningStatus(ports[i]));
			down(ports[i], flags[i][0], flags[i][1], flags[i][2]);
			assertFalse(Host.SM.runningStatus(ports[i]));
			// Each down logs "<type>(Port : n) Down Success !!!" at level 4 under test.port:down.
			assertTrue(Host.DEBUG_LOG.contains("test.port:down|4|" + types[i] + "(Port : " + ports[i] + ") Down Success !!!"));
			// The port is awaited free because the listening socket may release it a little after
			// downServerSocket returns.
			Host.awaitFree(ports[i]);
		}
		/* The online port's open sessions are closed first and logged as closed by the server. */
		Host.assertClosed(online);
		Host.call(Host.CONNECT_LOG, "portNumber", ports[2] + "", "action", "Close", "closingSide", "Server");

		// Downing a port that is no longer registered only logs "No registered listener" and
		// changes nothing.
		down(ports[0], "false", "No", Host.ECHO);
		assertTrue(Host.DEBUG_LOG.contains("test.port:down|4|No registered listener for port : " + ports[0]));
		assertFalse(Host.SM.runningStatus(ports[0]));
	}

	@Test
	public void aPortThatCannotBeBoundIsNotRegistered() throws Exception {
		ServerSocket taken = new ServerSocket(0);
		// When the bind fails, null is returned and nothing is registered.
		assertNull(Host.SM.runServerSocket(taken.getLocalPort(), Host.ECHO, Host.USER, 10000, "No", "No"));
		assertFalse(Host.SM.runningStatus(taken.getLocalPort()));
		taken.close();
	}

	@Test
	public void startingARunningPortAgainKeepsItsServer() throws Exception {
		int port = Host.freePort();
		Host.SM.runServerSocket(port, Host.ECHO, Host.USER, 10000, "No", "No");
		// Each start on a port already running returns null, and the first server keeps running,
		// so one down is enough.
		assertNull(Host.SM.runServerSocket(port, Host.ECHO, Host.USER, 10000, "No", "No"));
		assertNull(Host.SM.runThreadPoolServerSocket(port, Host.ECHO, Host.USER, 10000, 2, "No"));
		assertNull(Host.SM.runOnlineServerSocket(port, Host.ECHO, Host.USER, 10000, 2, "IN", "", "No", "No"));
		assertNull(Host.SM.runSynchronizeServerSocket(port, 10000));
		assertTrue(Host.SM.runningStatus(port));
		down(port, "false", "No", Host.ECHO);
		Host.awaitFree(port);
	}

	@Test
	public void threadPoolPortClosesALostOrFailedConnectionAndGoesOn() throws Exception {
		ServerSocket ss = Host.resetFirst();
		// "test.port:missing" is not registered.
		new Thread(new ThreadPoolSocketServer(ss, "test.port:missing", Host.USER, 10000, 2, "No")).start();
		/* The first is lost while its options are set, the second's service cannot be run. */
		Host.assertClosed(new Socket("127.0.0.1", ss.getLocalPort()));
		// The second client is still accepted and closed, showing the server went on after the
		// first failure.
		Host.assertClosed(new Socket("127.0.0.1", ss.getLocalPort()));
		ss.close();
	}

	@Test
	public void exceptListRefusesAClientOnEveryPortTypeBeforeCounting() throws Exception {
		int[] ports = { Host.freePort(), Host.freePort(), Host.freePort(), Host.freePort() };
		Host.SM.runServerSocket(ports[0], Host.ECHO, Host.USER, 10000, "No", "No");
		Host.SM.createSerialQueue(ports[1] + "");
		Host.SM.runServerSocket(ports[1], Host.ECHO, Host.USER, 10000, "Yes", "No");
		Host.SM.runThreadPoolServerSocket(ports[2], Host.ECHO, Host.USER, 10000, 2, "No");
		Host.SM.runOnlineServerSocket(ports[3], Host.ECHO, Host.USER, 10000, 2, "IN", "", "No", "No");
		Host.putVariable("ESB.CONFIG.EXCEPT.IP", "::1/127.0.0.1");
		try {
			for(int port : ports) {
				Host.assertClosed(new Socket("127.0.0.1", port));
			}
		} finally {
			// finally removes the list, so later tests are not refused even when an assertion
			// fails.
			Host.SM.removeCustomVariable("ESB.CONFIG.EXCEPT.IP");
		}
		// Refused clients are closed before counting, so every count is zero and nothing is
		// queued.
		assertEquals("0", Host.SM.getConnectedSessionCount(ports[0], "false"));
		assertNull(Host.SM.pollSerialQueue(ports[1] + ""));
		assertEquals("0", Host.SM.getConnectedSessionCount(ports[2], "true"));
		assertEquals(0, Host.SM.getSessionCount(ports[3]));
		down(ports[0], "false", "No", Host.ECHO);
		down(ports[1], "false", "No", Host.ECHO);
		down(ports[2], "true", "No", Host.ECHO);
		down(ports[3], "false", "Yes", Host.ECHO);
	}
}
