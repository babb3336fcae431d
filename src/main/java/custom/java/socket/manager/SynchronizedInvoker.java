/*
 * Static helpers that share one lock, because every public method is static synchronized on this
 * class, so a call to any of them waits for a call to any other to finish. ISServiceInvoke runs a
 * named service and marks its output with a "success" flag. The two exist methods and
 * createOnlineReceiveSequence look up a name in the SocketManager registry and register the
 * caller's IData on the first miss. The eight write...Log methods all pass through to writeLog,
 * which writes encoded text to a file and returns "" or an error message.
 */
package custom.java.socket.manager;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceThread;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.io.File;
import java.io.FileOutputStream;

public class SynchronizedInvoker
{
	public static synchronized IData ISServiceInvoke ( String servicePath, IData inputData ) throws Exception
	{
		ServiceThread    sThread  = null;
		IData            outputData = null;
		IDataCursor      icur = null;

		try
		{
			sThread  = Service.doThreadInvoke(NSName.create ( servicePath ), inputData, 0);
			// The service output becomes the result, and "success" = "true" is added only when
			// neither the invoke nor this read threw.
			outputData = sThread.getIData ();
			
			icur    = outputData.getCursor ();
			
			IDataUtil.put (icur, "success",  "true"   );		
		}	
		catch ( Exception e )			
		{
			// If the failure came before any output was obtained, a fresh IData is made so
			// "success" and "errorMsg" still have somewhere to go.
			if ( outputData == null )
				outputData = IDataFactory.create();
		
			icur    = outputData.getCursor ();
			
			IDataUtil.put (icur, "success", "false" );
			IDataUtil.put (icur, "errorMsg", e.toString() );			
		}		
	
		// The cursor is taken in both branches, so it is released here on either path before the
		// output is returned.
		icur.destroy();

		return outputData;
	}

	public static synchronized String existOnlineReconnectingServer( String name, IData inputData )
	{

		SocketManager sManager   = SocketManager.getInstance ();
		IData OnlineReconnectingServer = null;

		String exist 	 = "";

		try{

			// The lookup and the put run under the class lock, so for one name the first caller
			// gets "false" and registers its IData, and each later caller gets "true".
			OnlineReconnectingServer = sManager.getOnlineReconnectingServer ( name );

			if ( OnlineReconnectingServer == null ) {
				exist = "false" ;					
				sManager.putOnlineReconnectingServer ( name, inputData );    
			} else {
				exist = "true";
			}		

		}catch ( Exception e ) {
		} // try-catch ended

		OnlineReconnectingServer = null;

		return exist;
	}
	

	public static synchronized String existOnlineQueuing( String name, IData inputData )
	{

		SocketManager sManager   = SocketManager.getInstance ();
		IData OnlineQueuing      = null;

		String exist 	= "";

		try{

			// Same check-then-register rule as existOnlineReconnectingServer, kept against the
			// queuing registry.
			OnlineQueuing = sManager.getOnlineQueuing ( name );

			if ( OnlineQueuing == null ) {
				exist = "false" ;	
				sManager.putOnlineQueuing ( name, inputData );    
			} else {
				exist = "true";
			}

		}catch ( Exception e ) {
			
		} // try-catch ended

		OnlineQueuing = null;

		return exist;
	}

	public static synchronized String createOnlineReceiveSequence( String name, IData inputData )
	{
		SocketManager sManager   = SocketManager.getInstance ();
		IData OnlineSequenceCreation = null;

		String rcvSeq = "";
		IDataCursor cur = null;
		String curKey = null;
		Object obj    = null;

		try{

			OnlineSequenceCreation = sManager.getOnlineSequenceCreation ( name );

			// On a stored entry, the counter is advanced in place, e.g. "4" becomes "5", and the
			// entry is put back. If there is no "rcvSeq" key, the result stays "".
			if ( OnlineSequenceCreation != null ) {

				cur = OnlineSequenceCreation.getCursor ();

				while ( cur.next () ) {

					curKey = cur.getKey ();
					obj    = cur.getValue ();

					if ( curKey.equals ( "rcvSeq" ) ) {

						rcvSeq = (String)obj;
						rcvSeq = String.valueOf ( Integer.parseInt ( rcvSeq ) + 1 );

						cur.setValue ( rcvSeq );

						sManager.putOnlineSequenceCreation ( name, OnlineSequenceCreation );

						break;
					} 
				} // while ended

			} else {

				// The first call for a name starts at "1". The key is appended to the caller's own
				// IData, and that same object is what gets stored.
				rcvSeq = "1";

				cur    = inputData.getCursor ();
				cur.last ();
				cur.insertAfter ( "rcvSeq", rcvSeq );

				sManager.putOnlineSequenceCreation ( name, inputData );
			}

		}catch ( Exception e ) {
			
		} // try-catch ended

		cur.destroy ();
		OnlineSequenceCreation = null;

		return rcvSeq;
	}


	/**
	 * All the log wrappers share the class lock, so writes to any log file never overlap, even
	 * writes to different files.
	 */
	public static synchronized String writeClientSocketLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}


	public static synchronized String writeServerSocketLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}

	
	public static synchronized String writeClientTraceLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}


	public static synchronized String writeServerTraceLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}

	public static synchronized String writeClientTempHistoryLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}

	public static synchronized String writeSocketDebugLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}

	public static synchronized String writeMailNotiLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}

	public static synchronized String writeOnlineErrorLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		String errorMsg = writeLog ( fileName, strData, appendOverwrite, encoding );
		return errorMsg;
	}
	
	/**
	 * Example: "/logs/a.txt" with "/" as separator splits at index 5 into "/logs/" and "a.txt". A
	 * name with no separator gives index -1, an empty path and the whole name as the file.
	 */
	private static String writeLog ( String fileName, String strData, String appendOverwrite, String encoding ) {
		
    	String errorMsg  = "";
    	
    	byte[] byteData = null;
    	int byteLen	 = 0;
    	int readLen	 = 0;
    	int totalReadLen	 = 0;
    	int remainLen	 = 0;
    	
    	File dir   		 = null;
    	File file  		 = null;
    	FileOutputStream fos = null;    	
    	
    	String separator = System.getProperty ( "file.separator" );

    	int indexSeparator = fileName.lastIndexOf ( separator );

    	// Falls back to '/', so forward-slash paths also split on systems whose separator is '\'.
    	if ( indexSeparator == -1 )
    		indexSeparator = fileName.lastIndexOf ( '/' );

        String strPathName = fileName.substring ( 0, indexSeparator + 1 );
        String strFileName = fileName.substring ( indexSeparator + 1 );
         
        separator  = null;    	
		
    	 try {
    		 
    		 dir 	 = new File ( strPathName );
    		 if ( !dir.exists() ) dir.mkdirs ( );
    		 
    		 file = new File ( fileName );
    		 if ( !file.exists() ) file.createNewFile();
    		 
    		 // Only the exact string "overwrite" truncates. Null or any other value appends.
    		 if ( appendOverwrite != null && appendOverwrite.equals ( "overwrite" ) ) {
    			 fos = new FileOutputStream ( fileName, false );  // 생성 또는 덮어쓰기 
    		 } else {
    			 fos = new FileOutputStream ( fileName, true );  // 이어쓰기 
    		 }
    		 
    		  // An unknown encoding name throws here. It is caught below and returned as the
    		  // message, and nothing is written.
    		  byteData = strData.getBytes ( encoding );

  	    	  byteLen		= byteData.length;
  	    	  
  	    	  // Writes go out in chunks of at most 1024 bytes. For example, 2500 bytes go out as
  	    	  // 1024, 1024 and 452. Empty data writes 0 bytes once, and the loop stops because 0
  	    	  // equals 0.
  	    	  if ( byteLen <=  1024 ) readLen = byteLen;
  	    	  else readLen	= 1024;
  	    	  
  	    	  do {  	    		  
  	    		  fos.write ( byteData, totalReadLen, readLen );
  	    		  totalReadLen  	+= readLen;
  	    		  
  	    		  if ( totalReadLen == byteLen )  break;  	    		  
  	    		  remainLen	 = byteLen - totalReadLen;
  	    		  
  	    		  if ( remainLen <= 1024 ) readLen	= remainLen;
  	    		  else readLen	= 1024;
  	    	  } while ( true );

             fos.flush ( );
    		  
    	 } catch ( Exception e ) {
    		 
    		 // getMessage can be null for some exceptions, so the caller may get null instead of
    		 // "".
    		 errorMsg	= e.getMessage();
    		 
    	 } finally {
    		 
    		 try {
    			 
    			 // The stream is closed on success and on failure. A failing close is ignored.
    			 if ( fos != null ) fos.close();
    			 
    		 } catch ( Exception e ) {}
    	 }
    	 
    	strPathName     = null;
		strFileName	 = null;

		dir 	 = null;
		file = null;
		fos = null;

		return errorMsg;
	}		
	
}
