/*
 * Accept loop on its own thread for one port. Each client address is checked against SocketManager
 * and refused if blocked. Otherwise it gets the read timeout and an optional no-delay setting, is
 * counted, and goes to a fixed thread pool as a ThreadPoolISServiceInvoker. When the loop ends,
 * the pool is shut down, so tasks already submitted still run but no new ones are taken.
 */
package custom.java.socket.manager;

import custom.java.com.log.DebugLogger;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolSocketServer extends Thread 
{
	private ServerSocket ssocket = null;	
	private String servicePath	= null;
	private String userName		= null;
	private int readTimeout     = 0;        // Socket Timeout
	/**
	 * Raised once for each connection handed to the pool. reduceSessionCount is the public way to
	 * lower it. Both changes take this object's lock.
	 */
	private int connectedSessionCount = 0;
	private ExecutorService pool = null;
	private String nagleAlg      = "";

	public ThreadPoolSocketServer(ServerSocket ssocketIn, String svcp, String user, int readTimeoutIn, int poolSize, String nagleAlgIn) {		

		this.ssocket     = ssocketIn;	
		this.servicePath= svcp; 	
		this.userName	= user;	
		this.readTimeout = readTimeoutIn;
		this.connectedSessionCount	= 0;

		// At most poolSize threads run tasks; further connections wait in the pool's queue. A
		// poolSize of zero or less throws here.
		this.pool   = Executors.newFixedThreadPool ( poolSize );

		this.nagleAlg = nagleAlgIn;

		DebugLogger.printLogAtIS ( "ThreadPoolSocketServer(Port : " + getPortNumber() + ") Creation !!!" );
	}	
	
	public int getPortNumber () {
		
		return this.ssocket.getLocalPort();
	}
	
	public String getServicePath () {
		
		return this.servicePath;
	}
	
	public String getUserName () {
		return this.userName;
	}
	
	/**
	 * Counts the threads created so far, which grows up to poolSize as tasks arrive.
	 */
	public int getCreatedPoolCount () {		
		return ((ThreadPoolExecutor)pool).getPoolSize ();
	}
	
	public ServerSocket getServerSocket ( )
	{
		return this.ssocket;
	}
	
	public String checkAccessExcept ( String clientIP )
	{
		SocketManager sm = SocketManager.getInstance ();
		
		String exit = sm.checkAccessExcept ( clientIP );
		
		sm = null;
		
		return exit;
	}
	
	private synchronized void addSessionCount ( ) {
		this.connectedSessionCount++;
	}

	public synchronized void reduceSessionCount ( ) {
		this.connectedSessionCount--;
	}
	
	public int getSessionCount ( ) {
		return this.connectedSessionCount;
	}
	
	public void run() {
		
		Callable<Void> serviceInv = null;
		
		Socket socket = null;	
		String exit = "";
		String ipAddress = "";

		try {
			
			while ( true ) {
				
				socket = ssocket.accept();
				
				ipAddress = socket.getInetAddress() + "";
		  		
		  		if ( ipAddress != null ) {
		  			ipAddress = ipAddress.replace ( "/", "" );
		  		}
		  		
		  		exit = checkAccessExcept ( ipAddress );
		  		
		  		// Only the exact answer "true" blocks. A blocked client is closed before any
		  		// timeout is set or the count changes.
		  		if ( exit.equals ( "true" ) ) {
		  			
		  			socket.close ( );
		  			
		  			continue;
		  		}				
		  		
				try {
					socket.setSoTimeout( this.readTimeout );
					
					// Only the exact value "No" turns on TCP_NODELAY.
					if ( this.nagleAlg.equals ( "No" ) ) socket.setTcpNoDelay ( true );
				} catch ( Exception se ) {
					// A client that is already gone is closed and skipped; the port goes on.
					DebugLogger.printSocketLogAtFile ( "ThreadPoolSocketServer(Port Number : " + getPortNumber() + ") Client Error : " + se.toString() );
					socket.close ( );
					continue;
				}
					
				addSessionCount (  );	
					
				serviceInv = new ThreadPoolISServiceInvoker ( socket, this.servicePath, this.userName, getPortNumber() + "" );

				// The returned Future is not kept. Errors inside the task are logged by
				// ThreadPoolISServiceInvoker.call.
				pool.submit ( serviceInv );
				
				socket = null;
				serviceInv = null;
			} // while ended
			
		} catch ( Exception e ) {
			// Any exception outside the inner try ends the loop, for example accept failing once
			// the ServerSocket is closed.
			DebugLogger.printSocketLogAtFile ( "ThreadPoolSocketServer(Port Number : " + getPortNumber() + ") Thread Running Error : " + e.toString() );
		} finally {
			
			if ( this.pool != null ) {
				pool.shutdown();
			}
		}
	} // run() ended	
	
	public void finalize() {;} // finalize() ended
}
