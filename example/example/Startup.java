/*
 * Starts five listening ports on consecutive numbers from a base given on the command line and
 * does the host's part for them. It stores the custom variables the socket code reads, registers
 * by name the listener and the services the socket code calls, then starts the ports from inside a
 * registered service. The listener answers one line, closes the socket and releases the slot or
 * count its port kept for that connection. The main thread then loops forever over the serial
 * port's queue, running the listener on each queued connection in turn.
 */
package example;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import custom.java.socket.manager.AsynchOnlineISServiceInvoker;
import custom.java.socket.manager.AsynchOnlineSocketServer;
import custom.java.socket.manager.SocketManager;
import custom.java.socket.manager.SynchronizedInvoker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Example start. It does the host's part, as an IS package's startup service would: it sets the
 * custom variables, registers the services the code invokes by name in the IS stand-in, starts
 * the ports and runs the serial port's queue.
 * Usage: java -cp target/classes example.Startup basePort [exceptIP/exceptIP...]
 */
public class Startup {

	private static final String LISTENER = "example.socket:listen";
	private static final String USER = "Administrator";
	private static final int READ_TIMEOUT = 60000;
	private static final int ALLOWED_SESSION_COUNT = 2;

	public static void main(String[] args) throws Exception {
		// The first argument is required; the ports are base to base + 4, so 5000 gives 5000 to
		// 5004.
		final int base = Integer.parseInt(args[0]);
		final SocketManager sm = SocketManager.getInstance();

		/*Custom variables the code reads*/
		putVariable(sm, "ESB.SOCKET.LOG.PATH", new File("logs").getAbsolutePath() + File.separator);
		// The online port's share call goes to this host/port address, the synchronize port
		// started below; base 5000 gives "localhost/5003".
		putVariable(sm, "ESB.SOCKET.ONLINE.SYNCHSERVER", "localhost/" + (base + 3));
		// This holds the optional slash-separated list; it is an empty string when no second
		// argument is given.
		putVariable(sm, "ESB.CONFIG.EXCEPT.IP", args.length > 1 ? args[1] : "");

		/*Listener service: reads one line, replies with one line and closes the connection*/
		Service.register(LISTENER, pipeline -> {
			IDataCursor cur = pipeline.getCursor();
			int port = Integer.parseInt(IDataUtil.getString(cur, "portNumber"));
			String sessionName = IDataUtil.getString(cur, "sessionName");
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader((InputStream) IDataUtil.get(cur, "inputStream"), "UTF-8"));
				OutputStream out = (OutputStream) IDataUtil.get(cur, "outputStream");
				// If the client closes without sending a line, readLine returns null and the reply
				// reads "received : null".
				String line = in.readLine();
				out.write(("Port " + port + " received : " + line + "\n").getBytes("UTF-8"));
				out.flush();
			} finally {
				((Socket) IDataUtil.get(cur, "socket")).close();
				// Only the online port's connections carry a session name, and their slot is freed
				// as closed by the client. The other ports' counts are reduced instead, with
				// "true" choosing the thread-pool port's count at base + 1.
				if(sessionName != null) {
					sm.removeOutSocket(port, sessionName, "Client");
				} else {
					sm.reduceConnectedSessionCount(port, port == base + 1 ? "true" : "false");
				}
				// The cursor is destroyed last because the earlier steps in this block still read
				// the socket from it.
				cur.destroy();
			}
		});

		/*Services the code invokes by name*/
		String[] printing = { "JSocketAdapter.COMMON.CONNECT:sendMailOnlineConnection",
				"JSocketAdapter.COMMON.CONNECT:listenOnlineClientClose",
				"JSocketAdapter.COMMON.UTIL.FLOW:saveSocketOnlineConnectionLog" };
		// Each of these services only prints the pipeline it is given.
		for(String name : printing) {
			Service.register(name, pipeline -> printPipeline(name, pipeline));
		}
		// After printing, this pushes the online port's current state to the synchronize port.
		Service.register("JSocketAdapter.COMMON.CONNECT:shareAsynchOnlineClientSessionCount", pipeline -> {
			printPipeline("JSocketAdapter.COMMON.CONNECT:shareAsynchOnlineClientSessionCount", pipeline);
			shareOnlineServer(sm, base + 2);
		});

		/*Ports, started inside a service as in IS*/
		Service.register("example.socket:startPorts", pipeline -> {
			sm.runServerSocket(base, LISTENER, USER, READ_TIMEOUT, "No", "No");
			sm.runThreadPoolServerSocket(base + 1, LISTENER, USER, READ_TIMEOUT, 4, "No");
			// This port allows ALLOWED_SESSION_COUNT sessions; at the limit it stops listening
			// until one ends.
			sm.runOnlineServerSocket(base + 2, LISTENER, USER, READ_TIMEOUT, ALLOWED_SESSION_COUNT, "IN", "", "No", "No");
			sm.runSynchronizeServerSocket(base + 3, READ_TIMEOUT);
			// The serial queue is created before its port starts, because offering to a queue that
			// was never created throws NullPointerException.
			sm.createSerialQueue((base + 4) + "");
			sm.runServerSocket(base + 4, LISTENER, USER, READ_TIMEOUT, "Yes", "No");
		});
		// The ports are started through doInvoke, so the socket code runs inside a service.
		Service.doInvoke("example.socket", "startPorts", IDataFactory.create());
		System.out.println("Plain port       : " + base);
		System.out.println("Thread-pool port : " + (base + 1));
		System.out.println("Online port      : " + (base + 2) + " (" + ALLOWED_SESSION_COUNT + " sessions)");
		System.out.println("Synchronize port : " + (base + 3));
		System.out.println("Serial port      : " + (base + 4));

		/*Serial queue: runs the listener on each connection in arrival order*/
		while(true) {
			// The poll returns null while the queue is empty; the 100 ms sleep keeps the loop from
			// spinning.
			IData idata = sm.pollSerialQueue((base + 4) + "");
			if(idata == null) {
				Thread.sleep(100);
				continue;
			}
			// Running the listener in this thread serves the queued connections one at a time, in
			// the order they arrived. ISServiceInvoke reports failure as success "false" instead
			// of throwing.
			IDataCursor cur = SynchronizedInvoker.ISServiceInvoke(LISTENER, idata).getCursor();
			System.out.println("Serial port " + LISTENER + " success : " + IDataUtil.getString(cur, "success"));
			cur.destroy();
		}
	}

	/**
	 * The value goes under "variableValue", the key that getCustomVariableValue reads back.
	 */
	private static void putVariable(SocketManager sm, String name, String value) {
		IData variable = IDataFactory.create();
		IDataCursor cur = variable.getCursor();
		IDataUtil.put(cur, "variableValue", value);
		cur.destroy();
		sm.putCustomVariable(name, variable);
	}

	/**
	 * This prints one line made of the service name and every key=value pair in the pipeline's
	 * order.
	 */
	private static void printPipeline(String name, IData pipeline) {
		StringBuilder line = new StringBuilder(name);
		IDataCursor cur = pipeline.getCursor();
		while(cur.next()) {
			line.append(" ").append(cur.getKey()).append("=").append(cur.getValue());
		}
		cur.destroy();
		System.out.println(line);
	}

	/*Sends the online port's state with its newest session to the synchronize port*/
	private static void shareOnlineServer(SocketManager sm, int port) throws Exception {
		// This takes the greatest session name by compareTo, which the method's comment calls the
		// newest.
		AsynchOnlineSocketServer aoss = sm.getAsynchOnlineSocketServerThread(port);
		Hashtable outSocketList = aoss.getOutSocketList();
		// Starting from "" lets any name win. With no sessions it stays "", and the lookup below
		// returns null.
		String sessionName = "";
		for(Object name : outSocketList.keySet()) {
			if(((String) name).compareTo(sessionName) > 0) {
				sessionName = (String) name;
			}
		}
		IData outSocket = (IData) outSocketList.get(sessionName);
		// With an empty IData, the socket, connectedServer and clientIP read below are all null.
		if(outSocket == null) {
			outSocket = IDataFactory.create();	// the session has already closed
		}
		IDataCursor cur = outSocket.getCursor();
		Socket socket = (Socket) IDataUtil.get(cur, "socket");
		new AsynchOnlineISServiceInvoker(socket, USER).shareAsynchOnlineSocketServer(aoss.getServerSocket(), port + "",
				aoss.getServicePath(), aoss.getUserName(), READ_TIMEOUT, ALLOWED_SESSION_COUNT, "IN", "", "No",
				aoss.getSessionCount(), sessionName, IDataUtil.getString(cur, "connectedServer"),
				IDataUtil.getString(cur, "clientIP"), socket);
		cur.destroy();
	}
}
