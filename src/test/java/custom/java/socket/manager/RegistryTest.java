/*
 * Tests SocketManager's process-wide tables directly, along with SynchronizedInvoker's
 * check-and-register and receive-sequence helpers, without sockets. Every name starts with "test."
 * and each test uses its own, because the manager is one instance shared with the other test
 * classes.
 */
package custom.java.socket.manager;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * J8, SocketManager's process-wide registry, and J10, SynchronizedInvoker's check-and-register
 * and receive sequences.
 */
public class RegistryTest {

	/**
	 * This returns a new IData holding a single key and value.
	 */
	static IData data(String key, String value) {
		IData idata = IDataFactory.create();
		IDataCursor cur = idata.getCursor();
		IDataUtil.put(cur, key, value);
		return idata;
	}

	@Test
	public void customVariablesReadEmptyNullOrTheirValue() {
		// A missing variable reads "", one without "variableValue" reads null, and a removed one
		// reads "" again.
		assertEquals("", Host.SM.getCustomVariableValue("test.none"));
		Host.SM.putCustomVariable("test.noValue", data("other", "x"));
		assertNull(Host.SM.getCustomVariableValue("test.noValue"));
		Host.putVariable("test.value", "v");
		assertEquals("v", Host.SM.getCustomVariableValue("test.value"));
		Host.SM.removeCustomVariable("test.value");
		assertEquals("", Host.SM.getCustomVariableValue("test.value"));
	}

	@Test
	public void namedTablesKeepEntriesUntilRemoved() {
		IData info = data("k", "v");
		Host.SM.putOnlineSocketClient("test.client", info);
		// assertSame shows the table returns the very object that was put in.
		assertSame(info, Host.SM.getOnlineSocketClient("test.client"));
		Host.SM.removeOnlineSocketClient("test.client");
		assertNull(Host.SM.getOnlineSocketClient("test.client"));
	}

	@Test
	public void queuesAreFirstInFirstOutAndKeptApartByKind() {
		IData a = data("n", "a");
		IData b = data("n", "b");
		Host.SM.createQueue("test.q");
		// The same name under three kinds of queue gives three separate queues, so the serial one
		// stays empty.
		Host.SM.createSerialQueue("test.q");
		Host.SM.createSocketLogQueue("test.q");
		Host.SM.offerQueue("test.q", a);
		Host.SM.offerQueue("test.q", b);
		Host.SM.offerSocketLogQueue("test.q", b);
		assertNull(Host.SM.pollSerialQueue("test.q"));
		assertSame(b, Host.SM.pollSocketLogQueue("test.q"));
		assertSame(a, Host.SM.pollQueue("test.q"));
		assertSame(b, Host.SM.pollQueue("test.q"));
		// Items leave first in, first out, and an empty queue gives null.
		assertNull(Host.SM.pollQueue("test.q"));
		/* Creating it again drops what the old queue held. */
		Host.SM.offerQueue("test.q", a);
		// Creating it again leaves an empty queue, whose size reads as the string "0".
		Host.SM.createQueue("test.q");
		assertEquals("0", Host.SM.getQueueManager("test.q").getQueueSize());
	}

	@Test(expected = NullPointerException.class)
	public void offerToAQueueNeverCreatedFails() {
		Host.SM.offerQueue("test.never", data("n", "a"));
	}

	@Test
	public void connectCountsAddReduceAndDropAtOne() {
		Host.SM.addOnlineConnectCount("test.count");
		Host.SM.addOnlineConnectCount("test.count");
		assertEquals("2", Host.SM.getOnlineConnectCount("test.count"));
		Host.SM.reduceOnlineConnectCount("test.count");
		Host.SM.reduceOnlineConnectCount("test.count");
		assertEquals("0", Host.SM.getOnlineConnectCount("test.count"));
		// A count can go below zero: 0 reduced once gives "-1".
		Host.SM.reduceOnlineConnectCount("test.count");
		assertEquals("-1", Host.SM.getOnlineConnectCount("test.count"));
	}

	@Test
	public void existFlagsAreTrueOrFalseStrings() {
		// Existence is answered with the strings "true" or "false".
		assertEquals("false", Host.SM.existDataQueueKey("test.key"));
		Host.SM.putDataQueueKey("test.key", data("k", "v"));
		assertEquals("true", Host.SM.existDataQueueKey("test.key"));
		assertEquals("false", Host.SM.existOnlineReceiveSequence("test.seq"));
		Host.SM.putOnlineReceiveSequence("test.seq", data("k", "v"));
		assertEquals("true", Host.SM.existOnlineReceiveSequence("test.seq"));
	}

	@Test
	public void portNamesGoBothWays() {
		// "PORT_" is prefixed to the number: 5000 maps to "PORT_5000" and back.
		assertEquals("PORT_5000", Host.SM.getPortName(5000));
		assertEquals(5000, Host.SM.getPortNumber("PORT_5000"));
	}

	@Test
	public void checkAndRegisterAnswersFalseFirstThenTrue() {
		IData info = data("k", "v");
		// The first call registers the info and answers "false"; the second finds it and answers
		// "true".
		assertEquals("false", SynchronizedInvoker.existOnlineReconnectingServer("test.server", info));
		assertEquals("true", SynchronizedInvoker.existOnlineReconnectingServer("test.server", info));
		assertSame(info, Host.SM.getOnlineReconnectingServer("test.server"));
		assertEquals("false", SynchronizedInvoker.existOnlineQueuing("test.queuing", info));
		assertEquals("true", SynchronizedInvoker.existOnlineQueuing("test.queuing", info));
		assertEquals("true", Host.SM.existOnlineQueuing("test.queuing"));
	}

	@Test
	public void receiveSequencesCountPerName() {
		// Each name has its own counter starting at 1: test.a goes 1, 2, 3 and test.b starts again
		// at 1.
		assertEquals("1", SynchronizedInvoker.createOnlineReceiveSequence("test.a", data("k", "v")));
		assertEquals("2", SynchronizedInvoker.createOnlineReceiveSequence("test.a", data("k", "v")));
		assertEquals("3", SynchronizedInvoker.createOnlineReceiveSequence("test.a", data("k", "v")));
		assertEquals("1", SynchronizedInvoker.createOnlineReceiveSequence("test.b", data("k", "v")));
		// The stored entry holds the last info given for test.a, with rcvSeq "3" added.
		IData stored = Host.SM.getOnlineSequenceCreation("test.a");
		assertEquals("v", Host.value(stored, "k"));
		assertEquals("3", Host.value(stored, "rcvSeq"));
	}
}
