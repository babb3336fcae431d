/*
 * Hands an accepted client socket to an Integration Server service and runs that call on its own
 * thread. Helpers call fixed JSocketAdapter services for connection mail, session-count sharing
 * and connection logging. Each helper fills a pipeline, opens a Session labelled with the socket's
 * description, and invokes the service as the user named by userName; failures go to the socket
 * debug file rather than to the caller. shareAsynchOnlineSocketServer instead serializes the
 * listener's state and sends it to the peer set in ESB.SOCKET.ONLINE.SYNCHSERVER. When the service
 * run fails, invokeISService drops the session from SocketManager's out-socket list.
 */
package custom.java.socket.manager;

import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import custom.java.com.log.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 소켓 연결을 IS 서비스로 넘겨 별도 Thread에서 호출한다.
 */
public class AsynchOnlineISServiceInvoker extends Thread {
	private SocketServer sserver;
	private Socket socket = null;
	/**
	 * portNumber, sessionName and outPortNumber stay null unless a constructor sets them, and
	 * invokeISService adds only the non-null ones to the pipeline.
	 */
	private String servicePath = null, userName = null, sessionName, portNumber, outPortNumber;

	public AsynchOnlineISServiceInvoker(Socket socket, String servicePath, String userName, String portNumber, String sessionName, String outPortNumber) {
		this.socket = socket;
		this.servicePath = servicePath;
		this.userName = userName;
		this.portNumber = portNumber;
		this.sessionName = sessionName;
		this.outPortNumber = outPortNumber;
	}

	/**
	 * Leaves outPortNumber null, so the invoked service gets no outPortNumber key.
	 */
	public AsynchOnlineISServiceInvoker(Socket socket, String servicePath, String userName, String portNumber, String sessionName) {
		this.socket = socket;
		this.servicePath = servicePath;
		this.userName = userName;
		this.portNumber = portNumber;
		this.sessionName = sessionName;
	}
	
	/**
	 * Sets only socket and userName, which are the only fields the helper methods read;
	 * servicePath stays null.
	 */
	public AsynchOnlineISServiceInvoker(Socket socket, String userName) {
		this.socket = socket;
		this.userName = userName;
	}
	
	/**
	 * Numbers travel as strings, so portNumber 9000 and allowedSessionCount 5 reach the service as
	 * "9000" and "5".
	 */
	public void sendMailOnlineConnection(int portNumber, int allowedSessionCount, String portOpenClose) {
		IData idata = null;
		IDataCursor icur = null;
		Session session = null;
		User user = null;
		
		try {
			idata = IDataFactory.create();
			icur = idata.getCursor();
			
			IDataUtil.put(icur, "portNumber", portNumber + "");
			IDataUtil.put(icur, "allowedSessionCount", allowedSessionCount + "");
			IDataUtil.put(icur, "portOpenClose", portOpenClose);
			
			// A new Session is built on every call and labelled with socket.toString(), so the
			// helper needs a non-null socket.
			session = new Session(userName, 0L, socket.toString());
			user = UserManager.getUser(userName);
			session.invoke(user, NSName.create("JSocketAdapter.COMMON.CONNECT:sendMailOnlineConnection"), Values.use(idata));
			icur.destroy();
		} catch (Exception e) {
			DebugLogger.printSocketLogAtFile("AsynchOnlineISServiceInvoker sendMailConnection Error : " + e.toString());
		}
	}
	
	public void shareAsynchOnlineClientSessionCount(int portNumber) {
		IData idata = null;
		IDataCursor icur = null;
		Session session = null;
		User user = null;
		
		try {
			idata = IDataFactory.create();
			icur = idata.getCursor();
			
			IDataUtil.put(icur, "portNumber", portNumber + "");
			
			session = new Session(userName, 0L, socket.toString());
			user = UserManager.getUser(userName);
			session.invoke(user, NSName.create("JSocketAdapter.COMMON.CONNECT:shareAsynchOnlineClientSessionCount"),
					Values.use(idata));
			icur.destroy();
		} catch (Exception e) {
			DebugLogger.printSocketLogAtFile("AsynchOnlineISServiceInvoker shareAsynchOnlineClientSessionCount Error : " + e.toString());
		}
	}

	/**
	 * Unlike the other helpers, this one reads no fields and works only from its arguments.
	 */
	public void shareAsynchOnlineSocketServer(ServerSocket ssocket, 
											  String portNumber, 
											  String svcp, 
											  String user, 
											  int readTimeout, 
											  int allowedSessionCount, 
											  String direction, 
											  String outPortNumber, 
											  String portDuplexing, 
											  int connectedSessionCount, 
											  String sessionName, 
											  String connectedServer, 
											  String clientIP,
											  Socket socket) throws Exception {
		String synchInfo = null;
		SocketManager sm = SocketManager.getInstance();
		synchInfo = sm.getCustomVariableValue("ESB.SOCKET.ONLINE.SYNCHSERVER");
		
		// A missing or empty synch-server variable turns sharing off without sending anything.
		if(synchInfo == null || synchInfo.equals(""))
			return;
		
		SerializableAsynchOnlineSocketServer saoss = new SerializableAsynchOnlineSocketServer(ssocket, portNumber, svcp, user, readTimeout, allowedSessionCount, 
				                                                                              direction, outPortNumber, portDuplexing, connectedSessionCount, 
				                                                                              sessionName, connectedServer, clientIP, socket);
		// The value is read as "host/port", so "peerhost/7001" splits into the host and 7001; a
		// value without "/" fails at ipPort[1] inside the try and is only logged.
		String[] ipPort = synchInfo.split("/");
		Socket invsocket = null;
		OutputStream outputStream = null;
		ObjectOutputStream objOutputStream = null;
		
		try {
			invsocket = new Socket(ipPort[0], Integer.parseInt(ipPort[1]));

			outputStream = invsocket.getOutputStream();
			objOutputStream = new ObjectOutputStream(outputStream);
			// One serialized object is written per connection and flushed before the streams
			// close.
			objOutputStream.writeObject(saoss);
			objOutputStream.flush();
		} catch(Exception e) {
			DebugLogger.printSocketLogAtFile("shareAsynchOnlineSocketServer Error : " + e.toString());
		} finally {
			// The object stream, raw stream and socket are closed in that order, each with its own
			// guard, so a failed close still lets the later ones run.
			if(objOutputStream != null) {
				try {
					objOutputStream.close();
				} catch(Exception oose) {
					DebugLogger.printSocketLogAtFile("shareAsynchOnlineSocketServer Error : " + oose.toString());
				}
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch(Exception ose) {
					DebugLogger.printSocketLogAtFile("shareAsynchOnlineSocketServer Error : " + ose.toString());
				}
			}
			if(invsocket != null) {
				try {
					invsocket.close();
				} catch(Exception se) {
					DebugLogger.printSocketLogAtFile("shareAsynchOnlineSocketServer Error : " + se.toString());
				}
			}
		}
		sm = null;
		saoss = null;
		invsocket = null;
		outputStream = null;
		objOutputStream = null;
	}
	/**
	 * 연결 로그를 IS 서비스로 저장한다.
	 */
	public void saveConnectionLog(int portNumber, String action, String closingSide) {
		IData idata = null;
		IDataCursor icur = null;
		Session session = null;
		User user = null;
		
		try {
			idata = IDataFactory.create();
			icur = idata.getCursor();
			
			// serverClient is always "server", which marks the log entry as coming from the
			// listening side.
			IDataUtil.put(icur, "serverClient", "server");
			IDataUtil.put(icur, "portNumber", portNumber + "");
			IDataUtil.put(icur, "action", action);
			IDataUtil.put(icur, "closingSide", closingSide);
			
			session = new Session(userName, 0L, socket.toString());
			user = UserManager.getUser(userName);
			session.invoke(user, NSName.create("JSocketAdapter.COMMON.UTIL.FLOW:saveSocketOnlineConnectionLog"), Values.use(idata));
			icur.destroy();
		} catch (Exception e) {
			DebugLogger.printSocketLogAtFile("AsynchOnlineISServiceInvoker saveConnectionLog Error : " + e.toString());
		}
	}
	
	public void invokeISService() throws Exception {
		IData idata = null;
		IDataCursor icur = null;
		Session session = null;
		User user = null;
		
		try {
			idata = IDataFactory.create();
			icur = idata.getCursor();
			
			// The invoked service receives the socket and buffered streams over it, and this
			// method closes them only when the run fails.
			IDataUtil.put(icur, "socket", socket);
			// The service gets buffered streams over the socket along with the socket itself.
			IDataUtil.put(icur, "inputStream", new BufferedInputStream(socket.getInputStream()));
			IDataUtil.put(icur, "outputStream", new BufferedOutputStream(socket.getOutputStream()));
			
			if(portNumber != null) {
				IDataUtil.put(icur, "portNumber", portNumber);
			}
			if(sessionName != null) {
				IDataUtil.put(icur, "sessionName", sessionName);
			}
			if(outPortNumber != null) {
				IDataUtil.put(icur, "outPortNumber", outPortNumber);
			}
			
			session = new Session(userName, 0L, socket.toString());
			user = UserManager.getUser(userName);
			// The invoke blocks until the service returns, so this thread lives as long as the
			// service handles the connection.
			session.invoke(user, NSName.create(servicePath), Values.use(idata));
			icur.destroy();
		} catch (Exception e) {
			DebugLogger.printSocketLogAtFile("AsynchOnlineISServiceInvoker invokeISService Error : " + e.toString());
			// No service is left to end this session, so it is ended here as a server close, which
			// also frees its slot.
			SocketManager sm = SocketManager.getInstance();
			// portNumber must parse as an integer whenever sessionName is set; otherwise parseInt
			// throws out of this catch and run logs it as a thread error.
			if(sessionName != null && sm.getOutSocketList(Integer.parseInt(portNumber)).containsKey(sessionName)) {
				sm.removeOutSocket(Integer.parseInt(portNumber), sessionName, "Server");
			}
			sm = null;
		}
	}

	/**
	 * Any exception that escapes invokeISService is written to the socket debug file, so the
	 * thread always ends quietly.
	 */
	public void run() {
		try {
			invokeISService();
		} catch(Exception e) {
			DebugLogger.printSocketLogAtFile("AsynchOnlineISServiceInvoker Thread Running Error : " + e.toString());
		}
	}

	public void finalize() {
	}
}
