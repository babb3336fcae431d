/*
 * Sends debug messages to standard output or error, to the Integration Server's pub.flow:debugLog
 * service at level 4, or to a daily socket debug file. The IS variants build a pipeline holding
 * the message, the current service entry and the level, then invoke the service inline or on a
 * separate thread, swallowing any failure. The file variant stamps each line with the time and
 * ends it with the platform's line ending. It hands the append to SynchronizedInvoker.
 */
package custom.java.com.log;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import custom.java.socket.manager.SocketManager;
import custom.java.socket.manager.SynchronizedInvoker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 로깅 관련 유틸
 */
public class DebugLogger {
	
	/**
	 * Console에 로그를 찍는다. null이면 표준 에러로 알린다.
	 * @param msg
	 */	
	public static void printLogAtConsole(Object msg) {
		if(msg == null) {
			System.err.println("Log Message is null!");
		} else {
			System.out.println(msg.toString());
		}
	}
	
	/**
	 * pub.flow:debugLog 서비스로 level 4(Debug) 로그를 찍는다.
	 * @param message
	 */	
	public static void printLogAtIS(String message) {
		try {
			if(message == null) {
				// A null message becomes a single space, so the pipeline always carries a message
				// value.
				message = " ";
			}
			IData inIData = IDataFactory.create();
			IDataCursor inputCursor = inIData.getCursor();
			IDataUtil.put(inputCursor, "message", message);
			// Any exception from here through the invoke lands in the empty catch, so a logging
			// failure never reaches the caller.
			IDataUtil.put(inputCursor, "function", Service.getServiceEntry().toString());
			IDataUtil.put(inputCursor, "level", "4");
			Service.doInvoke("pub.flow", "debugLog", inIData);
			inputCursor.destroy();
		} catch(Exception e) {
		}
	}
	
	/**
	 * pub.flow:debugLog 서비스로 level 4(Debug) 로그를 찍는다.
	 * "synch"가 아니면 별도 Thread에서 호출한다.
	 * @param message
	 * @param invokeType ("synch", "asynch")
	 */	
	public static void printLogAtIS(String message, String invokeType) {
		try {
			if(message == null) {
				message = " ";
			}
			IData inIData = IDataFactory.create();
			IDataCursor inputCursor = inIData.getCursor();
			IDataUtil.put(inputCursor, "message", message);
			IDataUtil.put(inputCursor, "function", Service.getServiceEntry().toString());
			IDataUtil.put(inputCursor, "level", "4");
			// Only the exact string "synch" runs inline; any other value uses doThreadInvoke, and
			// a null invokeType throws here and is swallowed, so nothing is logged.
			if(invokeType.equals("synch")) {
				Service.doInvoke("pub.flow", "debugLog", inIData);
			} else {
				Service.doThreadInvoke("pub.flow", "debugLog", inIData);
			}
			inputCursor.destroy();
		} catch(Exception e) {
		}
	}
	
	/**
	 * debug 목적으로 로그를 file에 기록한다.
	 * @param message
	 */	
	public static void printSocketLogAtFile(String message) { 
		String curDate
		,writeTime
		,OSName
		,fileName
		,filePath
		;
		Calendar cal;
		SimpleDateFormat sdf = null, dformat = null;
		SocketManager sm = SocketManager.getInstance();

		// The path is joined to the file name with no separator added, so a value of "logs/" gives
		// "logs/SocketDebugLog_" plus the yyyyMMdd date plus ".log".
		filePath = sm.getCustomVariableValue("ESB.SOCKET.LOG.PATH");
		sdf = new SimpleDateFormat("yyyyMMdd");
		// The file date and the line timestamp come from one Calendar instant, so a line always
		// lands in the file named for its own date.
		cal = Calendar.getInstance();
		curDate = sdf.format(cal.getTime());
		fileName = filePath + "SocketDebugLog_" + curDate + ".log";
		dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		writeTime = dformat.format(cal.getTime());
		message = "[" + writeTime + "] " + message;
		OSName = System.getProperty("os.name").toLowerCase();
 		if(OSName.startsWith("win")) {
			message = message + "\r\n";
		} else {
			message = message + "\n";
		}

		// The write is handed over in append mode with UTF-8 encoding.
		SynchronizedInvoker.writeSocketDebugLog(fileName, message, "append", "UTF-8");
		sm = null;
		sdf = null;
		cal = null;
		dformat = null;

	}
	
}
