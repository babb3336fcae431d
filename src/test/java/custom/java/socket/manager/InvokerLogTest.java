/*
 * Checks three helpers against the recording host. SynchronizedInvoker.ISServiceInvoke returns the
 * service output with a success of "true" or "false", plus errorMsg, instead of throwing. The
 * write*Log methods create missing folders, append or overwrite in a given encoding, and return ""
 * or the error message. DebugLogger reaches pub.flow:debugLog naming the calling service, or
 * appends a time-stamped line to the daily socket log.
 */
package custom.java.socket.manager;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import custom.java.com.log.DebugLogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J9 ISServiceInvoke, J11 the write*Log methods and J12 DebugLogger.
 */
public class InvokerLogTest {

	@BeforeClass
	public static void host() throws Exception {
		/* The host sets the log path and records debugLog before DebugLogger runs. */
		Class.forName(Host.class.getName());
	}

	@Test
	public void invokeReturnsTheOutputWithSuccessTrue() throws Exception {
		// The service writes "out" into the pipeline it is given, and the test reads it from the
		// returned output.
		Service.register("test.invoke:shout", pipeline -> IDataUtil.put(pipeline.getCursor(), "out", Host.value(pipeline, "in") + "!"));
		IData output = SynchronizedInvoker.ISServiceInvoke("test.invoke:shout", RegistryTest.data("in", "hi"));
		assertEquals("hi!", Host.value(output, "out"));
		assertEquals("true", Host.value(output, "success"));
	}

	@Test
	public void invokeFailureGivesSuccessFalseAndTheError() throws Exception {
		Service.register("test.invoke:fail", pipeline -> {
			throw new Exception("no such order");
		});
		IData output = SynchronizedInvoker.ISServiceInvoke("test.invoke:fail", IDataFactory.create());
		assertEquals("false", Host.value(output, "success"));
		// errorMsg is the exception's toString: the class name, a colon, then the message.
		assertEquals("java.lang.Exception: no such order", Host.value(output, "errorMsg"));
	}

	@Test
	public void writeLogCreatesTheFolderAppendsAndOverwrites() throws Exception {
		Path file = Host.LOG_DIR.resolve("new/sub/client.log");
		// A "" return means the write succeeded. The two appends leave the text twice, compared as
		// EUC-KR bytes.
		assertEquals("", SynchronizedInvoker.writeClientSocketLog(file.toString(), "\uac00\ub098", "append", "EUC-KR"));
		assertEquals("", SynchronizedInvoker.writeClientSocketLog(file.toString(), "\uac00\ub098", "append", "EUC-KR"));
		assertArrayEquals("\uac00\ub098\uac00\ub098".getBytes("EUC-KR"), Files.readAllBytes(file));
		// The 2500-character overwrite replaces both earlier appends entirely.
		String big = "0123456789".repeat(250);
		assertEquals("", SynchronizedInvoker.writeServerTraceLog(file.toString(), big, "overwrite", "UTF-8"));
		assertEquals(big, new String(Files.readAllBytes(file), "UTF-8"));
	}

	@Test
	public void writeLogReturnsTheErrorMessage() {
		// With an unknown encoding, the returned message is only the encoding name.
		assertEquals("NO-SUCH-ENCODING", SynchronizedInvoker.writeOnlineErrorLog(Host.LOG_DIR.resolve("error.log").toString(), "x", "append", "NO-SUCH-ENCODING"));
	}

	@Test
	public void printLogAtISReachesDebugLogNamingTheService() throws Exception {
		Service.register("test.log:print", pipeline -> {
			DebugLogger.printLogAtIS("plain message");
			DebugLogger.printLogAtIS("synch message", "synch");
			DebugLogger.printLogAtIS("asynch message", "asynch");
		});
		// doInvoke runs DebugLogger inside test.log:print, so each line is logged under that name
		// at level 4.
		Service.doInvoke("test.log", "print", IDataFactory.create());
		assertTrue(Host.DEBUG_LOG.contains("test.log:print|4|plain message"));
		assertTrue(Host.DEBUG_LOG.contains("test.log:print|4|synch message"));
		// The asynch line is written from another thread, so the test waits for it instead of
		// checking at once.
		Host.await("asynch debugLog", () -> Host.DEBUG_LOG.contains("test.log:print|4|asynch message"));
	}

	@Test
	public void printSocketLogAtFileAppendsAStampedLine() throws Exception {
		DebugLogger.printSocketLogAtFile("stamped line");
		// (?s) lets .* span lines, since the file also holds lines from other tests.
		assertTrue(Host.socketLog().matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] stamped line\n.*"));
	}
}
