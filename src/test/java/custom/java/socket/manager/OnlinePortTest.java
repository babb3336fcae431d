/*
 * Exercises the online port server and the synchronize port through SocketManager. Its listener
 * echoes one line and then removes its own session as closed by the client. One test follows a
 * session's whole life: naming, the share and connect-log calls, the in-use flag, closing at the
 * session limit with a mail call, reopening when a slot frees, and taking the port down. Others
 * cover a lost or failed session, the OUT direction's close listener, and the synchronize port
 * refusing an unexpected object before logging a shared server's details.
 */
package custom.java.socket.manager;

import com.wm.data.IData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J4, the online port, and J5, the synchronize port.
 */
public class OnlinePortTest {

	static final String LISTEN = "test.online:listen";

	@BeforeClass
	public static void listener() {
		/* Like the example's listener: replies to one line, then ends its session. */
		Host.record(LISTEN, pipeline -> {
			Host.echo(pipeline);
			// portNumber arrives as a string; ending the session as "Client" frees its slot.
			Host.SM.removeOutSocket(Integer.parseInt((String) Host.value(pipeline, "portNumber")), (String) Host.value(pipeline, "sessionName"), "Client");
		});
	}

	/**
	 * Only a ConnectException passes; a successful connection fails the test.
	 */
	static void assertRefused(int port) throws Exception {
		try {
			new Socket("127.0.0.1", port).close();
			fail("port " + port + " still listens");
		} catch(ConnectException ex) {
		}
	}

	static Socket connectWhenListening(int port) throws Exception {
		Socket[] socket = new Socket[1];
		Host.await("port " + port + " listening", () -> {
			try {
				// This retries until accepted, because a port reopens in its own thread after a
				// slot frees.
				socket[0] = new Socket("127.0.0.1", port);
				return true;
			} catch(ConnectException ex) {
				return false;
			}
		});
		return socket[0];
	}

	@Test
	public void onlinePortNamesSessionsStopsAtTheLimitAndListensAgain() throws Exception {
		int port = Host.freePort();
		String p = port + "";
		Host.SM.runOnlineServerSocket(port, LISTEN, Host.USER, 10000, 2, "IN", "", "No", "No");

		Socket first = new Socket("127.0.0.1", port);
		// A session name is the port, an underscore and 17 digits.
		String name = (String) Host.value(Host.call(LISTEN, "portNumber", p), "sessionName");
		assertTrue(name, name.matches(port + "_\\d{17}"));
		assertTrue(Host.SM.getOutSocketList(port).containsKey(name));
		Host.call(Host.SHARE, "portNumber", p);
		Host.call(Host.CONNECT_LOG, "portNumber", p, "action", "Connect", "closingSide", "NA");
		Host.SM.updateOutSocketUsing(port, name, "true");
		assertEquals("true", Host.value((IData) Host.SM.getOutSocketList(port).get(name), "using"));

		Socket second = new Socket("127.0.0.1", port);
		// The second session reaches the limit of 2. The port mails "close" and stops listening.
		Host.call(Host.MAIL, "portNumber", p, "allowedSessionCount", "2", "portOpenClose", "close");
		assertRefused(port);

		// The server ends the first session, so its client reads end of stream. The session leaves
		// the list, is logged as Close by the Server, and the port mails "open".
		Host.SM.removeOutSocket(port, name, "Server");
		Host.assertClosed(first);
		assertTrue(!Host.SM.getOutSocketList(port).containsKey(name));
		Host.call(Host.CONNECT_LOG, "portNumber", p, "action", "Close", "closingSide", "Server");
		Host.call(Host.MAIL, "portNumber", p, "portOpenClose", "open");

		/* This session fills the last slot and ends at once; the port must still listen again. */
		assertEquals("third!", Host.talk(connectWhenListening(port), "third"));
		// The listener removed the third session itself, so it is logged as closed by the Client.
		Host.call(Host.CONNECT_LOG, "portNumber", p, "action", "Close", "closingSide", "Client");
		assertEquals("fourth!", Host.talk(connectWhenListening(port), "fourth"));
		/* The port is taken down once that session has ended too. */
		Host.await("fourth session ended", () -> Host.SM.getOutSocketList(port).size() == 1);
		Host.SM.downServerSocket(port, "false", "Yes", LISTEN);
		second.close();
	}

	@Test
	public void onlinePortEndsALostOrFailedSessionAndListensAgain() throws Exception {
		ServerSocket ss = Host.resetFirst();
		int port = ss.getLocalPort();
		// The server is built directly here so that it uses the socket whose first client fails.
		new Thread(new AsynchOnlineSocketServer(ss, "test.online:missing", Host.USER, 10000, 1, "IN", "", "No", "No")).start();
		/* Lost while its options are set, in the only slot. */
		Host.assertClosed(new Socket("127.0.0.1", port));
		/* Its service cannot be run: the session is ended as by the server and its slot freed. */
		Host.assertClosed(connectWhenListening(port));
		Host.call(Host.CONNECT_LOG, "portNumber", port + "", "action", "Close", "closingSide", "Server");
		// Both failures freed the single slot, so the count is 0 and the list is empty.
		assertEquals(0, Host.SM.getSessionCount(port));
		assertTrue(Host.SM.getOutSocketList(port).isEmpty());
		Host.SM.downServerSocket(port, "false", "Yes", "");
	}

	@Test
	public void outPortRunsListenOnlineClientClose() throws Exception {
		int port = Host.freePort();
		// With "OUT", each new session calls listenOnlineClientClose with its session name.
		Host.SM.runOnlineServerSocket(port, LISTEN, Host.USER, 10000, 5, "OUT", "", "No", "No");
		Socket client = new Socket("127.0.0.1", port);
		IData pipeline = Host.call(Host.CLOSE_LISTEN, "portNumber", port + "");
		// Only one session is open, so the first key is its name.
		assertEquals(Host.SM.getOutSocketList(port).keySet().iterator().next(), Host.value(pipeline, "sessionName"));
		Host.SM.downServerSocket(port, "false", "Yes", LISTEN);
		client.close();
	}

	@Test
	public void synchronizePortRefusesAnotherClassAndLogsTheNextSharedOnlineServer() throws Exception {
		int port = Host.freePort();
		Host.SM.runSynchronizeServerSocket(port, 10000);
		Socket client = new Socket("127.0.0.1", port);
		// An ArrayList is not what the synchronize port accepts, so it logs InvalidClassException
		// and refuses it.
		new ObjectOutputStream(client.getOutputStream()).writeObject(new ArrayList<String>());
		Host.await("refusal", () -> Host.socketLog().contains("SynchronizeSocketServer(Port Number : " + port
				+ ") Client Error : java.io.InvalidClassException: java.util.ArrayList"));
		client.close();
		// This points the share target at the synchronize port just started.
		Host.putVariable("ESB.SOCKET.ONLINE.SYNCHSERVER", "localhost/" + port);
		ServerSocket online = new ServerSocket(0);
		String session = online.getLocalPort() + "_20261217120000000";
		// These are the details of a two-slot IN server with one open session, sent with no client
		// socket.
		new AsynchOnlineISServiceInvoker(null, Host.USER).shareAsynchOnlineSocketServer(online, online.getLocalPort() + "", LISTEN, Host.USER,
				10000, 2, "IN", "", "No", 1, session, "127.0.0.1", "127.0.0.1", new Socket());
		Host.await("synchronize lines", () -> Host.socketLog().contains("Synchronize Port Number : " + online.getLocalPort() + "\n")
				&& Host.socketLog().contains("sessionName : " + session + "\n"));
		// The variable is removed so later share calls are not sent to this port.
		Host.SM.removeCustomVariable("ESB.SOCKET.ONLINE.SYNCHSERVER");
		Host.SM.downServerSocket(port, "false", "No", "");
		online.close();
	}
}
