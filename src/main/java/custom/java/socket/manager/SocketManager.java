/*
 * Keeps process-wide registries for socket servers, clients, queues and named configuration
 * records. All of them are static Hashtables reached through one eagerly created instance. Running
 * server objects share one table keyed "PORT_" plus the port number. The run methods bind a
 * ServerSocket, start the server on a new Thread and register it there, and downServerSocket
 * closes the socket and unregisters it. Queues live in three separate tables under
 * "QUEUE_"-prefixed names, and most other tables are put, get and remove stores of IData, with
 * flags and counts held as strings.
 */
package custom.java.socket.manager;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import custom.java.com.log.DebugLogger;

import java.net.ServerSocket;
import java.util.Hashtable;

public class SocketManager 
{
	/**
	 * Keyed by a caller-chosen server name and holding that server's settings as IData. It is
	 * separate from socketRunningServerList, which holds the running server objects themselves.
	 */
	private static Hashtable socketServerList        = null;
	/**
	 * Keyed by getPortName(port), for example "PORT_9000". Values are SocketServer,
	 * ThreadPoolSocketServer, AsynchOnlineSocketServer or SynchronizeSocketServer objects, and
	 * each lookup below casts to the type it expects. A lookup must therefore ask for the type
	 * that was registered on that port, or the cast throws ClassCastException.
	 */
	private static Hashtable socketRunningServerList = null; 
	private static Hashtable socketClientList        = null; 
	
	/**
	 * Maps "QUEUE_"-prefixed names to QueueManager objects. serialSocketQueueList and
	 * socketLogQueueList use the same naming but are separate tables, so one base name can exist
	 * in all three without clashing.
	 */
	private static Hashtable onlineSocketQueueList    = null; 
	private static Hashtable onlineSocketClientList   = null; 
	private static Hashtable onlineRequestHeaderList  = null; 
	private static Hashtable onlineResponseDataList   = null; 
	private static Hashtable onlineRunningServerList  = null; 
	private static Hashtable onlineSendStatusList     = null; 
	private static Hashtable onlineReconnectingServerList = null;
	private static Hashtable onlineReceiveSequenceList  = null;
	private static Hashtable onlineSequenceCreationList = null;
	private static Hashtable onlineQueuingList        = null;
	private static Hashtable onlineSocketServerList   = null;
	/**
	 * Values here are decimal count strings rather than IData. An absent key reads as "0" through
	 * getOnlineConnectCount.
	 */
	private static Hashtable onlineConnectCountList   = null;
	private static Hashtable onlineServerListenerList = null;
	private static Hashtable onlineClientListenerList = null;
	private static Hashtable onlineHealthCheckList    = null;
	
	private static Hashtable businessNameList         = null;
	private static Hashtable businessInterfaceList    = null;
	private static Hashtable businessDocSchemaDefList = null;
	private static Hashtable clientIPList             = null;
	
	private static Hashtable customVariableList       = null;
	private static Hashtable docInterfaceIDList       = null;
	private static Hashtable docSchemaDefList         = null;
	private static Hashtable dataQueueKeyList         = null;
	private static Hashtable serialSocketQueueList    = null;
	private static Hashtable socketLogQueueList       = null;
	private static Hashtable realtimeRequestHeaderList= null;
	
	private static Hashtable queueSendInfoList        = null;
	private static Hashtable threadIDInfoList         = null;
	private static Hashtable docIDExtractInfoList     = null;
	
	/**
	 * Starts as an empty string and changes only through setCcsid.
	 */
	private static String hcCcsid                     = "";
	
	/**
	 * A string flag that the constructor sets to "false". setSocketOperationSwitching replaces it
	 * with whatever string it is given.
	 */
	private static String socketOperationSwitching    = null;
	
    /**
     * Prefix for every key in socketRunningServerList. It is public and not final, so a change
     * affects all later key building and getPortNumber parsing, and entries stored under the old
     * prefix are no longer found.
     */
    public static String PORT_PREFIX = "PORT_";
	
	/**
	 * Created during class initialisation, so the private constructor runs once per class loader
	 * and every table is assigned before getInstance can return. Hashtable rejects null keys and
	 * null values, so every put below needs a non-null name and a non-null record.
	 */
	private static final SocketManager _instance = new SocketManager();
    
    public static final SocketManager getInstance() 
    {
    	return _instance;
    }
    
    /**
     * Because the fields are static, this constructor is the one place they receive their tables.
     * A new table must be declared above and assigned here, or its accessors return null.
     */
    private SocketManager()
    {
    	socketServerList        = new Hashtable();
    	socketRunningServerList = new Hashtable();
    	socketClientList        = new Hashtable();
    	
    	onlineSocketQueueList   = new Hashtable();
    	onlineSocketClientList  = new Hashtable();
    	onlineRequestHeaderList = new Hashtable();
    	onlineResponseDataList  = new Hashtable();
    	onlineRunningServerList = new Hashtable();
    	onlineSendStatusList    = new Hashtable();
    	onlineReconnectingServerList = new Hashtable();
    	onlineReceiveSequenceList = new Hashtable();
    	onlineSequenceCreationList = new Hashtable();
    	onlineQueuingList       = new Hashtable();
    	onlineSocketServerList  = new Hashtable();
    	onlineConnectCountList  = new Hashtable();
    	onlineServerListenerList = new Hashtable();
    	onlineClientListenerList = new Hashtable();
    	onlineHealthCheckList    = new Hashtable();
    	
    	businessNameList         = new Hashtable();
    	businessInterfaceList    = new Hashtable();
    	businessDocSchemaDefList = new Hashtable();
    	clientIPList             = new Hashtable();
    	
    	customVariableList       = new Hashtable();
    	docInterfaceIDList       = new Hashtable();
    	docSchemaDefList         = new Hashtable();
    	dataQueueKeyList         = new Hashtable();
    	serialSocketQueueList    = new Hashtable();
    	socketLogQueueList       = new Hashtable();
    	realtimeRequestHeaderList= new Hashtable();
    	
    	queueSendInfoList        = new Hashtable();
    	threadIDInfoList         = new Hashtable();
    	docIDExtractInfoList      = new Hashtable();
       
        socketOperationSwitching = "false";
    }
    
    /**
     * These accessors return the live shared table, not a copy. Any change a caller makes through
     * the returned reference alters the registry every other caller sees.
     */
    public Hashtable getSocketServerList()
    {
    	return socketServerList;	
    }
    
    public Hashtable getSocketRunningServerList()
    {
    	return socketRunningServerList;	
    }
    
    public Hashtable getSocketClientList()
    {
    	return socketClientList;	
    }
    
    public Hashtable getOnlineSocketQueueList()
    {
    	return onlineSocketQueueList;	
    }
    
    public Hashtable getOnlineSocketClientList()
    {
    	return onlineSocketClientList;	
    }
    
    public Hashtable getOnlineRequestHeaderList()
    {
    	return onlineRequestHeaderList;	
    }
    
    public Hashtable getOnlineResponseDataList()
    {
    	return onlineResponseDataList;	
    }
    
    public Hashtable getOnlineRunningServerList()
    {
    	return onlineRunningServerList;	
    }
    
    public Hashtable getOnlineSendStatusList()
    {
    	return onlineSendStatusList;	
    }
    
    public Hashtable getOnlineReconnectingServerList()
    {
    	return onlineReconnectingServerList;	
    }
    
    public Hashtable getOnlineReceiveSequenceList()
    {
    	return onlineReceiveSequenceList;	
    }
    
    public Hashtable getOnlineSequenceCreationList()
    {
    	return onlineSequenceCreationList;	
    }
    
    public Hashtable getOnlineQueuingList()
    {
    	return onlineQueuingList;	
    }
    
    public Hashtable getOnlineSocketServerList()
    {
    	return onlineSocketServerList;	
    }
    
    public Hashtable getOnlineConnectCountList()
    {
    	return onlineConnectCountList;	
    }
    
    public Hashtable getOnlineServerListenerList()
    {
    	return onlineServerListenerList;	
    }
    
    public Hashtable getOnlineClientListenerList()
    {
    	return onlineClientListenerList;	
    }
    
    public Hashtable getOnlineHealthCheckList()
    {
    	return onlineHealthCheckList;	
    }
    
    public Hashtable getBusinessNameList()
    {
    	return businessNameList;	
    }
    
    public Hashtable getBusinessInterfaceList()
    {
    	return businessInterfaceList;	
    }
    
    public Hashtable getBusinessDocSchemaDefList()
    {
    	return businessDocSchemaDefList;	
    }
    
    public Hashtable getCustomVariableList()
    {
    	return customVariableList;	
    }
    
    public Hashtable getDocInterfaceIDList()
    {
    	return docInterfaceIDList;	
    }
    
    public Hashtable getDocSchemaDefList()
    {
    	return docSchemaDefList;	
    }
    
    public Hashtable getDataQueueKeyList()
    {
    	return dataQueueKeyList;	
    }
    
    public Hashtable getSerialSocketQueueList()
    {
    	return serialSocketQueueList;	
    }
    
    public Hashtable getSocketLogQueueList()
    {
    	return socketLogQueueList;	
    }
    
    public Hashtable getRealtimeRequestHeaderList()
    {
    	return realtimeRequestHeaderList;	
    }
    
    public Hashtable getQueueSendInfoList()
    {
    	return queueSendInfoList;	
    }
    
    public Hashtable getThreadIDInfoList()
    {
    	return threadIDInfoList;	
    }
    
    public Hashtable getDocIDExtractInfoList()
    {
    	return docIDExtractInfoList;	
    }
    
    /**
     * Builds the running-server key; for example, port 9000 gives "PORT_9000".
     */
    public String getPortName(int port)
    {
    	return PORT_PREFIX+port;
    }
    
    /**
     * Inverse of getPortName. With the five-character prefix "PORT_", the name "PORT_9000" yields
     * the substring "9000" and then 9000. A name shorter than the prefix throws
     * StringIndexOutOfBoundsException, and a non-numeric remainder throws NumberFormatException.
     */
    public int getPortNumber(String portName)
    {
    	return Integer.parseInt(portName.substring(PORT_PREFIX.length()));
    }
    
    /**
     * Returns 0 when no server is registered on the port. When one is registered, it must be a
     * ThreadPoolSocketServer, because the lookup is cast to that type.
     */
    public int getCreatedPoolCount(int port)
    {
    	int createdPoolCount = 0;
    	
    	ThreadPoolSocketServer tpssThread = (ThreadPoolSocketServer)socketRunningServerList.get(getPortName(port));
    	
    	if(tpssThread!=null)
    	{
    		createdPoolCount = tpssThread.getCreatedPoolCount();
    	}
    	return createdPoolCount;
    }
    
    /**
     * These typed lookups return null when the port has no entry. The cast applies to the returned
     * object, so a null result passes through without error.
     */
    public SocketServer getSocketServerThread(int port)
    {
    	SocketServer ssThread = (SocketServer)socketRunningServerList.get(getPortName(port));
    	
    	return ssThread;
    }
    
    public SynchronizeSocketServer getSynchronizeSocketServerThread(int port)
    {
    	SynchronizeSocketServer sssThread = (SynchronizeSocketServer)socketRunningServerList.get(getPortName(port));
    	
    	return sssThread;
    }
    
    public ThreadPoolSocketServer getThreadPoolSocketServerThread(int port)
    {
    	ThreadPoolSocketServer tpssThread = (ThreadPoolSocketServer)socketRunningServerList.get(getPortName(port));
    	
    	return tpssThread;
    }
    
    public AsynchOnlineSocketServer getAsynchOnlineSocketServerThread(int port)
    {
    	AsynchOnlineSocketServer aossThread = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	
    	return aossThread;	
    }
    
    /**
     * Registers or replaces the entry for the port without binding a socket or starting a thread,
     * unlike runOnlineServerSocket.
     */
    public void putAsynchOnlineSocketServerThread(int port, AsynchOnlineSocketServer aoss)
    {
    	socketRunningServerList.put(getPortName(port), aoss);
    }
    
    /**
     * Removes only the table entry; the server's socket and thread are not touched.
     */
    public void removeAsynchOnlineSocketServerThread(int port)
    {
    	socketRunningServerList.remove(getPortName(port));
    }
    
    /**
     * threadPool is compared case-sensitively to "true", so any other value, including "TRUE",
     * takes the SocketServer branch. A server of the chosen type must be registered on the port,
     * because the lookup result is called directly.
     */
    public void reduceConnectedSessionCount(int port, String threadPool)
    {
    	if(threadPool.equals("true"))
    	{
    		((ThreadPoolSocketServer)socketRunningServerList.get(getPortName(port))).reduceSessionCount();
    	}
    	else
    	{
    		((SocketServer)socketRunningServerList.get(getPortName(port))).reduceSessionCount();
    	}
    }
    
    /**
     * Uses the same branch rule as reduceConnectedSessionCount. The count becomes a string by
     * concatenation with "", so 3 becomes "3".
     */
    public String getConnectedSessionCount(int port, String threadPool)
    {
    	if(threadPool.equals("true"))
    	{
    		return ((ThreadPoolSocketServer)socketRunningServerList.get(getPortName(port))).getSessionCount()+"";
    	}
    	else
    	{
    		return ((SocketServer)socketRunningServerList.get(getPortName(port))).getSessionCount()+"";
    	}
    	
    }
    
    
    /**
     * For example, "orders" becomes "QUEUE_orders". Every queue method below passes its argument
     * through this, so callers always use the base name.
     */
    public String makeQueueName(String queueName)
    {
    	String qName = "QUEUE_"+queueName;
    	return qName;
    }
    
    /**
     * An existing entry under the same name is replaced by a newly constructed QueueManager. Items
     * offered to the old manager can no longer be reached through this table.
     */
    public void createQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	
    	if(onlineSocketQueueList.containsKey(qName))
    	{
    		onlineSocketQueueList.remove(qName);
    	}
    	QueueManager qm = new QueueManager(qName);;
    	onlineSocketQueueList.put(qName, qm);
    	qm = null;
    }
    
    /**
     * Removing a name that was never created does nothing.
     */
    public void removeQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	onlineSocketQueueList.remove(qName);
    }
    
    /**
     * Returns null when the queue was never created or has been removed.
     */
    public QueueManager getQueueManager(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	QueueManager qm = (QueueManager)onlineSocketQueueList.get(qName);
    	return qm;
    }
    
    /**
     * The queue must already exist. The lookup result is used directly, so an unknown name throws
     * NullPointerException before anything is offered.
     */
    public void offerQueue(String queueName, IData idata)
    {
    	String qName = makeQueueName(queueName);
    	((QueueManager)onlineSocketQueueList.get(qName)).offerQueue(idata);
    }
    
    /**
     * Has the same precondition as offerQueue. What comes back when the queue holds nothing is
     * decided by QueueManager.pollQueue.
     */
    public IData pollQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	IData INPUT_DATA = ((QueueManager)onlineSocketQueueList.get(qName)).pollQueue();
    	return INPUT_DATA;
    }
    
    //Serial Queue
    public void createSerialQueue(String queueName)
    {
    	// Follows the same replace-on-create rule as createQueue, applied to serialSocketQueueList
    	// instead.
    	String qName = makeQueueName(queueName);
    	
    	if(serialSocketQueueList.containsKey(qName))
    	{
    		serialSocketQueueList.remove(qName);
    	}
    	QueueManager qm = new QueueManager(qName);;
    	serialSocketQueueList.put(qName, qm);
    	qm = null;
    }
    
    public void removeSerialQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	serialSocketQueueList.remove(qName);
    }
    
    public QueueManager getSerialQueueManager(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	QueueManager qm = (QueueManager)serialSocketQueueList.get(qName);
    	return qm;
    }
    
    /**
     * The serial queue must have been created first, for the same reason as in offerQueue.
     */
    public void offerSerialQueue(String queueName, IData idata)
    {
    	String qName = makeQueueName(queueName);
    	((QueueManager)serialSocketQueueList.get(qName)).offerQueue(idata);
    }
    
    public IData pollSerialQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	IData INPUT_DATA = ((QueueManager)serialSocketQueueList.get(qName)).pollQueue();
    	return INPUT_DATA;
    }
    
    //Socket Log
    public void createSocketLogQueue(String queueName)
    {
    	// Socket-log queues follow the same create, replace, offer and poll rules as the other two
    	// queue tables.
    	String qName = makeQueueName(queueName);
    	
    	if(socketLogQueueList.containsKey(qName))
    	{
    		socketLogQueueList.remove(qName);
    	}
    	QueueManager qm = new QueueManager(qName);;
    	socketLogQueueList.put(qName, qm);
    	qm = null;
    }
    
    public void removeSocketLogQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	socketLogQueueList.remove(qName);
    }
    
    public QueueManager getSocketLogQueueManager(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	QueueManager qm = (QueueManager)socketLogQueueList.get(qName);
    	return qm;
    }
    
    /**
     * The socket-log queue must exist before items are offered or polled.
     */
    public void offerSocketLogQueue(String queueName, IData idata)
    {
    	String qName = makeQueueName(queueName);
    	((QueueManager)socketLogQueueList.get(qName)).offerQueue(idata);
    }
    
    public IData pollSocketLogQueue(String queueName)
    {
    	String qName = makeQueueName(queueName);
    	IData INPUT_DATA = ((QueueManager)socketLogQueueList.get(qName)).pollQueue();
    	return INPUT_DATA;
    }
    
    /**
     * Reports true while an entry exists for the port, whether or not its socket is still open.
     * downServerSocket removes the entry only after a successful close, and
     * removeAsynchOnlineSocketServerThread removes it without closing anything.
     */
    public boolean runningStatus(int port)
    {
    	return socketRunningServerList.containsKey(getPortName(port));
    }
    
    /**
     * A second put under the same name replaces the earlier IData. get returns null for a name
     * that was never stored.
     */
    public void putSocketServer(String name, IData socketInfo)
    {
    	socketServerList.put(name, socketInfo);
    }
    
    public IData getSocketServer(String name)
    {
    	IData socketServer = (IData)socketServerList.get(name);
    	
    	return socketServer;
    }
    
    public void removeSocketServer(String name)
    {
    	socketServerList.remove(name);
    }
    
    public void putSocketClient(String name, IData socketInfo)
    {
    	socketClientList.put(name, socketInfo);
    }
    
    public IData getSocketClient(String name)
    {
    	IData socketClient = (IData)socketClientList.get(name);
    	
    	return socketClient;
    }
    
    public void removeSocketClient(String name)
    {
    	socketClientList.remove(name);
    }
    
    /**
     * Any earlier record under the name is replaced by socketInfo.
     */
    public void putOnlineSocketClient(String name, IData socketInfo)
    {
    	onlineSocketClientList.remove(name);
    	onlineSocketClientList.put(name, socketInfo);
    }
    
    public IData getOnlineSocketClient(String name)
    {
    	IData onlineSocketClient = (IData)onlineSocketClientList.get(name);
    	return onlineSocketClient;
    }
    
    public void removeOnlineSocketClient(String name)
    {
    	onlineSocketClientList.remove(name);
    }
    
    public void putOnlineRequestHeader(String name, IData requestInfo)
    {
    	onlineRequestHeaderList.put(name, requestInfo);
    }
    
    public IData getOnlineRequestHeader(String name)
    {
    	IData onlineRequestHeader = (IData)onlineRequestHeaderList.get(name);
    	return onlineRequestHeader;
    }
    
    public void removeOnlineRequestHeader(String name)
    {
    	onlineRequestHeaderList.remove(name);
    }
    
    public void putOnlineResponseData(String name, IData responseInfo)
    {
    	onlineResponseDataList.put(name, responseInfo);
    }
    
    public IData getOnlineResponseData(String name)
    {
    	IData onlineResponseData = (IData)onlineResponseDataList.get(name);
    	return onlineResponseData;
    }
    
    public void removeOnlineResponseData(String name)
    {
    	onlineResponseDataList.remove(name);
    }
    
    public void putOnlineRunningServer(String name, IData serverInfo)
    {
    	onlineRunningServerList.put(name, serverInfo);
    }
    
    public IData getOnlineRunningServer(String name)
    {
    	IData onlineRunningServer = (IData)onlineRunningServerList.get(name);
    	return onlineRunningServer;
    }
    
    public void removeOnlineRunningServer(String name)
    {
    	onlineRunningServerList.remove(name);
    }
    
    public void putOnlineSendStatus(String name, IData sendInfo)
    {
    	onlineSendStatusList.put(name, sendInfo);
    }
    
    public IData getOnlineSendStatus(String name)
    {
    	IData onlineSendStatus = (IData)onlineSendStatusList.get(name);
    	return onlineSendStatus;
    }
    
    public void removeOnlineSendStatus(String name)
    {
    	onlineSendStatusList.remove(name);
    }
    
    public void putOnlineReconnectingServer(String name, IData serverInfo)
    {
    	onlineReconnectingServerList.put(name, serverInfo);
    }
    
    public IData getOnlineReconnectingServer(String name)
    {
    	IData onlineReconnectingServer = (IData)onlineReconnectingServerList.get(name);
    	return onlineReconnectingServer;
    }
    
    public void removeOnlineReconnectingServer(String name)
    {
    	onlineReconnectingServerList.remove(name);
    }
    
    
    public void putOnlineReceiveSequence(String name, IData ifInfo)
    {
    	onlineReceiveSequenceList.put(name, ifInfo);
    }
    
    public IData getOnlineReceiveSequence(String name)
    {
    	IData onlineReceiveSequence = (IData)onlineReceiveSequenceList.get(name);
    	return onlineReceiveSequence;
    }
    
    public void removeOnlineReceiveSequence(String name)
    {
    	onlineReceiveSequenceList.remove(name);
    }
    
    /**
     * Reports presence as the string "true" or "false" rather than a boolean. Only whether an
     * entry exists matters, not its content.
     */
    public String existOnlineReceiveSequence(String name)
    {
    	IData onlineReceiveSequence = (IData)onlineReceiveSequenceList.get(name);
    	
    	String exist = "";
    	if(onlineReceiveSequence==null)
    	{
    		exist = "false";
    	}
    	else
    	{
    		exist = "true";
    	}
    	return exist;
    }
    
    public void putOnlineSequenceCreation(String name, IData ifInfo)
    {
    	onlineSequenceCreationList.put(name, ifInfo);
    }
    
    public IData getOnlineSequenceCreation(String name)
    {
    	IData onlineSequenceCreation = (IData)onlineSequenceCreationList.get(name);
    	return onlineSequenceCreation;
    }
    
    public void removeOnlineSequenceCreation(String name)
    {
    	onlineSequenceCreationList.remove(name);
    }
    
    public void putOnlineQueuing(String name, IData ifInfo)
    {
    	onlineQueuingList.put(name, ifInfo);
    }
    
    public IData getOnlineQueuing(String name)
    {
    	IData onlineQueuing = (IData)onlineQueuingList.get(name);
    	return onlineQueuing;
    }
    
    public void removeOnlineQueuing(String name)
    {
    	onlineQueuingList.remove(name);
    }
    
    public String existOnlineQueuing(String name)
    {
    	IData onlineQueuing = (IData)onlineQueuingList.get(name);
    	
    	String exist = "";
    	if(onlineQueuing==null)
    	{
    		exist = "false";
    	}
    	else
    	{
    		exist = "true";
    	}
    	return exist;
    }
    
    public void putOnlineSocketServer(String name, IData socketInfo)
    {
    	onlineSocketServerList.remove(name);
    	onlineSocketServerList.put(name, socketInfo);
    }
    
    public IData getOnlineSocketServer(String name)
    {
    	IData onlineSocketServer = (IData)onlineSocketServerList.get(name);
    	return onlineSocketServer;
    }
    
    public void removeOnlineSocketServer(String name)
    {
    	onlineSocketServerList.remove(name);
    }
    
    /**
     * Stores the count as a decimal string, which addOnlineConnectCount and
     * reduceOnlineConnectCount parse and rewrite.
     */
    public void putOnlineConnectCount(String name, String conCount)
    {
    	onlineConnectCountList.remove(name);
    	onlineConnectCountList.put(name, conCount);
    }
    
    /**
     * Absent names read as "0", so callers never receive null here.
     */
    public String getOnlineConnectCount(String name)
    {
    	String conCount = (String)onlineConnectCountList.get(name);
    	
    	if(conCount==null)
    	{
    		conCount = "0";
    	}
    	
    	return conCount;
    }
    
    public void removeOnlineConnectCount(String name)
    {
    	onlineConnectCountList.remove(name);
    }
    
    public void putOnlineServerListener(String name, IData listenerInfo)
    {
    	onlineServerListenerList.remove(name);
    	onlineServerListenerList.put(name, listenerInfo);
    }
    
    public IData getOnlineServerListener(String name)
    {
    	IData onlineServerListener = (IData)onlineServerListenerList.get(name);
    	return onlineServerListener;
    }
    
    public void removeOnlineServerListener(String name)
    {
    	onlineServerListenerList.remove(name);
    }
    
    public void putOnlineClientListener(String name, IData listenerInfo)
    {
    	onlineClientListenerList.remove(name);
    	onlineClientListenerList.put(name, listenerInfo);
    }
    
    public IData getOnlineClientListener(String name)
    {
    	IData onlineClientListener = (IData)onlineClientListenerList.get(name);
    	return onlineClientListener;
    }
    
    public void removeOnlineClientListener(String name)
    {
    	onlineClientListenerList.remove(name);
    }
    
    public void putOnlineHealthCheck(String name, IData healthCheckInfo)
    {
    	onlineHealthCheckList.remove(name);
    	onlineHealthCheckList.put(name, healthCheckInfo);
    }
    
    public IData getOnlineHealthCheck(String name)
    {
    	IData onlineHealthCheck = (IData)onlineHealthCheckList.get(name);
    	return onlineHealthCheck;
    }
    
    public void removeOnlineHealthCheck(String name)
    {
    	onlineHealthCheckList.remove(name);
    }
    
    /**
     * Reads, increments and writes back. An absent name reads "0" and is stored as "1", and "4"
     * becomes "5". The stored string must parse as an int.
     */
    public void addOnlineConnectCount(String name)
    {
    	String conCount = getOnlineConnectCount(name);
    	int cnt = Integer.parseInt(conCount)+1;
    	putOnlineConnectCount(name, cnt+"");
    }
    
    /**
     * A count of exactly "1" removes the entry, so the next read gives "0" again, and "3" becomes
     * "2". A name with no entry reads "0" and is stored as "-1", because only the string "1"
     * triggers removal.
     */
    public void reduceOnlineConnectCount(String name)
    {
    	String conCount = getOnlineConnectCount(name);
    	
    	if(conCount.equals("1"))
    	{
    		removeOnlineConnectCount(name);
    	}
    	else
    	{
    		int cnt = Integer.parseInt(conCount)-1;
    		putOnlineConnectCount(name, cnt+"");
    	}
    	
    }
    
    /**
     * The business name, interface and document schema tables are plain stores. put replaces, get
     * returns null when absent, and removing an absent name does nothing.
     */
    public void putBusinessName(String name, IData businessInfo)
    {
    	businessNameList.put(name, businessInfo);
    }
    
    public IData getBusinessName(String name)
    {
    	IData businessName = (IData)businessNameList.get(name);
    	return businessName;
    }
    
    public void removeBusinessName(String name)
    {
    	businessNameList.remove(name);
    }
    
    public void putBusinessInterface(String name, IData businessInterfaceInfo)
    {
    	businessInterfaceList.put(name, businessInterfaceInfo);
    }
    
    public IData getBusinessInterface(String name)
    {
    	IData businessInterface = (IData)businessInterfaceList.get(name);
    	return businessInterface;
    }
    
    public void removeBusinessInterface(String name)
    {
    	businessInterfaceList.remove(name);
    }
    
    public void putBusinessDocSchemaDef(String name, IData docInfo)
    {
    	businessDocSchemaDefList.put(name, docInfo);
    }
    
    public IData getBusinessDocSchemaDef(String name)
    {
    	IData docSchemaDef = (IData)businessDocSchemaDefList.get(name);
    	return docSchemaDef;
    }
    
    public void removeBusinessDocSchemaDef(String name)
    {
    	businessDocSchemaDefList.remove(name);
    }
    
    /**
     * Stores the address as a String keyed by name; a missing name reads back as null.
     */
    public void putClientIP(String name, String ip)
    {
    	clientIPList.put(name, ip);
    }
    
    public String getClientIP(String name)
    {
    	String ip = (String)clientIPList.get(name);
    	return ip;
    }
    
    public void removeClientIP(String name)
    {
    	clientIPList.remove(name);
    }
    
    public void putCustomVariable(String name, IData variableInfo)
    {
    	customVariableList.put(name, variableInfo);
    }
    
    public IData getCustomVariable(String name)
    {
    	IData customVariable = (IData)customVariableList.get(name);
    	return customVariable;
    }
    
    /**
     * Returns "" when nothing is stored under the name. Otherwise it returns whatever
     * IDataUtil.getString finds under the key "variableValue" in the stored IData, and destroys
     * the cursor after that single read.
     */
    public String getCustomVariableValue(String name)
    {
    	IData customVariable = (IData)customVariableList.get(name);
    	
    	IDataCursor cur = null;
    	String variableValue = "";
    	if(customVariable!=null)
    	{
    		cur = customVariable.getCursor();
            variableValue = IDataUtil.getString(cur,"variableValue");
            cur.destroy();
    	}
    	customVariable = null;
    	
    	return variableValue;
    }
    
    public void removeCustomVariable(String name)
    {
    	customVariableList.remove(name);
    }
    
    /**
     * The document interface, schema, data-queue-key, realtime header, queue-send, thread-ID and
     * doc-ID-extract tables all follow the same replace-on-put, null-when-absent rules.
     */
    public void putDocInterfaceID(String name, IData docInfo)
    {
    	docInterfaceIDList.put(name, docInfo);
    }
    
    public IData getDocInterfaceID(String name)
    {
    	IData docInterfaceID = (IData)docInterfaceIDList.get(name);
    	return docInterfaceID;
    }
    
    public void removeDocInterfaceID(String name)
    {
    	docInterfaceIDList.remove(name);
    }
    
    public void putDocSchemaDef(String name, IData docInfo)
    {
    	docSchemaDefList.put(name, docInfo);
    }
    
    public IData getDocSchemaDef(String name)
    {
    	IData docSchemaDef = (IData)docSchemaDefList.get(name);
    	return docSchemaDef;
    }
    
    public void removeDocSchemaDef(String name)
    {
    	docSchemaDefList.remove(name);
    }
    
    public void putDataQueueKey(String name, IData keyInfo)
    {
    	dataQueueKeyList.put(name, keyInfo);
    }
    
    public IData getDataQueueKey(String name)
    {
    	IData dataQueueKey = (IData)dataQueueKeyList.get(name);
    	return dataQueueKey;
    }
    
    public void removeDataQueueKey(String name)
    {
    	dataQueueKeyList.remove(name);
    }
    
    public void putRealtimeRequestHeader(String name, IData requestInfo)
    {
    	realtimeRequestHeaderList.put(name, requestInfo);
    }
    
    public IData getRealtimeRequestHeader(String name)
    {
    	IData realtimeRequestHeader = (IData)realtimeRequestHeaderList.get(name);
    	return realtimeRequestHeader;
    }
    
    public void removeRealtimeRequestHeader(String name)
    {
    	realtimeRequestHeaderList.remove(name);
    }
    
    public void putQueueSendInfo(String name, IData queueInfo)
    {
    	queueSendInfoList.put(name, queueInfo);
    }
    
    public IData getQueueSendInfo(String name)
    {
    	IData queueSendInfo = (IData)queueSendInfoList.get(name);
    	return queueSendInfo;
    }
    
    public void removeQueueSendInfo(String name)
    {
    	queueSendInfoList.remove(name);
    }
    
    public void putThreadIDInfo(String name, IData threadInfo)
    {
    	threadIDInfoList.put(name, threadInfo);
    }
    
    public IData getThreadIDInfo(String name)
    {
    	IData threadInfo = (IData)threadIDInfoList.get(name);
    	return threadInfo;
    }
    
    public void removeThreadIDInfo(String name)
    {
    	threadIDInfoList.remove(name);
    }
    
    public void putDocIDExtractInfo(String name, IData extractInfo)
    {
    	docIDExtractInfoList.put(name, extractInfo);
    }
    
    public IData getDocIDExtractInfo(String name)
    {
    	IData extractInfo = (IData)docIDExtractInfoList.get(name);
    	return extractInfo;
    }
    
    public void removeDocIDExtractInfo(String name)
    {
    	docIDExtractInfoList.remove(name);
    }
    
    /**
     * Gives the same "true"/"false" presence answer as existOnlineQueuing, looked up through
     * getDataQueueKey.
     */
    public String existDataQueueKey(String name)
    {
    	IData dataQueueKey = getDataQueueKey(name);
    	
    	String exist = "";
    	if(dataQueueKey==null)
    	{
    		exist = "false";
    	}
    	else
    	{
    		exist = "true";
    	}
    	return exist;
    }
    
    /**
     * Any string is accepted; nothing here checks it against "true" or "false".
     */
    public void setSocketOperationSwitching(String switching)
    {
    	socketOperationSwitching = switching;
    }
    
    public String getSocketOperationSwitching()
    {
    	return socketOperationSwitching;
    }
    
    /**
     * The value is stored as given and returned unchanged by getCcsid.
     */
    public void setCcsid(String ccsid)
    {
    	hcCcsid = ccsid;
    }
    
    public String getCcsid()
    {
    	return hcCcsid;
    }
    
    /**
     * Returns null when nothing is registered on the port. Otherwise it returns the table the
     * AsynchOnlineSocketServer holds itself. A different server type registered on the port makes
     * the cast throw.
     */
    public Hashtable getOutSocketList(int port)
    {
    	Hashtable outSocketList = null;
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	if(aoss!=null)
    	{
    		outSocketList = aoss.getOutSocketList();
    	}
    	aoss = null;
    	return outSocketList;
    }
    
    /**
     * Like the other port-based helpers that follow, this requires an AsynchOnlineSocketServer
     * registered on the port. The lookup result is called directly, so an unregistered port throws
     * NullPointerException.
     */
    public void addSessionCount(int port)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	aoss.addSessionCount();
    	aoss = null;
    }
    
    /**
     * Reads the count from the server object itself; the onlineConnectCountList strings are a
     * separate tally.
     */
    public int getSessionCount(int port)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	
    	int cnt = aoss.getSessionCount();
    	aoss = null;
    	
    	return cnt;
    }
    
    /**
     * Overwrites the server's session count with cnt; no range check is made here.
     */
    public void setSessionCount(int port, int cnt)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	aoss.setSessionCount(cnt);
    	aoss = null;
    }
    
    /**
     * Closes the server socket through the server object but leaves the registry entry in place.
     * downServerSocket is the path that also removes the entry.
     */
    public void closeOnlineServerSocket(int port)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	aoss.closeServerSocket();
    	aoss = null;
    }
    
    public void removeOutSocket(int port, String name)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	aoss.removeOutSocket(name);
    	aoss = null;
    }
    
    /**
     * Passes closingSide through unchanged; its meaning is defined by
     * AsynchOnlineSocketServer.removeOutSocket.
     */
    public void removeOutSocket(int port, String name, String closingSide)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	aoss.removeOutSocket(name, closingSide);
    	aoss = null;
    }
    
    /**
     * Forwards the name and the using string to the registered server, which keeps the out-socket
     * state.
     */
    public void updateOutSocketUsing(int port, String name, String using)
    {
    	AsynchOnlineSocketServer aoss = (AsynchOnlineSocketServer)socketRunningServerList.get(getPortName(port));
    	aoss.updateOutSocketUsing(name, using);
    	aoss = null;
    }
    
    public String checkAccessExcept(String clientIP)
    {
    	String exit = "false";
    	
    	IData idata = getCustomVariable("ESB.CONFIG.EXCEPT.IP");
    	
    	if(idata != null)
        {
    		IDataCursor cur = idata.getCursor();
            String  variableValue = IDataUtil.getString(cur,"variableValue");
            if(variableValue != null && !variableValue.equals(""))
            {
            	// String.split treats its argument as a regex, but "/" has no special meaning
            	// there, so it splits at each slash and drops trailing empty pieces.
            	String valueList[] = variableValue.split("/");
            	for(int i=0;i<valueList.length;i++)
            	{
            		// clientIP must be non-null whenever the list has entries, because equals is
            		// called on it.
            		if(clientIP.equals(valueList[i]))
            		{
            			exit = "true";
            			break;
            		}
            	}
            }
            cur.destroy();
        }
    	
    	idata = null;
    	
    	return exit;
    }
    
    
    /**
     * When the port cannot be bound, for example because it is already in use, this only logs the
     * failure and returns null, leaving the registry as it was.
     */
    public SocketServer runServerSocket(int port, String svcp, String user, int readTimeout, String serialProcessing, String nagleAlg)
	{
		String portName = getPortName(port);
    	SocketServer ssThread = null;
    	ServerSocket ssocket = null;
		
		try 
		{
			ssocket = new ServerSocket(port);
		}
		catch (Exception e) 
		{
			DebugLogger.printLogAtIS("SocketServer(Port : "+port+") Run Fail : "+e.toString());
			
			return ssThread;
		}
		
    	// The old registration is dropped only once the port is bound, so a server that still
    	// holds the port stays registered and can be taken down. Only the table entry goes.
    	if(socketRunningServerList.containsKey(portName))
    	{
    		socketRunningServerList.remove(portName);
    	}
    	
		ssThread = new SocketServer(ssocket, svcp, user, readTimeout, serialProcessing, nagleAlg);
		
		// Registration follows the thread start, so the entry appears only once the server is
		// already running on its own thread.
		Thread thread = new Thread(ssThread);
		thread.start();
		
		// put stores under the key that the removal above has just cleared.
		socketRunningServerList.put(portName, ssThread);
		
		return ssThread;
	}
    
    /**
     * Same bind, drop, start and register sequence as runServerSocket, for a
     * ThreadPoolSocketServer. Returns null when the bind fails.
     */
    public ThreadPoolSocketServer runThreadPoolServerSocket(int port, String svcp, String user, int readTimeout, int poolSize, String nagleAlg)
	{
		// poolSize is handed unchanged to the ThreadPoolSocketServer constructor;
		// getCreatedPoolCount later reads the server's own count.
		String portName = getPortName(port);
    	ThreadPoolSocketServer tpssThread = null;
    	ServerSocket ssocket = null;
    	
		try 
		{
			ssocket = new ServerSocket(port);
		}
		catch (Exception e) 
		{
			DebugLogger.printLogAtIS("ThreadPoolSocketServer(Port : "+port+") Run Fail : "+e.toString());
			
			return tpssThread;
		}
		
    	if(socketRunningServerList.containsKey(portName))
    	{
    		socketRunningServerList.remove(portName);
    	}
    	
		tpssThread = new ThreadPoolSocketServer(ssocket, svcp, user, readTimeout, poolSize, nagleAlg);
		
		Thread thread = new Thread(tpssThread);
		thread.start();
		
		socketRunningServerList.put(portName, tpssThread);
		
		return tpssThread;
	}
    
    /**
     * Same bind, drop, start and register sequence as runServerSocket, for an
     * AsynchOnlineSocketServer. Returns null when the bind fails.
     */
    public AsynchOnlineSocketServer runOnlineServerSocket(int port, String svcp, String user, int readTimeout, int allowedSessionCount, String direction, String outPortNumber, String portDuplexing, String nagleAlg)
	{
		// allowedSessionCount, direction, outPortNumber and portDuplexing go straight to the
		// AsynchOnlineSocketServer constructor. The port-based session and out-socket helpers
		// above act on this server once it is registered.
		String portName = getPortName(port);
		AsynchOnlineSocketServer aossThread = null;
    	ServerSocket ssocket = null;
    	
		try 
		{
			ssocket = new ServerSocket(port);
		}
		catch (Exception e) 
		{
			DebugLogger.printLogAtIS("AsynchOnlineSocketServer(Port : "+port+") Run Fail : "+e.toString());
			
			return aossThread;
		}
		
    	if(socketRunningServerList.containsKey(portName))
    	{
    		socketRunningServerList.remove(portName);
    	}
    	
		aossThread = new AsynchOnlineSocketServer(ssocket, svcp, user, readTimeout, allowedSessionCount, direction, outPortNumber, portDuplexing, nagleAlg);
		
		Thread thread = new Thread(aossThread);
		thread.start();
		
		socketRunningServerList.put(portName, aossThread);
		
		return aossThread;
	}
    
    /**
     * Same bind, drop, start and register sequence as runServerSocket, for a
     * SynchronizeSocketServer. Returns null when the bind fails.
     */
    public SynchronizeSocketServer runSynchronizeServerSocket(int port, int readTimeout)
	{
		// Takes no service path or user. downServerSocket selects this type when online is "No"
		// and servicePath is empty.
		String portName = getPortName(port);
		SynchronizeSocketServer sssThread = null;
    	ServerSocket ssocket = null;
    	
		try 
		{
			ssocket = new ServerSocket(port);
		}
		catch (Exception e) 
		{
			DebugLogger.printLogAtIS("SynchronizeSocketServer(Port : "+port+") Run Fail : "+e.toString());
			
			return sssThread;
		}
		
    	if(socketRunningServerList.containsKey(portName))
    	{
    		socketRunningServerList.remove(portName);
    	}
    	
		sssThread = new SynchronizeSocketServer(ssocket, readTimeout);
		
		Thread thread = new Thread(sssThread);
		thread.start();
		
		socketRunningServerList.put(portName, sssThread);
		
		return sssThread;
	}
	
	/**
	 * Chooses the server type to shut down from the flags. threadPool "true" picks
	 * ThreadPoolSocketServer. Otherwise, online "No" with an empty servicePath picks
	 * SynchronizeSocketServer, online "No" with a non-empty servicePath picks SocketServer, and
	 * any other online value picks AsynchOnlineSocketServer. Comparisons are exact and
	 * case-sensitive, so "no" takes the asynchronous branch. The flags must match the registered
	 * type, or the cast throws.
	 */
	public void downServerSocket(int port, String threadPool, String online, String servicePath)
	{
		SocketServer ssThread = null;
		ThreadPoolSocketServer tpssThread = null;
		AsynchOnlineSocketServer aossThread = null;
		SynchronizeSocketServer sssThread = null;
		
		ServerSocket ss = null;
		String serverType = "";
		
		if(threadPool.equals("true"))
		{
			tpssThread = getThreadPoolSocketServerThread(port);
			
			// A missing entry ends the call after logging, and nothing is closed.
			if(tpssThread == null)
			{
				DebugLogger.printLogAtIS("No registered listener for port : "+port);
				return;
			}
			
			serverType = "ThreadPoolSocketServer";
			ss = tpssThread.getServerSocket();
		}
		else
		{
			if(online.equals("No"))
			{
                if(servicePath.equals("")){
					sssThread = getSynchronizeSocketServerThread(port);
					
					if(sssThread == null)
					{
						DebugLogger.printLogAtIS("No registered listener for port : "+port);
						return;
					}
					
					serverType = "SynchronizeSocketServer";
					ss = sssThread.getServerSocket();
				} else {
					ssThread = getSocketServerThread(port);

					if (ssThread == null) {
						DebugLogger
								.printLogAtIS("No registered listener for port : "
										+ port);
						return;
					}

					serverType = "SocketServer";
					ss = ssThread.getServerSocket();
				}
			}
			else
			{
				aossThread = getAsynchOnlineSocketServerThread(port);
				
				if(aossThread == null)
				{
					DebugLogger.printLogAtIS("No registered listener for port : "+port);
					return;
				}
				
				serverType = "AsynchOnlineSocketServer";
				ss = aossThread.getServerSocket();
				// The asynchronous server's outgoing sockets are closed before its listening
				// socket, so they stay closed even if the close below fails.
				aossThread.allCloseOutSocket();
			}
		}
		
		
		try 
		{
			// Only the listening ServerSocket is closed here; this method neither interrupts nor
			// joins any thread.
			ss.close();
			DebugLogger.printLogAtIS(serverType+"(Port : "+port+") Down Success !!!");
		}
		catch (Exception e) 
		{
			DebugLogger.printLogAtIS(serverType+"(Port : "+port+") Down Fail : "+e.toString());
			// After a failed close the entry stays registered, so runningStatus still reports true
			// and the call can be repeated.
			return;
		}
		
		// The entry is removed only after the close succeeds; the port can then be registered
		// again by a run method.
		socketRunningServerList.remove(getPortName(port));
		
	}
	

}
