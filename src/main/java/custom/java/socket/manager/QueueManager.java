/*
 * Keeps IData messages under a name in first-in, first-out order: offerQueue adds each message at
 * the tail and pollQueue takes the oldest from the head.
 */
package custom.java.socket.manager;

import com.wm.data.IData;

import java.util.LinkedList;
import java.util.Queue;

/**
* Serial 송신 Message를 처리하는 Queue Class
*/
public class QueueManager {

	private Queue SEND_QUEUE = new LinkedList();
	private String queueName;
	
	public QueueManager(String queueName) {
		this.queueName = queueName;
	}
	
	public String getQueueName() {
		return queueName;
	}
	
	public String getQueueSize() {
		String qCount = SEND_QUEUE.size()+"";
		return qCount;
	}
	
	public void offerQueue(IData idata) {
		SEND_QUEUE.offer(idata);
	}
	
	/**
	 * Returns null rather than throwing when the queue is empty.
	 */
	public IData pollQueue() {
		IData INPUT_DATA = null;
		
		if(!SEND_QUEUE.isEmpty()) {
			INPUT_DATA = (IData) SEND_QUEUE.poll();
		}
		
		return INPUT_DATA;
	}
	
}
