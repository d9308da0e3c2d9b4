/*
 * Keeps a two-way mapping between topic names and ids: pool maps name to id, and rpool maps id to
 * name. Both are created lazily and used under TopicPoolLock.getLock().
 */
package model;

import java.util.HashMap;

import locks.TopicPoolLock;

import util.data.lg;

public class TopicPool {
	private static HashMap<String, String> pool;
	private static HashMap<String, String> rpool;

	private static HashMap<String, String> getPool() {
		if (pool == null) {
			pool = new HashMap<String, String>();
		}
		return pool;
	}

	private static HashMap<String, String> getrPool() {
		if (rpool == null) {
			rpool = new HashMap<String, String>();
		}
		return rpool;
	}

	public static void addTopic(String topicId, String topicName) {
		synchronized (TopicPoolLock.getLock()) {
			// Only the name is checked. A known name is ignored even with a new id, while a known
			// id under a new name adds that name and repoints rpool. For example, 7 "rock" then 7
			// "pop" leaves both names mapping to 7, and 7 mapping to "pop".
			if(!getPool().containsKey(topicName)){
				getPool().put(topicName, topicId);
				getrPool().put(topicId, topicName);
			}
		}
	}

	public static String getTopicNameFromTopicId(String topicId) {
		synchronized (TopicPoolLock.getLock()) {
			String topicName = getrPool().get(topicId);
			return topicName;
		}
	}

	public static String getTopicIdFromName(String topicName) {
		String topicId = "";
		synchronized (TopicPoolLock.getLock()) {
			try{
				// An unknown name returns null, because get's result replaces the initial value.
				topicId = getPool().get(topicName);
			}catch(Exception e){
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
		return topicId;
	}
}
