package custom.java.socket.manager;

import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
* Socket 수신용 SerializableAsynchOnlineSocketServer Class
*/
public class SerializableAsynchOnlineSocketServer implements Serializable {
	
	private transient ServerSocket ssocket;		// ServerSocket
	private String portNumber;			// Port Number
	private String servicePath;			// Listener로 사용할 Service Path
	private String userName;			// 수신 Service를 실행할 User Name
	private int readTimeout;			// Socket Read Timeout
	private int allowedSessionCount;	// 설정 포트로 연결 가능한 세션수
	private int connectedSessionCount;	// 현재 설정 포트로 연결된 세션수
	private transient Hashtable outSocketList;	// Out Socket List
	private String localIPAddress;		// Local IP Address
	private String direction;			// IN OUT 전용 여부
	private String outPortNumber;		// 연동 Out 포트번호
	private String portDuplexing;		// Port Duplexing 여부
	
	/**
	 * These fields describe one connection and match the sessionName, connectedServer, clientIP
	 * and socket keys of an out socket entry.
	 */
	private String sessionName;			// Session Name
	private String connectedServer;		// Connected Server IP Address
	private String clientIP;			// Client IP Address
	private transient Socket socket;
	
	/*생성자*/
	public SerializableAsynchOnlineSocketServer(ServerSocket ssocket, String portNumber, String svcp, String user,	// ServerSocket, Service Path, User Name
			int readTimeout, int allowedSessionCount, String direction, String outPortNumber, String portDuplexing,	// Read Timeout, 허용 세션수, Out 전용 여부, 연동 Out 포트번호, Port Duplexing 여부
			int connectedSessionCount, String sessionName, String connectedServer, String clientIP, Socket socket) {	// 현재 포트 연결 세션수, Session Name, Connected Server IP Address, Client IP Address, Socket
		this.ssocket = ssocket;
		this.portNumber = portNumber;
		this.servicePath = svcp;
		this.userName = user;
		this.readTimeout = readTimeout;
		this.allowedSessionCount = allowedSessionCount;
		this.direction = direction;
		this.outPortNumber = outPortNumber;
		this.portDuplexing = portDuplexing;
		// A snapshot of the count at construction. Nothing in this class updates it later.
		this.connectedSessionCount = connectedSessionCount;
		// Always starts as a new empty table; the caller's out socket list is not carried over.
		this.outSocketList = new Hashtable();
		// Uses the address the ServerSocket is bound to, not the host address, with "/" removed.
		// ssocket must not be null here.
		this.localIPAddress = this.ssocket.getInetAddress() + "";
		if(this.localIPAddress!=null) {
			this.localIPAddress = this.localIPAddress.replace("/", "");
		}
		
		this.sessionName = sessionName;
		this.connectedServer = connectedServer;
		this.clientIP = clientIP;
		this.socket = socket;
	}
	
	/*Port Number 반환*/
	public String getPortNumber() {
		return this.portNumber;
	}
	
	/*Listener로 사용할 Service Path 반환*/
	public String getServicePath() {
		return this.servicePath;
	}
	
	/*수신 Service를 실행할 User Name 반환*/
	public String getUserName() {
		return this.userName;
	}
	
	/*Socket Read Timeout 반환*/
	public int getReadTimeout() {
		return this.readTimeout;
	}
	
	/*설정 포트로 연결 가능한 세션수 반환*/
	public int getAllowedSessionCount() {
		return this.allowedSessionCount;
	}
	
	/*설정 포트로 연결된 세션수 반환*/
	public int getConnectedSessionCount() {
		return this.connectedSessionCount;
	}
	
	/*IN OUT 전용 여부 반환*/
	public String getDirection() {
		return this.direction;
	}
	
	/*연동 Out 포트번호 반환*/
	public String getOutPortNumber() {
		return this.outPortNumber;
	}
	
	/*Port Duplexing 여부 반환*/
	public String getPortDuplexing() {
		return this.portDuplexing;
	}
	
	/*Out Socket List 반환*/
	public Hashtable getOutSocketList() {
		return this.outSocketList;
	}
	
	/*Local IP Address 반환*/
	public String getLocalIPAddress() {
		return this.localIPAddress;
	}
	
	/*Session Name 반환*/
	public String getSessionName() {
		return this.sessionName;
	}
	
	/*Connected Server IP Address 반환*/
	public String getConnectedServer() {
		return this.connectedServer;
	}
	
	/*Client IP Address 반환*/
	public String getClientIP() {
		return this.clientIP;
	}
	
	/*ServerSocket 객체 반환*/
	public ServerSocket getServerSocket() {
		return this.ssocket;
	}
	
	/*Socket 객체 반환*/
	public Socket getSocket() {
		return this.socket;
	}
	
}
