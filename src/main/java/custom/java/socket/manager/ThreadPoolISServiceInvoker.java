/*
 * Pool task that serves one accepted connection. call runs invokeISService, which puts the socket,
 * buffered streams over it and the port into an IData, then invokes the configured service as the
 * configured user through a new Session. Failures are logged and the socket is closed. After a
 * successful run the socket stays open and is left to the service.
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
import java.net.Socket;
import java.util.concurrent.Callable;

public class ThreadPoolISServiceInvoker implements Callable<Void> {

	private ThreadPoolSocketServer tpsserver	 = null;
	private Socket socket		 = null;
	private String servicePath 	 = null;
	private String userName 	 = null;
	private String portNumber 	 = null;
	
	/**
	 * ThreadPoolSocketServer builds the task with this form.
	 */
	public ThreadPoolISServiceInvoker (Socket socketIn, String servicePathIn, String userNameIn, String portNumberIn) {	
		
		this.socket     = socketIn;	
		this.servicePath= servicePathIn; 
		this.userName	= userNameIn;
		this.portNumber = portNumberIn;
	}

	/**
	 * userName stays null with this form.
	 */
	public ThreadPoolISServiceInvoker (Socket socketIn, String servicePathIn, String portNumberIn) {	
		
		this.socket     = socketIn;	
		this.servicePath= servicePathIn; 
		this.portNumber = portNumberIn;
	}
	
	/**
	 * servicePath and userName stay null with this form.
	 */
	public ThreadPoolISServiceInvoker (ThreadPoolSocketServer tpsserverIn, Socket socketIn, String portNumberIn ) {	
		tpsserver	   = tpsserverIn;		
		this.socket     = socketIn;	
		this.portNumber = portNumberIn;
	}

	public void invokeISService () throws Exception {				
		
		try {
			
			IData idata  = IDataFactory.create ();
			IDataCursor icur = null;
	
			// IData Setting
			icur = idata.getCursor();  
			
			// The service receives the raw socket plus buffered streams under these keys. The
			// socket is closed here only when the run fails, and buffered output reaches the peer
			// only when flushed.
			IDataUtil.put(icur, "socket", this.socket );		
			IDataUtil.put(icur, "inputStream", new BufferedInputStream(this.socket.getInputStream()) );
			IDataUtil.put(icur, "outputStream", new BufferedOutputStream(this.socket.getOutputStream()) );			
			IDataUtil.put ( icur, "portNumber", this.portNumber );

			Session session = new Session ( this.userName, 0, this.socket.toString() );		
			User user = UserManager.getUser ( this.userName );
			
			// The map goes in as Values wrapping the same IData, so the service reads the keys put
			// above.
			session.invoke (user, NSName.create( this.servicePath) , Values.use(idata));			
						
			icur.destroy();
			
		} catch ( Exception e ) {
			DebugLogger.printSocketLogAtFile ( "ThreadPoolISServiceInvoker invokeISService Error : " + e.toString () );
			this.socket.close ();
		}
  	}

	/**
	 * Every exception from invokeISService, including one thrown by closing the socket, is logged
	 * and dropped, so the Future completes with null.
	 */
	@Override
	public Void call ( ) {
		
		try {
				   invokeISService ();
			   
		} catch (Exception e) {
			DebugLogger.printSocketLogAtFile ( "ThreadPoolISServiceInvoker Thread Running Error : " + e.toString() );
		}
		
		return null;
	}

	public void finalize()
    {
    	;
    }
}
