package custom.java.socket.manager;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import custom.java.com.log.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
* Port별 Event를 수신하는 Class
*/
public class SocketServer extends Thread {

	private ServerSocket ssocket	// ServerSocket 객체
							= null;
	private String servicePath;		// Listener로 사용할 Service Path
	private String userName;		// 서비스를 실행할 User Name
	private String serialProcessing;// 포트별 전문 수신순서 보장 여부 (Yes : 보장, No : 미보장)
	private String nagleAlg;		// Nagle Algorithm 사용 여부
	private int readTimeout;		// Socket Read Timeout
	private int connectedSessionCount;	// 현재 Session Count
	private SocketManager sManager;
	
	/*생성자*/
	public SocketServer(ServerSocket ssocket, String svcp, String user, int readTimeout, String serialProcessing, String nagleAlg) {
		this.ssocket = ssocket;
		this.servicePath = svcp;
		this.userName = user;
		this.serialProcessing = serialProcessing;
		this.readTimeout = readTimeout;
		this.connectedSessionCount = 0;
		this.nagleAlg = nagleAlg;
		// serialProcessing must not be null. sManager is set only for "Yes" and is used only on
		// that path.
		if(this.serialProcessing.equals("Yes")) {
			this.sManager = SocketManager.getInstance();
		}
		DebugLogger.printLogAtIS("SocketServer(Port : " + getPortNumber() + ") Creation !!!");
	}
	
	/*Port Number 반환*/
	public int getPortNumber() {
		return this.ssocket.getLocalPort();
	}
	
	/*Listener로 사용할 Service Path 반환*/
	public String getServicePath() {
		return this.servicePath;
	}
	
	/*수신 Service를 실행할 User Name 반환*/
	public String getUserName() {
		return this.userName;
	}
	
	/*ServerSocket 객체 반환*/
	public ServerSocket getServerSocket() {
		return this.ssocket;
	}
	
	/*허용 IP 여부 확인*/
	public String checkAccessExcept(String clientIP) {
		SocketManager sm = SocketManager.getInstance();
		String exit = sm.checkAccessExcept(clientIP);
		sm = null;
		return exit;
	}
	
	/*해당 Port로 연결되는 세션수를 1 증가*/
	private synchronized void addSessionCount() {
		this.connectedSessionCount++;
	}
	
	/*해당 Port로 연결되는 세션수를 1 감소*/
	public synchronized void reduceSessionCount() {
		this.connectedSessionCount--;
	}
	
	/*해당 Port로 연결되는 세션수를 반환*/
	public int getSessionCount() {
		return this.connectedSessionCount;
	}
	
	/*Thread Running*/
	public void run() {
		ISServiceInvoker serviceInv;
		Thread thread;
		Socket socket;
		String ipAddress;
		String exit;
		try {
			while(true) {
				// The loop ends only when accept throws, e.g. when the ServerSocket is closed.
				// This port has no session limit.
				socket = this.ssocket.accept();
				ipAddress = socket.getInetAddress() + "";
				if(ipAddress!=null) {
					ipAddress = ipAddress.replace("/", "");
				}
				
				/*접속 Open IP 도메인 여부 판별*/
				exit = checkAccessExcept(ipAddress);
				if(exit.equals("true")) {
					socket.close();
					socket = null;
					continue;
				}
				
				try {
					socket.setSoTimeout(this.readTimeout);	// Socket Read Timeout
					
					if(this.nagleAlg.equals("No")) {
						socket.setTcpNoDelay(true);	// Nagle Algorithm 비활성화
					}
				} catch (Exception se) {
					// A client that is already gone is closed and skipped; the port goes on.
					DebugLogger.printSocketLogAtFile("SocketServer(Port Number : "+ this.getPortNumber() + ") Client Error : " + se.toString());
					socket.close();
					socket = null;
					continue;
				}
				
				// Counted after the access check, so rejected peers are never counted.
				addSessionCount();
				
				// With "Yes" the connection is queued in SocketManager under the port number as
				// text instead of starting a thread. Otherwise each connection gets its own
				// invoker thread.
				if(this.serialProcessing.equals("Yes")) {
					// Uses the same keys as the pipeline that ISServiceInvoker builds.
					IData idata = IDataFactory.create();
					IDataCursor icur = idata.getCursor();
					IDataUtil.put(icur, "socket", socket);
					IDataUtil.put(icur, "inputStream", new BufferedInputStream(socket.getInputStream()));            
					IDataUtil.put(icur, "outputStream", new BufferedOutputStream(socket.getOutputStream()));     
					IDataUtil.put(icur, "portNumber", this.getPortNumber() + "");
					this.sManager.offerSerialQueue(this.getPortNumber() + "", idata);
					idata = null;
					icur.destroy();
				}else {
					serviceInv = new ISServiceInvoker(socket, this.servicePath, this.userName, this.getPortNumber() + "");
					thread = new Thread(serviceInv);
					thread.start();
					serviceInv = null;
					thread = null;
				}
				
				socket = null;
			}
		} catch (Exception ex) {
			DebugLogger.printSocketLogAtFile("SocketServer(Port Number : "+ this.getPortNumber() + ") Thread Running Error : " + ex.toString());
			this.sManager = null;
		}
	}
	
	@Override
	public void finalize() {
		
	}
	
}
