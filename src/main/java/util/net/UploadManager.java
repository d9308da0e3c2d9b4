/*
 * Runs file uploads one at a time from a static queue guarded by Task_queue_lock. The first added
 * task creates the Handler message_queue, and TryUploadFile then keeps rescheduling itself on that
 * handler. Each run takes one task and passes it to FileTransmiter.UploadMusic along with the
 * stored upload token, or fetches the token on a background thread when none is stored. Replies
 * come back through the handler to DispatchMessage. It forwards acknowledgements and two other
 * codes to PushService. An acknowledgement also adds a null task, which tears the queue down once
 * it is empty.
 */
package util.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import config.cfgVersion;
import config.cfg_Time;
import config.cfg_key;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

import profile.UserProfile;

import service.PushService;

import util.DataHelper;
import util.data.JSONHelper;
import util.data.lg;

public class UploadManager {

	final static String TAG = "UploadManager";

	/**
	 * Request codes are re-queued by DispatchMessage; their ACK partners are forwarded to
	 * PushService and may end the queue.
	 */
	final static int UPLOAD_FOR_PUSH_TW = 178;
	final static int ACK_UPLOAD_FOR_PUSH_TW = 179;

	final static int UPLOAD_FOR_REPLY = 180;
	final static int ACK_UPLOAD_FOR_REPLY = 181;

	static private Queue<Message> Task_queue;
	/**
	 * Guards both the task queue and the stored upload token.
	 */
	static Object Task_queue_lock = new Object();

	/**
	 * Created on the thread that adds the first task; the no-argument Handler constructor binds to
	 * that thread's Looper.
	 */
	static public Handler message_queue;

	/**
	 * True from the first queued task until a null task finds the queue empty.
	 */
	static boolean isRunning = false;

	private static void add_token(String token) {
		if (Task_queue_lock == null) {
			Task_queue_lock = new Object();
		}

		synchronized (Task_queue_lock) {
			UserProfile.setQiuNiuToken(token);
		}
	}

	private static String get_token() {
		if (Task_queue_lock == null) {
			Task_queue_lock = new Object();
		}

		synchronized (Task_queue_lock) {
			return UserProfile.getQiuNiuToken();
		}
	}

	private static void get_token_from_server() {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "getUploadParam",
					"get_token_from_server");
		}

		// The token request runs off the caller's thread; meanwhile TryUploadFile retries after
		// the default delay and reads the token again.
		new Thread() {

			@Override
			public void run() {

				Message par = TwHelper.getUploadParam();
				if (par != null) {

					// In this version the whole JSON text of the response is stored as the token
					// without a success check, and a failure while building it is swallowed.
					if (cfgVersion.isLucVersion()) {
						JSONObject jsonObject = JSONHelper
								.getResponseFromMessage(par);
						try {
							UploadManager.add_token(jsonObject.toString());
						} catch (Exception e) {

						}
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "getUploadParam",
									jsonObject.toString());
						}

					} else {
						if (HttpHelper.IsSuccessRequest(par)) {
							JSONObject jsonObject = JSONHelper
									.getResponseFromMessage(par);
							UploadManager.add_token(jsonObject.toString());
							if (lg.isDebug()) {
								lg.i(lg.fromHere(),
										"getUploadParam", jsonObject.toString());
							}
						}
					}
				}
			}

		}.start();
	}

	static private void addTask(Message msg) {
		if (Task_queue_lock == null) {
			Task_queue_lock = new Object();
		}

		synchronized (Task_queue_lock) {
			if (Task_queue == null) {
				Task_queue = new LinkedList<Message>();
			}

			if (msg != null) {
				// The copy keeps only what and obj, because the caller's Message may be recycled
				// once its handler returns.
				Message msg2 = new Message();
				msg2.what = msg.what;
				msg2.obj = msg.obj;

				Task_queue.add(msg2);

				if (lg.isDebug()) {
					lg.i(lg.fromHere(), TAG, msg2.what + " "
							+ ((Bundle) (msg2.obj)).toString());
					lg.i(
							lg.fromHere(),
							TAG,
							"isRunning " + isRunning
									+ " message_queue is null = "
									+ (message_queue == null));
				}

				if (!isRunning) {
					isRunning = true;

					if (message_queue == null) {
						InitMessageQueue();
					}
				}

				// Each non-null task triggers an upload attempt at once, and that attempt
				// reschedules itself while tasks remain.
				TryUploadFile();
			} else {
				// a null message releases the queue once it is empty
				if (Task_queue.size() == 0) {
					// After teardown the next task recreates the queue and the Handler; delayed
					// TryUploadFile runs still pending find Task_queue null and stop.
					Task_queue.clear();
					Task_queue = null;

					message_queue = null;
					isRunning = false;

					if (lg.isDebug()) {
						lg.i(lg.fromHere(), TAG,
								"Destory Upload Queue");
					}
				}
			}
		}
	}

	static private Message getTask() {
		if (Task_queue_lock == null) {
			Task_queue_lock = new Object();
		}

		synchronized (Task_queue_lock) {
			if (Task_queue == null) {
				Task_queue = new LinkedList<Message>();
			}

			Message msg = null;
			// Returns null on an empty queue instead of waiting.
			if (Task_queue.size() != 0) {
				msg = Task_queue.poll();
			}

			return msg;
		}
	}

	public static void AddTask(Message msg) {
		addTask(msg);
	}

	private static void InitMessageQueue() {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), TAG, "Init Upload Queue");
		}

		message_queue = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				DispatchMessage(msg);
			}

		};
	}

	private static void DispatchMessage(Message msg) {
		if (lg.isDebug()) {
			if (8214 != msg.what) {
				lg.e(lg.fromHere(), msg.what + "", ((Bundle) msg.obj)
						.toString());
			}
		}

		// Codes not listed here are dropped.
		switch (msg.what) {
		case UPLOAD_FOR_PUSH_TW:
		case UPLOAD_FOR_REPLY: {
			addTask(msg);
		}
			break;

		case ACK_UPLOAD_FOR_PUSH_TW:
		case ACK_UPLOAD_FOR_REPLY: {
			// Forwarded as a copy for the same recycling reason as in addTask; the null task that
			// follows lets addTask tear the queue down if nothing is waiting.
			Message _msg = new Message();
			_msg.what = msg.what;
			_msg.obj = msg.obj;

			PushService.PostMessage(_msg);

			addTask(null);

		}
			break;

		case 8233: {
			Message _msg = new Message();
			_msg.what = msg.what;
			_msg.obj = msg.obj;

			PushService.PostMessage(_msg);
		}
			break;

		case 8214: {
			Message _msg = new Message();
			_msg.what = msg.what;
			_msg.obj = msg.obj;

			PushService.PostMessage(_msg);
		}
			break;
		}
	}

	private static void TryUploadFile() {

		// While FileTransmiter reports another upload in progress, no task is taken; the method
		// only reschedules itself.
		if (!FileTransmiter.isOtherFileUploading()) {
			// An empty queue schedules nothing, which ends this retry chain until the next task
			// arrives.
			if (Task_queue == null || Task_queue.size() == 0) {
				;
			} else {

				int time_delay = cfg_Time.TIMER_WHIT_FOR_OTHER_UPLOAD;

				try {
					String token = get_token();

					if (lg.isDebug()) {
						lg.i(lg.fromHere(), "token", "token = "
								+ token);
					}

					// Without a token no task is taken; the token is fetched in the background and
					// the check repeats after the default delay.
					if (DataHelper.IsEmpty(token)) {
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), "",
									"token is Empty");
						}

						get_token_from_server();
						time_delay = cfg_Time.TIMER_DEFAULT_DELAY_TIME;
					} else
					{
						Message task = getTask();

						if (lg.isDebug()) {
							lg.e(lg.fromHere(), TAG, "try "
									+ task.toString());
						}

						// A missing task, or one with code 0, is dropped, and the token is stored
						// again unchanged.
						if (task == null || task.what == 0) {
							add_token(token);

						} else {
							if (lg.isDebug()) {
								lg
										.e(lg.fromHere(), TAG, "try "
												+ task.what
												+ " "
												+ ((Bundle) (task.obj))
														.toString());
							}

							// The task id comes from the Bundle in obj; results return on
							// message_queue to DispatchMessage.
							FileTransmiter.UploadMusic(message_queue,
									task.what, (((Bundle) (task.obj))
											.getLong(cfg_key.KEY_TASK_ID)),
									token);

						}
					}

				} catch (Exception e) {
					// A failed attempt is only printed; the retry below is still scheduled.
					e.printStackTrace();
				}

				if (lg.isDebug()) {
					lg.e(lg.fromHere(), TAG, "Task_queue.size() " + Task_queue.size());
				}
				
				message_queue.postDelayed(new Runnable() {

					@Override
					public void run() {
						TryUploadFile();
					}
				}, time_delay);
			}

		} else {
			if (Task_queue == null || message_queue == null) {
				return;
			}

			if (lg.isDebug()) {
				lg.e(lg.fromHere(), TAG,
						"God, Some One is in front Of me. size  = "
								+ Task_queue.size());
			}

			message_queue.postDelayed(new Runnable() {

				@Override
				public void run() {
					TryUploadFile();
				}
			}, cfg_Time.TIMER_WHIT_FOR_OTHER_UPLOAD);
		}
	}
}
