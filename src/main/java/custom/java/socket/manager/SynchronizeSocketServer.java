package custom.java.socket.manager;

import custom.java.com.log.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accept thread that serves one connection at a time: it reads a single serialized object, logs
 * its port number and session name, then closes the connection.
 */
public class SynchronizeSocketServer extends Thread {

	private ServerSocket ssocket = null;	
	private int readTimeout     = 0;        // Socket Timeout
	private SocketManager sManager = null;

	public SynchronizeSocketServer(ServerSocket ssocketIn, int readTimeoutIn) {		

		this.ssocket     = ssocketIn;
		this.readTimeout = readTimeoutIn;
	
		sManager     = SocketManager.getInstance();

		DebugLogger.printLogAtIS ( "SynchronizeSocketServer(Port : " + getPortNumber() + ") Creation !!!" );
	}

	public int getPortNumber () {

		return this.ssocket.getLocalPort();
	}

	public ServerSocket getServerSocket ()
	{
		return this.ssocket;
	}

	////////////////////////////////////////////////////////////////
	//
	// Server Running
	//
	////////////////////////////////////////////////////////////////
	public void run() {

		InputStream  inputStream      = null;
		ObjectInputStream objInputStream = null;
		
		Socket socket                 = null;	

		try {
			
			while ( true ) {

				socket = ssocket.accept();				
				try {
					// The read timeout also covers readObject below. A timeout throws and ends this
					// connection. Zero waits without limit.
					socket.setSoTimeout( this.readTimeout );

					inputStream = socket.getInputStream();
					// Only SerializableAsynchOnlineSocketServer and java.lang classes may be resolved.
					// Any other class name fails with InvalidClassException before an instance is
					// built, which also ends this connection.
					objInputStream = new ObjectInputStream(inputStream) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							String name = desc.getName();
							if ( !name.equals ( SerializableAsynchOnlineSocketServer.class.getName() ) && !name.startsWith ( "java.lang." ) ) {
								throw new InvalidClassException ( name, "Unexpected class in stream" );
							}
							return super.resolveClass(desc);
						}
					};

					SerializableAsynchOnlineSocketServer saoss  = (SerializableAsynchOnlineSocketServer)objInputStream.readObject();

					DebugLogger.printSocketLogAtFile ( "Synchronize Port Number : " + saoss.getPortNumber() );
					DebugLogger.printSocketLogAtFile ( "sessionName : " + saoss.getSessionName() );
	            
					objInputStream.close();
					inputStream.close();				
					socket.close();

					objInputStream = null;
					inputStream = null;				
					socket = null;
				} catch ( Exception ce ) {

					// A bad or slow client ends only its own connection, which is closed here.
					DebugLogger.printSocketLogAtFile ( "SynchronizeSocketServer(Port Number : " + getPortNumber() + ") Client Error : " + ce.toString() );

					socket.close();
					socket = null;
				}
				
			} // while ended

		} catch ( Exception e ) {

			// Reached when accept fails, e.g. when the ServerSocket is closed.
			DebugLogger.printSocketLogAtFile ( "SynchronizeSocketServer(Port Number : " + getPortNumber() + ") Thread Running Error : " + e.toString() );

			sManager = null;
			
		}
		
	} // run() ended	

	public void finalize() {;} // finalize() ended
}
