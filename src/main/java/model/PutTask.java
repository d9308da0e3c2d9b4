/*
 * Holds pending tasks in a static map keyed by task id and notifies PushService through Android
 * Messages. addTask and updateTask store the item and post what=193 with the id, removeTask posts
 * what=194, and getTask reads the stored item back. makePuskTaskMessage builds a separate message
 * that carries the full long id in a Bundle. All map access goes through Task_queue_lock.
 */
package model;

import android.os.Bundle;
import android.os.Message;

import config.cfg_key;

import java.util.HashMap;

import service.PushService;

import util.data.lg;

public class PutTask {
	/**
	 * Keys are boxed Long task ids, so getTask's long argument matches entries stored from
	 * item.taskId.
	 */
	private static HashMap<Object,PutTaskItem> Task_queue;
	static Object Task_queue_lock = new Object();
	public static void addTask(final String from,PutTaskItem item){
		// The lock is created when the class is loaded, so every thread shares
		// the same lock object.
		if(Task_queue_lock == null){
			Task_queue_lock = new Object();
		}
		synchronized (Task_queue_lock) {
			if (Task_queue == null) {
				Task_queue = new HashMap<Object, PutTaskItem>();
			}
			if (item != null) {
				if (lg.isDebug()) {
					lg.i(from, "Task_queue", "addTask "
							+ item.taskId);
				}
				Task_queue.put(item.taskId, item);
				Message msg = new Message();
				msg.what = 193;
				// The narrowing cast keeps only the low 32 bits: a taskId of 4294967297 arrives as
				// arg1 = 1.
				msg.arg1 = (int) item.taskId;
				PushService.PostMessage(msg);
			}
		}
	}
	public static void updateTask(PutTaskItem item){
		if(Task_queue_lock == null){
			Task_queue_lock = new Object();
		}
		synchronized (Task_queue_lock) {
			if (Task_queue == null) {
				Task_queue = new HashMap<Object, PutTaskItem>();
			}
			if (item != null) {
				// Same storage and message as addTask, without the debug log; an existing entry
				// with this id is replaced.
				Task_queue.put(item.taskId, item);
				Message msg = new Message();
				msg.what = 193;
				msg.arg1 = (int) item.taskId;
				PushService.PostMessage(msg);
			}
		}
	}
	public static PutTaskItem getTask(long taskId){
		PutTaskItem task = null;
		if(Task_queue_lock == null){
			Task_queue_lock = new Object();
		}
		synchronized (Task_queue_lock) {
			if (Task_queue == null) {
				Task_queue = new HashMap<Object, PutTaskItem>();
			}
			if (Task_queue.containsKey(taskId)) {
				task = Task_queue.get(taskId);
			}
		}
		return task;
	}
	public static void removeTask(String fuction,long taskId){
		
		if(Task_queue_lock == null){
			Task_queue_lock = new Object();
		}
		synchronized (Task_queue_lock) {
			if (lg.isDebug() ) {
				lg.i(fuction, "Task_queue", "remove "
						+ taskId);
			}
			if (Task_queue == null) {
				Task_queue = new HashMap<Object, PutTaskItem>();
			}
			// Only posts the what=194 message; the map is created if null, but no entry is removed
			// in this method.
			Message msg = new Message();
			msg.what = 194;
			msg.arg1 = (int) taskId;
			PushService.PostMessage(msg);
		}
	}
	
	public static Message makePuskTaskMessage(int MessageType, long taskid) {
		if (lg.isDebug())
			lg.i(lg.fromHere(), "[makePuskTaskMessage]",
					"MessageType = " + MessageType + " taskid = " + taskid);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Unlike arg1 above, the Bundle keeps the whole long id, so large ids are not truncated.
		bundle.putLong(cfg_key.KEY_TASK_ID, taskid);
		msg.what = MessageType;
		msg.obj = bundle;
		return msg;
	}
}
