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
import java.net.Socket;

/**
* Client 접속시 설정한 서비스를 실행하는 Class
*/
public class ISServiceInvoker extends Thread {
	private SocketServer sserver;	// ISServiceInvoker를 호출한 SocketServer 객체
	private Socket socket = null;
	private String servicePath = null;
	private String userName = null;
	private String portNumber;		// Listener Session 포트번호
	
	/*생성자*/
	public ISServiceInvoker(Socket socket, String servicePath, String userName, String portNumber) {
		this.socket = socket;
		this.servicePath = servicePath;
		this.userName = userName;
		this.portNumber = portNumber;
	}
	
	/*생성자*/
	public ISServiceInvoker(Socket socket, String servicePath, String portNumber) {
		this.socket = socket;
		this.servicePath = servicePath;
		this.portNumber = portNumber;
	}
	
	/*생성자*/
	public ISServiceInvoker(SocketServer sserver, Socket socket, String portNumber) {
		this.sserver = sserver;
		this.socket = socket;
		this.portNumber = portNumber;
	}
	
	/**
	 * Runs servicePath as userName with socket, inputStream, outputStream and portNumber in its
	 * pipeline. Errors are logged here and not rethrown, and the socket is then closed.
	 */
	public void invokeISService() throws Exception {
		try {
			Session session;	// Invoke 서비스 Session
			User user;			// Invoke 서비스 User
			
			IData idata = IDataFactory.create();	// invoke할 서비스에 전달할 파라미터
			IDataCursor icur = idata.getCursor();

			IDataUtil.put(icur, "socket", this.socket);
			IDataUtil.put(icur, "inputStream", new BufferedInputStream(this.socket.getInputStream()));            
			IDataUtil.put(icur, "outputStream", new BufferedOutputStream(this.socket.getOutputStream()));     
			IDataUtil.put(icur, "portNumber", this.portNumber);
			
			// The socket's text form serves as the session id.
			session = new Session(this.userName, 0L, this.socket.toString());
			user = UserManager.getUser(this.userName);
			
			session.invoke(user, NSName.create(this.servicePath), Values.use(idata));
			
			icur.destroy();
		} catch(Exception ex) {
			DebugLogger.printSocketLogAtFile("ISServiceInvoker invokeISService Error : " + ex.toString());
			this.socket.close();
		}
	}
	
	public void run() {
		try {
			invokeISService();
		} catch (Exception ex) {
			DebugLogger.printSocketLogAtFile("ISServiceInvoker Thread Running Error : " + ex.toString());
		}
	}
	
	@Override
	public void finalize() {
		
	}
	
}
