package custom.java.socket.manager;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import custom.java.com.log.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Socket 송신용 Asynchronous Online Port Number Class
*/
public class AsynchOnlineSocketServer extends Thread {
	
	private ServerSocket ssocket		// ServerSocket 객체
							= null;
	private String servicePath;			// Listener로 사용할 Service Path
	private String userName;			// 수신 Service를 실행할 User Name
	private int readTimeout;			// Socket Read Timeout
	private int allowedSessionCount;	// 설정 포트로 연결 가능한 세션수
	private int connectedSessionCount;	// 현재 설정 포트로 연결된 세션수
	private Hashtable outSocketList;	// Out Socket List
	private String localIPAddress;		// Local IP Address
	private String direction;			// Out 전용 여부
	private String outPortNumber;		// 연동 Out 포트번호
	private String portDuplexing;		// Port Duplexing 여부
	private String nagleAlg;			// Nagle Algorithm 사용 여부
	
	/*생성자*/
	public AsynchOnlineSocketServer(
			ServerSocket ssocket, String svcp, String user,	// ServerSocket, Service Path, User Name
			int readTimeout, int allowedSessionCount, 									// Read Timeout, 허용 세션수
			String direction, String outPortNumber, String portDuplexing, String nagleAlg) {			// Out 전용 여부, 연동 Out 포트번호, Port Duplexing 여부
		this.ssocket = ssocket;
		this.servicePath = svcp;
		this.userName = user;
		this.readTimeout = readTimeout;
		this.allowedSessionCount = allowedSessionCount;
		this.direction = direction;
		this.outPortNumber = outPortNumber;
		this.portDuplexing = portDuplexing;
		this.connectedSessionCount = 0;
		this.outSocketList = new Hashtable();
		this.localIPAddress = getLocalIPAddress();
		this.nagleAlg = nagleAlg;
		DebugLogger.printLogAtIS("AsynchOnlineSocketServer(Port : " + getPortNumber() + ") Creation !!!");
	}
	
	/*Local IP Address 반환*/
	public String getLocalIPAddress() {
		// Stays "" when the local host name cannot be resolved.
		String IP = "";
		try {
			IP = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {
			
		}
		return IP;
	}
	
	/*Port Number 반환*/
	public int getPortNumber() {
		return ssocket.getLocalPort();
	}
	
	/*Listener로 사용할 Service Path 반환*/
	public String getServicePath() {
		return servicePath;
	}
	
	/*수신 Service를 실행할 User Name 반환*/
	public String getUserName() {
		return userName;
	}
	
	/*ServerSocket 객체 반환*/
	public ServerSocket getServerSocket() {
		return ssocket;
	}
	
	/*ServerSocket 재설정*/
	public void setServerSocket(ServerSocket ssocket) {
		this.ssocket = ssocket;
	}
	
	/*ServerSocket Close*/
	public void closeServerSocket() {
		try {
			this.ssocket.close();
		} catch (Exception ex) {
			
		}
	}
	
	/*Out Socket List 반환*/
	public Hashtable getOutSocketList() {
		return outSocketList;
	}
	
	/*Out Socket List 추가*/
	public void putOutSocket(String name, IData socketInfo) {
		outSocketList.put(name, socketInfo);
	}
	
	/*Out Socket List 반환*/
	public IData getOutSocket(String name) {
		IData outSocket = (IData) outSocketList.get(name);
		return outSocket;
	}
	
	/*현재 설정 포트로 연결된 세션수 계산*/
	public synchronized String calculateSessionCount(String addReduce) {
		String portListening = "";
		
		if(addReduce.equals("add")) {	// 세션 추가
			if(connectedSessionCount < allowedSessionCount) {
				connectedSessionCount++;
			}
			if(connectedSessionCount==allowedSessionCount) {
				portListening = "false";	// 연결 최대 세션수가 되어 Port Listening 중지하여야 함.
			}else if(connectedSessionCount>allowedSessionCount) {
				portListening = "exceed";	// 최대 세션수를 초과하여 연결 시도함. 연결 불필요
			}
		}else {							// 세션 제거
			// On "reduce", "true" comes back only for the step from the limit to one below it,
			// e.g. limit 3 with count 3 going to 2. Further drops return "".
			connectedSessionCount--;
			if(connectedSessionCount==(allowedSessionCount - 1)) {
				portListening = "true";		// 세션이 줄어들어 Port Listening 하여야 함.
			}
		}
		
		return portListening;
	}
	
	/*Out Socket List 제거*/
	public void removeOutSocket(String name) {
		IData outSocket = null;
		IDataCursor cur = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		Socket socket = null;
		ServerSocket ssocket = null;
		Thread thread = null;
		// Closes the input stream, the output stream and then the socket. The first close that
		// fails skips the rest, but the entry is still removed and the count still reduced.
		try {
			outSocket = (IData) outSocketList.get(name);
			if(outSocket!=null) {
				cur = outSocket.getCursor();
				inputStream = (InputStream) IDataUtil.get(cur, "inputStream");
				outputStream = (OutputStream) IDataUtil.get(cur, "outputStream");
				socket = (Socket) IDataUtil.get(cur, "socket");
				if(inputStream!=null) {
					inputStream.close();
				}
				if(outputStream!=null) {
					outputStream.close();
				}
				if(socket!=null) {
					socket.close();
				}
			}
		} catch(Exception ex) {
			
		}
		outSocketList.remove(name);
		String portListening = calculateSessionCount("reduce");
		if(portListening.equals("true")) {		// Port Listening 재시작
			try {
				// Listening stopped when the limit was reached, so a new ServerSocket is bound on
				// the same port. run() then starts again on a new thread that shares this object's
				// fields.
				ssocket = new ServerSocket(getPortNumber());
				setServerSocket(ssocket);
				thread = new Thread(this);
				thread.start();
				ssocket = null;
				AsynchOnlineISServiceInvoker serviceInv = new AsynchOnlineISServiceInvoker(socket, userName);
				serviceInv.sendMailOnlineConnection(getPortNumber(), allowedSessionCount, "open");
				serviceInv = null;
			} catch(Exception ex) {
				
			}
		}
		if(cur!=null) {
			cur.destroy();
		}
		outSocket = null;
		inputStream = null;
		outputStream = null;
		socket = null;
	}
	
	/*Out Socket List 제거 (Close 주체 기록)*/
	public void removeOutSocket(String name, String closingSide) {
		IData outSocket = null;
		IDataCursor cur = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		Socket socket = null;
		ServerSocket ssocket = null;
		Thread thread = null;
		AsynchOnlineISServiceInvoker serviceInv = null;
		
		try {
			outSocket = (IData) outSocketList.get(name);
			if(outSocket!=null) {
				cur = outSocket.getCursor();
				inputStream = (InputStream) IDataUtil.get(cur, "inputStream");
				outputStream = (OutputStream) IDataUtil.get(cur, "outputStream");
				socket = (Socket) IDataUtil.get(cur, "socket");
				if(inputStream!=null) {
					inputStream.close();
				}
				if(outputStream!=null) {
					outputStream.close();
				}
				if(socket!=null) {
					socket.close();
				}
			}
		} catch(Exception ex) {
			
		}
		outSocketList.remove(name);
		String portListening = calculateSessionCount("reduce");
		if(portListening.equals("true")) {		// Port Listening 재시작
			try {
				ssocket = new ServerSocket(getPortNumber());
				setServerSocket(ssocket);
				thread = new Thread(this);
				thread.start();
				ssocket = null;
				serviceInv = new AsynchOnlineISServiceInvoker(socket, userName);
				serviceInv.sendMailOnlineConnection(getPortNumber(), allowedSessionCount, "open");
				serviceInv = null;
			} catch(Exception ex) {

			}
		}
		// Unlike the one-argument overload, this writes a Close log naming the closing side. It
		// does so even when no entry existed under this name.
		serviceInv = new AsynchOnlineISServiceInvoker(socket, userName);
		serviceInv.saveConnectionLog(getPortNumber(), "Close", closingSide);
		serviceInv = null;
		if(cur!=null) {
			cur.destroy();
		}
		outSocket = null;
		inputStream = null;
		outputStream = null;
		socket = null;
	}
	
	/*Out Socket Using 여부 갱신*/
	public void updateOutSocketUsing(String name, String using) {
		// name must already be a key in the map. The entry is stored back under the same key.
		IData outSocket = getOutSocket(name);
		IDataCursor socketCur = outSocket.getCursor();
		socketCur.insertAfter("using", using);
		putOutSocket(name, outSocket);
		socketCur.destroy();
		outSocket = null;
	}
	
	/*Out Socket List 모두 제거*/
	public void allCloseOutSocket() {
		IData idata = null;
		IDataCursor cur = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		Socket socket = null;
		Enumeration hashList = null;
		// Loops over a size snapshot. Entries stay in the map and the session count is not
		// changed.
		int hashSize = outSocketList.size();
		AsynchOnlineISServiceInvoker serviceInv = null;
		
		if(hashSize > 0) {
			hashList = outSocketList.elements();
			for(int i = 0; i < hashSize; i++) {
				idata = (IData) hashList.nextElement();
				cur = idata.getCursor();
				inputStream = (InputStream) IDataUtil.get(cur, "inputStream");
				outputStream = (OutputStream) IDataUtil.get(cur, "outputStream");
				socket = (Socket) IDataUtil.get(cur, "socket");
				try {
					if(inputStream!=null) {
						inputStream.close();
					}
					if(outputStream!=null) {
						outputStream.close();
					}
					if(socket!=null) {
						socket.close();
					}
				} catch(Exception ex) {
					
				}
				
				serviceInv = new AsynchOnlineISServiceInvoker(socket, userName);
				// Every closed entry is logged with "Server" as the closing side.
				serviceInv.saveConnectionLog(getPortNumber(), "Close", "Server");
				serviceInv = null;
				
				cur.destroy();
				idata = null;
				inputStream = null;
				outputStream = null;
				socket = null;
			}
			hashList = null;
		}
	}
	
	/*허용 IP 여부 확인*/
	public String checkAccessExcept(String clientIP) {
		SocketManager sm = SocketManager.getInstance();
		String exit = sm.checkAccessExcept(clientIP);
		sm = null;
		return exit;
	}
	
	/*해당 Port로 연결되는 세션수를 1 증가*/
	public synchronized String[] addSessionCount() {
		SimpleDateFormat sdf = null;
		Date date = null;
		String[] sessionInfo = new String[2];
		String sessionName = "";
		String portListening = calculateSessionCount("add");
		
		if(portListening.equals("exceed")) {	// 최대 세션수를 초과한 경우 세션 연결 불필요
			sessionName = "";
		}else {
			sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// Example: port 7001 gives "7001_" plus 17 digits of date and time down to the
			// millisecond. This string is the key in the out socket map, so a name still in it
			// is made again once the clock has moved on.
			do {
				date = new Date();
				sessionName = getPortNumber() + "_" + sdf.format(date);
			} while(outSocketList.containsKey(sessionName));
		}
		
		sessionInfo[0] = sessionName;
		sessionInfo[1] = portListening;
		sdf = null;
		date = null;
		return sessionInfo;
	}
	
	/*해당 Port로 연결되는 세션수를 input으로 설정*/
	public void setSessionCount(int connectedSessionCount) {
		this.connectedSessionCount = connectedSessionCount;
	}
	
	/*해당 Port로 연결되는 세션수 반환*/
	public int getSessionCount() {
		return connectedSessionCount;
	}
	
	
	/*Thread Running*/
	public void run() {
		AsynchOnlineISServiceInvoker serviceInv;
		Thread thread;
		Socket socket;
		IData socketIData;
		IDataCursor socketCur;
		String ipAddress;
		String exit;
		String[] sessionInfo;
		DebugLogger.printSocketLogAtFile("AsynchOnlineSocketServer(Port Number : "+ getPortNumber() + ") Thread Running Start !!!");
		try {
			while(true) {
				socket = ssocket.accept();
				ipAddress = socket.getInetAddress() + "";
				if(ipAddress!=null) {
					ipAddress = ipAddress.replace("/", "");
				}
				DebugLogger.printSocketLogAtFile("Client IP : " + ipAddress);
				/*접속 Open IP 도메인 여부 판별*/
				exit = checkAccessExcept(ipAddress);
				// "true" rejects the peer. It is closed before counting, so the session count is
				// unaffected.
				if(exit.equals("true")) {
					socket.close();
					socket = null;
					continue;
				}
				
				/*해당 Port로 연결되는 세션수 1 증가*/
				sessionInfo = addSessionCount();
				DebugLogger.printSocketLogAtFile("Session Name : " + sessionInfo[0]);
				DebugLogger.printSocketLogAtFile("Port Listening \uc5ec\ubd80 : " + sessionInfo[1]);
				// "false": this connection fills the last slot. Listening stops before its service
				// starts, so a session that ends at once can bind the port again.
				if(sessionInfo[1].equals("false")) {
					ssocket.close();
				}
				
				serviceInv = null;
				// An empty name means the count was already above the limit. The listening socket
				// is closed as well and this thread ends.
				if(sessionInfo[0].equals("")) {	// 허용된 세션 갯수 초과
					serviceInv = new AsynchOnlineISServiceInvoker(socket, userName);
					serviceInv.sendMailOnlineConnection(getPortNumber(), allowedSessionCount, "exceed");
					serviceInv = null;
					DebugLogger.printSocketLogAtFile("Client\uc5d0\uc11c \ud5c8\uc6a9\ub41c \uc5f0\uacb0 \uac2f\uc218\ub97c \ucd08\uacfc\ud574\uc11c \uc5f0\uacb0 \uc2dc\ub3c4\ub97c \ud558\uc5ec Client Socket Close.");
					ssocket.close();	// 설정 포트로 들어온 Client 연결은 차단하고
					socket.close();
					socket = null;
					break;			// Running Thread 중지
				}
				
				try {
					if(direction.equals("OUT")) {	// 송신전용 포트
						// Send-only ports use a 10 ms read timeout; other ports use the configured
						// one.
						socket.setSoTimeout(10);
					}else {
						socket.setSoTimeout(readTimeout);	// Socket Read Timeout
					}
				
					if(nagleAlg.equals("No")) {
						socket.setTcpNoDelay(true);	// Nagle Algorithm 비활성화
					}
				
					// removeOutSocket and allCloseOutSocket read the socket and stream keys set here.
					// The streams are buffered wrappers over the socket's own.
					socketIData = IDataFactory.create();
					socketCur = socketIData.getCursor();
					socketCur.insertAfter("sessionName", sessionInfo[0]);	// Session Name
					socketCur.insertAfter("using", "false");				// Using 여부
					socketCur.insertAfter("connectedServer", localIPAddress);	// Connected Server IP Address
					socketCur.insertAfter("clientIP", ipAddress);			// Client IP Address
					socketCur.insertAfter("socket", socket);
					socketCur.insertAfter("inputStream", new BufferedInputStream(socket.getInputStream()));            
					socketCur.insertAfter("outputStream", new BufferedOutputStream(socket.getOutputStream()));
				} catch(Exception se) {
					// A client that is already gone is closed and its slot freed, and the port goes on
					// listening, or listens again when this was the last slot.
					DebugLogger.printSocketLogAtFile("AsynchOnlineSocketServer(Port Number : "+ getPortNumber() + ") Client Error : " + se.toString());
					socket.close();
					removeOutSocket(sessionInfo[0]);
					if(sessionInfo[1].equals("false")) {
						break;
					}
					continue;
				}
				putOutSocket(sessionInfo[0], socketIData);
				socketCur.destroy();
				socketIData = null;
				
				SocketManager sManager = SocketManager.getInstance();
				// Registers this server under its port on every accepted connection, not just the
				// first.
				sManager.putAsynchOnlineSocketServerThread(getPortNumber(), this);
				sManager = null;
				
				thread = null;
				
				if(direction.equals("OUT")) {	// 송신전용. 서비스 실행
					serviceInv = new AsynchOnlineISServiceInvoker(socket, "JSocketAdapter.COMMON.CONNECT:listenOnlineClientClose", 
							userName, getPortNumber()+"", sessionInfo[0]);
					thread = new Thread(serviceInv);
					thread.start();
					DebugLogger.printSocketLogAtFile("\uc1a1\uc2e0\uc804\uc6a9 Port\uc5d0 \uc811\uc18d\ud558\uc5ec JSocketAdapter.COMMON.CONNECT:listenOnlineClientClose Service Invoke.");
				}else {
					serviceInv = new AsynchOnlineISServiceInvoker(socket, servicePath, 
							userName, getPortNumber()+"", sessionInfo[0], outPortNumber);
					thread = new Thread(serviceInv);
					thread.start();
					DebugLogger.printSocketLogAtFile("Listener Service Invoke : " + servicePath);
				}
				// Runs on this thread right after the invoker thread starts, so it may overlap
				// with the service.
				serviceInv.shareAsynchOnlineClientSessionCount(getPortNumber());
				serviceInv.saveConnectionLog(getPortNumber(), "Connect", "NA");
				serviceInv = null;
				thread = null;
				
				// "false" means this connection filled the last slot. The connection stays open,
				// but listening stops and this thread ends until a removal brings the count below
				// the limit.
				if(sessionInfo[1].equals("false")) {	// 연결 최대 세션수가 되어 Port Listening 중지
					serviceInv = new AsynchOnlineISServiceInvoker(socket, userName);
					serviceInv.sendMailOnlineConnection(getPortNumber(), allowedSessionCount, "close");
					serviceInv = null;
					DebugLogger.printSocketLogAtFile("Client\uc5d0\uc11c \ud5c8\uc6a9\ub41c \uc5f0\uacb0 \uac2f\uc218\uc640 \ub3d9\uc77c\ud55c \uac2f\uc218\ub85c \uc5f0\uacb0\ud574\uc11c Port Listening Shutdown.");
					socket = null;
					break;					// Running Thread 중지
				}
				
				socket = null;
			}
		} catch (Exception ex) {
			DebugLogger.printSocketLogAtFile("AsynchOnlineSocketServer(Port Number : "+ getPortNumber() + ") Thread Running Error : " + ex.toString());
		}
	}
	
	@Override
	public void finalize() {
		
	}
	
}
