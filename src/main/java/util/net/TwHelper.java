/*
 * Sends post actions to the server through HttpHelper, mostly on short-lived threads: liking and
 * unliking a message, deleting posts, replies and liked music, and pushing new posts and replies
 * described by PutTask entries. Like and unlike change TwDetailPool and LikePool first, then post
 * the request and hand a successful response to BackgroundService. A push or reply with an audio
 * file starts in TryToPushTw or TryToReplyTw, which hash the file and ask the server whether it
 * already holds it, then queue either an upload message or the send step on the caller's Handler.
 * DoPushTw and DoReply do the send: success removes the task, a network error requeues it up to
 * cfg_Time.MAX_REPLY_RETRY_TIMES, and after that the task type is raised by 1024 and saved. Like,
 * unlike, push and reply requests choose their field names and URLs by cfgVersion.isLucVersion().
 */
package util.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Notice;
import config.cfg_Time;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.LikePool;
import model.PutTask;
import model.PutTaskItem;
import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.JSONHelper;
import util.data.lg;

public class TwHelper {

	final int UPGRADE_APP = 177;
	final static int TOKEN_EXPIRE = 8;
	final static int REQUEST_RE_TWEET  = 66;
	final static int ACK_REQUEST_PUSH_TW = 97;
	final static int REQUEST_PUSH_TW = 96;
	/**
	 * Read from cfgUrl once, when the class is initialised; every later push reuses this value,
	 * and REPLAY_TW_URL below works the same way.
	 */
	static String PUSH_TW_URL = cfgUrl.push();  
	
	final static int REQUEST_REPLY_TW = 98;
	static String REPLAY_TW_URL = cfgUrl.comment();
	
	/**
	 * Request code for a like, and in the Luc build also for an unlike; other builds send unlikes
	 * with REQUEST_UN_MOVE_TW.
	 */
	final static int REQUEST_MOVE_TW = 68;
	final static int REQUEST_UN_MOVE_TW = 1069;
	final static int REQUEST_DELETE_TW = 72;
	final static int REQUEST_DELETE_REPLY = 74;
	final static int REQUEST_MOVELIST = 166;
	
	final static int FILE_IS_NOT_IN_SERVER = 0;
	final static int ADD_RECORD = 0xa2;
	/**
	 * Two above ADD_RECORD: 0xa2 + 2 = 0xa4, or 164.
	 */
	final static int DELETE_RECORD = ADD_RECORD+2;
	
	final static int REQUEST_NEWEST_MOVELIST_SUM = 5;

	/**
	 * Marks the message as liked in the local pools, then posts the like on a new thread; the
	 * local change neither waits for nor depends on the server's answer.
	 */
	public static void RequestLikeTw(String from, final Bundle data) {
		try {
			String msgid = data.getString(cfg_key.KEY_MSGID);
			// likeSum is read and the count is written back only for a message the pool holds.
			if (TwDetailPool.isContain(data.getString(cfg_key.KEY_MSGID))) {
				// The count is cast from the pool's Object value; if it is absent, the unboxing
				// throws, the catch below swallows it and LikePool.LikeTw is skipped, though the
				// request thread still starts. Example: a stored count of 4 becomes 5, with
				// KEY_ISMOVED set to true.
				int likeSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(
						cfg_key.KEY_MOVEDSUM);
				TwDetailPool.getTwDetailInfo(data.getString(cfg_key.KEY_MSGID))
						.put(cfg_key.KEY_ISMOVED, true);
				TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_MOVEDSUM,
						likeSum + 1);
			}
			// 加入列表
			LikePool.LikeTw(data.getString(cfg_key.KEY_MSGID));
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

		// The thread reads the message id from the same Bundle the caller passed in, so that
		// Bundle must still hold KEY_MSGID when the thread runs.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg;
				// The Luc build posts only the feed id to a fixed like URL; other builds post the
				// id with ismoved set to "true" to a URL built from the message id.
				if (cfgVersion.isLucVersion()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.feedId,
							data.getString(cfg_key.KEY_MSGID)));
					msg = HttpHelper.Post(cfgUrl.like(),
							REQUEST_MOVE_TW, nameValuePairs);
				} else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID,
							data.getString(cfg_key.KEY_MSGID)));
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_ISMOVED, "true"));
					msg = HttpHelper.Post(cfgUrl.moved(data.getString(cfg_key.KEY_MSGID)),
							REQUEST_MOVE_TW, nameValuePairs);
				}
				// Only a successful answer is forwarded, with the message id copied into its
				// Bundle so BackgroundService can match it to a message; failures end here without
				// notice.
				if (msg != null && HttpHelper.IsSuccessRequest(msg)) {
					((Bundle) msg.obj).putString(cfg_key.KEY_MSGID,
							data.getString(cfg_key.KEY_MSGID));
					BackgroundService.PostMessage(msg);
				}
			}
		}.start();

	}

	public static void RequestMovdTw(Bundle data) {
		RequestLikeTw(lg.fromHere(), data);
	}

	public static void RequestUnMoveTw(Bundle data) {
		RequestUnLikeTw(lg.fromHere(), data);
	}

	/**
	 * Mirror of RequestLikeTw: clears KEY_ISMOVED, lowers the stored count by one (5 becomes 4,
	 * with no lower bound), hands the id to LikePool.UnLikeTw and posts the unlike on a new
	 * thread.
	 */
	public static void RequestUnLikeTw(String from, final Bundle data) {
		try {
			String msgid = data.getString(cfg_key.KEY_MSGID);
			if (TwDetailPool.isContain(data.getString(cfg_key.KEY_MSGID))) {
				int likeSum = (Integer) TwDetailPool.getTwDetailInfo(msgid).get(
						cfg_key.KEY_MOVEDSUM);
				TwDetailPool.getTwDetailInfo(data.getString(cfg_key.KEY_MSGID))
						.put(cfg_key.KEY_ISMOVED, false);
				TwDetailPool.getTwDetailInfo(msgid).put(cfg_key.KEY_MOVEDSUM,
						likeSum - 1);
			}
			
			// 加入列表
			LikePool.UnLikeTw(data.getString(cfg_key.KEY_MSGID));
			
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg;
				if (cfgVersion.isLucVersion()) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.feedId,
							data.getString(cfg_key.KEY_MSGID)));
					// Luc unlikes go to cfgUrl.dislike() but carry REQUEST_MOVE_TW, the same
					// request code as a like, while the other branch uses REQUEST_UN_MOVE_TW.
					msg = HttpHelper.Post(cfgUrl.dislike(),
							REQUEST_MOVE_TW, nameValuePairs);
				} else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID,
							data.getString(cfg_key.KEY_MSGID)));
					nameValuePairs.add(new BasicNameValuePair(
							cfg_key.KEY_ISMOVED, "false"));
					msg = HttpHelper.Post(cfgUrl.moved(data.getString(cfg_key.KEY_MSGID)), REQUEST_UN_MOVE_TW,
							nameValuePairs);
				}

				if (msg != null && HttpHelper.IsSuccessRequest(msg)) {
					((Bundle) msg.obj).putString(cfg_key.KEY_MSGID,
							data.getString(cfg_key.KEY_MSGID));
					BackgroundService.PostMessage(msg);
				}

			}

		}.start();
	}


	/**
	 * 删除一条推
	 * 
	 * @param message_queue
	 *            消息队列
	 * @param msgid
	 *            消息ID
	 */
	public static void RequestDeleteTw(final Handler message_queue, final String msgid) {
		// The DELETE result goes to the given Handler whatever its outcome, with the message id
		// added to its Bundle; with a null Handler the request is still sent and the result is
		// discarded.
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Message msg = HttpHelper.Delete(cfgUrl.deletem(msgid),
						REQUEST_DELETE_TW, nameValuePairs);
				if (message_queue != null) {
					((Bundle) msg.obj).putString(cfg_key.KEY_MSGID, msgid);
					message_queue.sendMessage(msg);
				}
			}

		}.start();

	}

	/**
	 * Sends the DELETE for one comment of a message and discards the returned Message.
	 */
	public static void RequestDeleteReply(final Handler message_queue,
			final String msgid,final String cmtid) {
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				HttpHelper.Delete(cfgUrl.deletec(msgid, cmtid),REQUEST_DELETE_REPLY, nameValuePairs);
			}

		}.start();

	}
	
	/**
	 * Returns true when the response JSON carries code 2000, after posting an empty message 8194
	 * to BackgroundService. Any other code, or an exception while reading the response such as a
	 * null JSON object, yields false and posts nothing.
	 */
	public static boolean IsTokenExpire(Message msg) {
		boolean IsTokenExpire = false;
		JSONObject jsonObject = JSONHelper.getResponseFromMessageAndLog(msg);
		if (lg.isDebug()) {
			lg.i(lg.fromHere(),lg._FUNC_(),""+jsonObject);
		}
		try {
			// 2000: token 过期
			if (jsonObject.has(cfg_key.LUC.code) && 2000 == jsonObject.optInt(cfg_key.LUC.code)) {
				BackgroundService.PostEmptyMessage(8194);
				IsTokenExpire = true;
			}

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}

		}
		return IsTokenExpire;
	}
	
	/**
	 * Builds and sends, on the calling thread, the PUT that publishes the post held by task
	 * taskid, and returns the HttpHelper result with the task id, plus the file path when
	 * hasJustUploadFile is set, added to its Bundle. It does not check for success itself;
	 * DoPushTw does.
	 */
	public static Message doPush(final Handler message_queue,final long taskid,final boolean hasJustUploadFile){
		Message rev;
		
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "PushTw", "taskid = "
					+ taskid + " hasJustUploadFile = " + hasJustUploadFile);
		}
		
		HashMap<String, String> In = new HashMap<String, String>();
		PutTaskItem task = PutTask.getTask(taskid);
		
		if (cfgVersion.isLucVersion()) {
			// Only the presence of KEY_PRIVATE matters; its stored value is ignored and "true" is
			// sent.
			if (task.params.containsKey(cfg_key.KEY_PRIVATE)) {
				In.put(cfg_key.LUC.isPrivate, "true");
			}
			In.put(cfg_key.LUC.message, DataHelper
					.DeleteEnterKey((String) task.params
							.get(cfg_key.KEY_MSG)));
			// Images are expected as a JSONArray in the task and sent as its JSON text; any other
			// type fails the cast and the images are left out.
			if (task.params.containsKey(cfg_key.LUC.images)) {
				try {
					JSONArray arr = (JSONArray) task.params
							.get(cfg_key.LUC.images);
					In.put(cfg_key.LUC.images, arr.toString());
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Values joined with "" become strings even when absent, so a missing duration is sent
			// as the text "null".
			In.put(cfg_key.KEY_MUSICDURATION,
					"" + task.params.get(cfg_key.KEY_MUSICDURATION));
			In.put(cfg_key.KEY_MUSICHASH,
					(String) task.params.get(cfg_key.KEY_MUSICHASH));

			In.put(cfg_key.KEY_MUSICCOLOR,
					"" + task.params.get(cfg_key.KEY_MUSICCOLOR));
			In.put(cfg_key.KEY_MSG, DataHelper
					.DeleteEnterKey((String) task.params
							.get(cfg_key.KEY_MSG)));

			if (task.params.containsKey(cfg_key.KEY_IMAGE)) {
				In.put(cfg_key.KEY_IMAGE,
						(String) task.params.get(cfg_key.KEY_IMAGE));
			}
			if (task.params.containsKey(cfg_key.KEY_PID)) {
				In.put(cfg_key.KEY_PID,
						(String) task.params.get(cfg_key.KEY_PID));
			}
			if (task.params.containsKey(cfg_key.KEY_PRIVATE)) {
				In.put(cfg_key.KEY_PRIVATE, "true");
			}
		}
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "PushTw", In.toString());
		}

		// Pairs are built from the map first, so the music JSON below is appended as one extra
		// pair.
		List<NameValuePair> nameValuePairs = DataHelper
				.HashMapToNameValuePair(In);
		if (cfgVersion.isLucVersion()) {
			// 添加LUC params
			try {
				// org.json drops a key put with a null value, so missing music fields are left out
				// of the object; the duration, joined with "", is never null and is always
				// present.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_KEY, (String) task.params
						.get(cfg_key.KEY_MUSICHASH));
				jsonObject.put(cfg_key.KEY_NAME, (String) task.params
						.get(cfg_key.KEY_MUSICNAME));
				jsonObject.put(cfg_key.KEY_FILENAME, (String) task.params
						.get(cfg_key.KEY_FILENAME));
				jsonObject.put(cfg_key.KEY_ARTIST, (String) task.params
						.get(cfg_key.KEY_MUSICARTIST));
				jsonObject.put(cfg_key.KEY_SIZE, (String) task.params
						.get(cfg_key.KEY_SIZE));
				jsonObject.put(cfg_key.KEY_DURATION, ""
						+ task.params.get(cfg_key.KEY_MUSICDURATION));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.music,
						jsonObject.toString()));

			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
				;
			}
		} else {
			// 添加默认 params
			try {
				// Same object as the Luc branch; only the outer field name differs, KEY_MUSIC
				// instead of LUC.music.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_KEY, (String) task.params
						.get(cfg_key.KEY_MUSICHASH));
				jsonObject.put(cfg_key.KEY_NAME, (String) task.params
						.get(cfg_key.KEY_MUSICNAME));
				jsonObject.put(cfg_key.KEY_FILENAME, (String) task.params
						.get(cfg_key.KEY_FILENAME));
				jsonObject.put(cfg_key.KEY_ARTIST, (String) task.params
						.get(cfg_key.KEY_MUSICARTIST));
				jsonObject.put(cfg_key.KEY_SIZE, (String) task.params
						.get(cfg_key.KEY_SIZE));
				jsonObject.put(cfg_key.KEY_DURATION, ""
						+ task.params.get(cfg_key.KEY_MUSICDURATION));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MUSIC,
						jsonObject.toString()));

			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
				;
			}
		}
		if(lg.isDebug()){
			lg.i(lg.fromHere(),lg._FUNC_(),""+nameValuePairs.toString());
		}
		rev = HttpHelper.Put(PUSH_TW_URL,REQUEST_PUSH_TW,nameValuePairs);
		// rev.obj is cast and written without a null check, so HttpHelper.Put has to return a
		// Message holding a Bundle even when the request fails.
		if (hasJustUploadFile) {
			((Bundle) rev.obj).putString(cfg_key.KEY_FILEPATH,(String) task.params.get(cfg_key.KEY_FILEPATH));
		}
		((Bundle) rev.obj).putInt(cfg_key.KEY_TASK_ID, (int) taskid);
		
		return rev;
	}
	
	/**
	 * Builds the comment PUT for a reply whose audio hash is in the task (DoReply calls it when
	 * KEY_MUSICHASH is present). Unlike doPush, the music object carries only key, name and
	 * artist.
	 */
	private static Message doReplyTwWithFile(long taskid,final boolean hasJustUploadFile) {
		Message rev;
		PutTaskItem task = PutTask.getTask(taskid);

		HashMap<String, String> In = new HashMap<String, String>();
		String msgid = (String) task.params.get(cfg_key.KEY_MSGID);
		if (cfgVersion.isLucVersion()) {
			if (task.params.containsKey(cfg_key.KEY_PRIVATE)) {
				In.put(cfg_key.LUC.isPrivate, "true");
			}
			In.put(cfg_key.LUC.message, DataHelper
					.DeleteEnterKey((String) task.params.get(cfg_key.KEY_MSG)));
			if (task.params.containsKey(cfg_key.LUC.images)) {
				try {
					JSONArray arr = (JSONArray) task.params
							.get(cfg_key.LUC.images);
					In.put(cfg_key.LUC.images, arr.toString());
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			List<NameValuePair> nameValuePairs = DataHelper
					.HashMapToNameValuePair(In);
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_KEY,
						(String) task.params.get(cfg_key.KEY_MUSICHASH));
				jsonObject.put(cfg_key.KEY_NAME,
						(String) task.params.get(cfg_key.KEY_MUSICNAME));
				jsonObject.put(cfg_key.KEY_ARTIST,
						(String) task.params.get(cfg_key.KEY_MUSICARTIST));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MUSIC,
						jsonObject.toString()));

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Luc comments go to a URL built from the parent message id, so that id is not sent as
			// a field.
			rev = HttpHelper.Put(cfgUrl.comment(msgid),REQUEST_REPLY_TW, nameValuePairs);
		} else {
			In.put(cfg_key.KEY_MSG, DataHelper.DeleteEnterKey((String) task.params.get(cfg_key.KEY_MSG)));
			In.put(cfg_key.KEY_MSGID, (String) task.params.get(cfg_key.KEY_MSGID));
			In.put(cfg_key.KEY_REPLY, (String) task.params.get(cfg_key.KEY_REPLY));

			// The root defaults to the replied message and is replaced by that message's own root
			// when the detail pool knows it. Example: replying to comment B whose pool entry has
			// root A sends root A; if B is not in the pool, root B is sent.
			In.put(cfg_key.KEY_ROOT, msgid);
			if (TwDetailPool.isContain(msgid) && TwDetailPool.getTwDetailInfo(msgid).containsKey(cfg_key.KEY_ROOT)) {
				In.put(cfg_key.KEY_ROOT, (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_ROOT));
			}
			// This overwrites the reply value put above: an explicit KEY_REPLY wins, otherwise the
			// reply target is the message id itself.
			if (task.params.containsKey(cfg_key.KEY_REPLY)) {
				In.put(cfg_key.KEY_REPLY, (String) task.params.get(cfg_key.KEY_REPLY));
			} else {
				In.put(cfg_key.KEY_REPLY, (String) task.params.get(cfg_key.KEY_MSGID));
			}
			if (task.params.containsKey(cfg_key.KEY_IMAGE)) {
				In.put(cfg_key.KEY_IMAGE, (String) task.params.get(cfg_key.KEY_IMAGE));
			}
			if (task.params.containsKey(cfg_key.KEY_PRIVATE)) {
				In.put(cfg_key.KEY_PRIVATE, "true");
			}
			List<NameValuePair> nameValuePairs = DataHelper.HashMapToNameValuePair(In);
			
			// 添加默认 params
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(cfg_key.KEY_KEY, (String) task.params.get(cfg_key.KEY_MUSICHASH));
				jsonObject.put(cfg_key.KEY_NAME, (String) task.params.get(cfg_key.KEY_MUSICNAME));
				jsonObject.put(cfg_key.KEY_ARTIST, (String) task.params.get(cfg_key.KEY_MUSICARTIST));
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_MUSIC,
						jsonObject.toString()));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The other build uses the single fixed comment URL and carries message id, root and
			// reply target as fields.
			rev = HttpHelper.Put(REPLAY_TW_URL, REQUEST_REPLY_TW, nameValuePairs);
		}
		((Bundle) rev.obj).putInt(cfg_key.KEY_TASK_ID, (int) taskid);
		if (hasJustUploadFile) {
			((Bundle) rev.obj).putString(cfg_key.KEY_FILEPATH, (String) task.params.get(cfg_key.KEY_FILEPATH));
		}

		return rev;
	}

	/**
	 * Builds the comment PUT for a reply without audio; besides the task id it records the parent
	 * message id under KEY_SOURCE_MSGID in the result's Bundle.
	 */
	private static Message doReplyTwWithoutFile(long taskid) {
		Message rev;
		PutTaskItem task = PutTask.getTask(taskid);

		HashMap<String, String> In = new HashMap<String, String>();
		String msgid = (String) task.params.get(cfg_key.KEY_MSGID);

		// The private flag is put under the key of the running version.
		if (task.params.containsKey(cfg_key.KEY_PRIVATE)) {
			In.put(cfgVersion.isLucVersion() ? cfg_key.LUC.isPrivate : cfg_key.KEY_PRIVATE, "true");
		}
		if (cfgVersion.isLucVersion()) {
			In.put(cfg_key.LUC.message, DataHelper
					.DeleteEnterKey((String) task.params.get(cfg_key.KEY_MSG)));
			// A reply target is sent as feedId only when the task sets one; the parent id is
			// carried in the URL.
			if (task.params.containsKey(cfg_key.KEY_REPLY)) {
				String reply = (String) task.params.get(cfg_key.KEY_REPLY);
				In.put(cfg_key.LUC.feedId, reply);
			}
			rev = HttpHelper.Put(cfgUrl.comment(msgid),REQUEST_REPLY_TW,DataHelper.HashMapToNameValuePair(In));
		} else {
			
			In.put(cfg_key.KEY_MSG, DataHelper.DeleteEnterKey((String) task.params.get(cfg_key.KEY_MSG)));
			// Same root and reply-target rules as doReplyTwWithFile; no music field is added on
			// this path.
			In.put(cfg_key.KEY_ROOT, msgid);
			if (TwDetailPool.isContain(msgid) && TwDetailPool.getTwDetailInfo(msgid).containsKey(cfg_key.KEY_ROOT)) {
				In.put(cfg_key.KEY_ROOT, (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_ROOT));
			}
			if (task.params.containsKey(cfg_key.KEY_REPLY)) {
				In.put(cfg_key.KEY_REPLY, (String) task.params.get(cfg_key.KEY_REPLY));
			} else {
				In.put(cfg_key.KEY_REPLY, (String) task.params.get(cfg_key.KEY_MSGID));
			}
			if (task.params.containsKey(cfg_key.KEY_IMAGE)) {
				In.put(cfg_key.KEY_IMAGE, (String) task.params.get(cfg_key.KEY_IMAGE));
			}
			rev = HttpHelper.Put(REPLAY_TW_URL, REQUEST_REPLY_TW,DataHelper.HashMapToNameValuePair(In));
		}
		((Bundle) rev.obj).putInt(cfg_key.KEY_TASK_ID,(int) taskid);
		((Bundle) rev.obj).putString(cfg_key.KEY_SOURCE_MSGID, msgid);
		return rev;
	}
	
	static final int NOTIFICATION_MSG = 8192;
	/**
	 * 8192 | 10 = 8202, since 8192 has none of the low bits set.
	 */
	static final int DATABASE_OPERATE = NOTIFICATION_MSG|10;
	
	/**
	 * Synchronous POST asking the server about one file: only the KEY_HASH entry of param is sent,
	 * under the Luc key name in both builds, with request code 100.
	 */
	public static Message CheckFileStateInServer(HashMap<String,String> param){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.key, param.get(cfg_key.KEY_HASH)));
		return HttpHelper.Post(cfgUrl.hashstate(),100, nameValuePairs);
	}
	
	/**
	 * Runs doPush on a new thread and decides the task's fate from the answer. An expired token
	 * ends the attempt with the task left in place. Success forwards the answer and removes the
	 * task; any other non-network failure is forwarded but keeps the task.
	 */
	public static void DoPushTw(final Handler message_queue,final long taskid,final boolean hasJustUploadFile){
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "PushTw", "taskid = "+ taskid + " hasJustUploadFile = " + hasJustUploadFile);
		}
		new Thread() {

			@Override
			public void run() {
				// Fetched before the request so its retry count can be read and updated
				// afterwards.
				PutTaskItem task = PutTask.getTask(taskid);
				Message rev = doPush(message_queue,taskid,hasJustUploadFile);
				if (IsTokenExpire(rev)) {
					// token 过期
				}else if (HttpHelper.IsSuccessRequest(rev)) {
					// 发送成功
					message_queue.sendMessage(rev);
					PutTask.removeTask(lg.fromHere(), taskid);
				} else if(HttpHelper.IsNetWorkError(rev)){
					// The retry count lives in the task's params and starts at 0 when absent.
					// Example with a limit of 3: failures at counts 0, 1 and 2 requeue the push
					// and store 1, 2 and 3; the next network failure gives up.
					int retryTimes;
					if(task.params.containsKey(cfg_key.KEY_RETRY_TIMES)){
						retryTimes = (Integer)task.params.get(cfg_key.KEY_RETRY_TIMES);
					}else{
						retryTimes = 0;
					}
					
					if (retryTimes<cfg_Time.MAX_REPLY_RETRY_TIMES) {
						task.params.put(cfg_key.KEY_RETRY_TIMES,retryTimes+1);
						// The retry goes back through the Handler as a REQUEST_PUSH_TW task
						// message rather than calling doPush directly.
						message_queue.sendMessage(PutTask.makePuskTaskMessage(REQUEST_PUSH_TW, taskid));
					}else {
						
						// Adding 1024 moves a pending type off the four send codes, e.g.
						// REQUEST_PUSH_TW 96 becomes 1120 and TRY_TO_PUSH_TW 10095 becomes 11119;
						// any other type is saved unchanged.
						if(REQUEST_PUSH_TW == task.taskType 
								|| REQUEST_REPLY_TW == task.taskType 
								|| TRY_TO_PUSH_TW == task.taskType 
								|| TRY_TO_REPLY_TW == task.taskType ){
							task.taskType += 1024;
						}
						
						// 更新任务
						PutTask.updateTask(task);
						ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.pushTw.PUSH_TW_FAIL_TITLE());
					}
				}else {
					message_queue.sendMessage(rev);
				}
			}

		}.start();
	
	}
	
	/**
	 * Reply counterpart of DoPushTw with the same token, success, retry and give-up handling;
	 * retries are queued as REQUEST_REPLY_TW and the give-up toast comes from cfg_Notice.replyTw.
	 */
	public static void DoReply(final Handler message_queue,final long taskid,final boolean hasJustUploadFile){
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "DoReply", "taskid = "
					+ taskid + " hasJustUploadFile = " + hasJustUploadFile);
		}
		
		new Thread() {
			@Override
			public void run() {
				PutTaskItem task = PutTask.getTask(taskid);
				Message rev;
				
				// ReplyWithFile stores KEY_MUSICHASH once it has hashed the file; its presence
				// selects the request that carries music.
				if(task.params.containsKey(cfg_key.KEY_MUSICHASH)){
					// 文件已上传
					rev = doReplyTwWithFile(taskid,hasJustUploadFile);
				}else {
					// 无需上传文件
					rev = doReplyTwWithoutFile(taskid);
				}
				
				if (IsTokenExpire(rev)) {
					// token 过期
				}else if (HttpHelper.IsSuccessRequest(rev)) {
					// 发送成功
					message_queue.sendMessage(rev);
					PutTask.removeTask(lg.fromHere(), taskid);
				} else if(HttpHelper.IsNetWorkError(rev)){
					int retryTimes;
					if(task.params.containsKey(cfg_key.KEY_RETRY_TIMES)){
						retryTimes = (Integer)task.params.get(cfg_key.KEY_RETRY_TIMES);
					}else{
						retryTimes = 0;
					}
					
					if (retryTimes<cfg_Time.MAX_REPLY_RETRY_TIMES) {
						task.params.put(cfg_key.KEY_RETRY_TIMES,retryTimes+1);
						message_queue.sendMessage(PutTask.makePuskTaskMessage(REQUEST_REPLY_TW, taskid));
					}else {
						
						if(REQUEST_PUSH_TW == task.taskType 
								|| REQUEST_REPLY_TW == task.taskType 
								|| TRY_TO_PUSH_TW == task.taskType 
								|| TRY_TO_REPLY_TW == task.taskType ){
							task.taskType += 1024;
						}
						
						// 更新任务
						PutTask.updateTask(task);
						ToastHelper.SendToastMessage(BackgroundService.message_queue, cfg_Notice.replyTw.REPLY_TW_SUCCESS_FAIL());
					}
					
				}else {
					message_queue.sendMessage(rev);
				}
			}
		}.start();
	}
	
	/**
	 * 回复(文件检测)
	 * @param message_queue
	 * @param taskid
	 * @param filePath
	 */
	public static void ReplyWithFile(final Handler message_queue,final long taskid,final String filePath){
		if (lg.isDebug()) {
			lg.i(lg
					.fromHere(), "ReplyWithFile",
					"taskid = " + taskid + " filePath = "
							+ filePath);
		}
		// Hashes the reply's audio file and asks the server whether it already has it. The path
		// hashed is the task's KEY_FILEPATH read inside the thread; the filePath argument only
		// reaches the log line.
		new Thread() {
			@Override
			public void run() {
				
				PutTaskItem task = PutTask.getTask(taskid);
				
				String filePath = (String) task.params.get(cfg_key.KEY_FILEPATH);
				String musicName = (String) task.params
						.get(cfg_key.KEY_MUSICNAME);
				String artist = (String) task.params
						.get(cfg_key.KEY_MUSICARTIST);

				String hashCode = FileHelper
						.getFileQiniuHashCode(filePath);
				// An unreadable file gives an empty hash: READ_FILE_ERROR is shown and the task is
				// dropped without sending.
				if (DataHelper.IsEmpty(hashCode)) {
					ToastHelper.SendToastMessage(
							BackgroundService.message_queue,
							cfg_Notice.READ_FILE_ERROR);

					PutTask.removeTask(lg.fromHere(), taskid);

				} else {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put(cfg_key.KEY_NAME, musicName);
					param.put(cfg_key.KEY_ARTIST, artist);
					param.put(cfg_key.KEY_HASH, hashCode);
					// Both hash keys are set before the server check, so a later DoReply takes the
					// with-file path.
					task.params.put(cfg_key.KEY_MUSICHASH,hashCode);
					task.params.put(cfg_key.KEY_HASH, hashCode);
					
					Message rev = CheckFileStateInServer(param);
					if(IsTokenExpire(rev)){
						// TOKEN 过期
					}else if (200==HttpHelper.GetStateCode(rev)){
						try {
							JSONObject jsonObject = JSONHelper.getResponseFromMessage(rev);
							// A name in the response means the server holds the file: its name,
							// artist and key replace the local ones, the path leaves the task, and
							// the reply is sent without an upload. The local filePath still holds
							// the path, so the file is copied into the cache under the server key.
							if (jsonObject.has(cfg_key.KEY_NAME)) {
								if(task.params.containsKey(cfg_key.KEY_FILEPATH)){
									task.params.remove(cfg_key.KEY_FILEPATH);
								}
								task.params.put(cfg_key.KEY_MUSICNAME,jsonObject.optString(cfg_key.KEY_NAME));
								task.params.put(cfg_key.KEY_MUSICARTIST,jsonObject.optString(cfg_key.KEY_ARTIST));
								task.params.put(cfg_key.KEY_MUSICHASH,jsonObject.optString(cfg_key.KEY_KEY));
								task.params.put(cfg_key.KEY_HASH,jsonObject.optString(cfg_key.KEY_KEY));
								
								if (lg.isDebug()) {
									lg.i(lg.fromHere(),"file is in server",filePath);
								}
								
								DoReply(message_queue, taskid, false);
								FileTransmiter.CopyFileToCache(filePath, jsonObject.optString(cfg_key.KEY_KEY));
								message_queue.sendMessage(rev);
								
							} else {
								if (lg.isDebug()) {
									lg.i(lg.fromHere(),"file is not in server","");
								}
								
								// The task is queued as UPLOAD_FOR_REPLY, and its params travel as
								// a Bundle in the reply-with-file message.
								task.params.put(cfg_key.KEY_TASK_ID, taskid);
								message_queue.sendMessage(PutTask.makePuskTaskMessage(UPLOAD_FOR_REPLY, taskid));
								message_queue.sendMessage(DataHelper.getReplyWithFileMessage(DataHelper.HashMapToBundle(task.params)));
								
							}
						} catch (Exception e) {
							message_queue.sendMessage(PutTask.makePuskTaskMessage(TRY_TO_REPLY_TW, taskid));
						}

					} else {
						message_queue.sendMessage(PutTask.makePuskTaskMessage(TRY_TO_REPLY_TW, taskid));
					}
				}
				
			}
		}.start();
		
	}
	
	/**
	 * 回复(文件检测)
	 * @param message_queue
	 * @param taskid
	 */
	public static void TryToReplyTw(final Handler message_queue,final long taskid){
		// This thread only chooses the route; DoReply and ReplyWithFile each start a thread of
		// their own.
		new Thread() {
			@Override
			public void run() {
				
				PutTaskItem task = PutTask.getTask(taskid);
				
				String filePath = (String) task.params.get(cfg_key.KEY_FILEPATH);
				if (DataHelper.IsEmpty(filePath)) {
					// An empty path is taken out of the task, so a resent draft replies without a
					// file again.
					task.params.remove(cfg_key.KEY_FILEPATH);
					PutTask.updateTask(task);
					DoReply(message_queue, taskid, false);
				} else {
					ReplyWithFile(message_queue, taskid, filePath);
				}
			}
		}.start();
	
	}
	
	/**
	 * 添加背景音乐，需要做文件检查，先来上传文件
	 * @param message_queue
	 * @param taskid
	 */
	public static void TryToPushTw(final Handler message_queue,final long taskid){
		// Push counterpart of ReplyWithFile: hash the attached audio, ask the server about it,
		// then queue either the push itself or an upload. The file path is always read from the
		// task.
		new Thread() {
			@Override
			public void run() {
				PutTaskItem task = PutTask.getTask(taskid);
				
				String filePath = (String) task.params.get(cfg_key.KEY_FILEPATH);
				String musicName = (String) task.params
						.get(cfg_key.KEY_MUSICNAME);
				String artist = (String) task.params
						.get(cfg_key.KEY_MUSICARTIST);

				String hashCode = FileHelper.getFileQiniuHashCode(filePath);
				if (DataHelper.IsEmpty(hashCode)) {
					ToastHelper.SendToastMessage(
							BackgroundService.message_queue,
							cfg_Notice.READ_FILE_ERROR);

					PutTask.removeTask(lg.fromHere(), taskid);

				} else {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put(cfg_key.KEY_NAME, musicName);
					param.put(cfg_key.KEY_ARTIST, artist);
					param.put(cfg_key.KEY_HASH, hashCode);
					task.params.put(cfg_key.KEY_MUSICHASH,hashCode);
					task.params.put(cfg_key.KEY_HASH, hashCode);
					
					Message rev = CheckFileStateInServer(param);
					// Outside the Luc build a failed check requeues the task as TRY_TO_PUSH_TW
					// with no retry limit; the Luc build reads the body even after a failed
					// request.
					if(!HttpHelper.IsSuccessRequest(rev) && !cfgVersion.isLucVersion()){
						message_queue.sendMessage(PutTask.makePuskTaskMessage(TRY_TO_PUSH_TW, taskid));
					} else{
						try {
							JSONObject jsonObject = JSONHelper.getResponseFromMessageAndLog(rev);
							
							if (lg.isDebug()) {
								lg.i(lg
										.fromHere(),lg._FUNC_(),
										""+jsonObject);
							}
							// The file counts as known when the body has a name or, in the Luc
							// build, when its success flag is true.
							if(jsonObject.has(cfg_key.KEY_NAME)
									||(cfgVersion.isLucVersion()&&jsonObject.optBoolean(cfg_key.LUC.success))){
								if(task.params.containsKey(cfg_key.KEY_FILEPATH)){
									task.params.remove(cfg_key.KEY_FILEPATH);
								}
								// Only the other build takes the server's name and artist; the Luc
								// build keeps the task's own values and the hash computed locally.
								if (!cfgVersion.isLucVersion()) {
									task.params.put(cfg_key.KEY_MUSICNAME,
											jsonObject
													.optString(cfg_key.KEY_NAME));
									task.params.put(cfg_key.KEY_MUSICARTIST,
											jsonObject
													.optString(cfg_key.KEY_ARTIST));
									task.params.put(cfg_key.KEY_MUSICHASH,
											hashCode);
									task.params
											.put(cfg_key.KEY_HASH, hashCode);
								}
								
								if (lg.isDebug()) {
									lg.i(lg.fromHere(),"file is in server","");
								}
	
								// The updated task is saved, then queued for the send step, and
								// the local file is copied into the cache under its hash.
								PutTask.updateTask(task);
								message_queue
										.sendMessage(PutTask.makePuskTaskMessage(
												TwHelper.REQUEST_PUSH_TW, taskid));
								FileTransmiter.CopyFileToCache(filePath, hashCode);
							} else{
								if (lg.isDebug()) {
									lg.i(lg.fromHere(),"file is not in server",filePath);
								}
								// 将task 再次放入消息队列，处理完后，再次放入队列发送消息
								task.params.put(cfg_key.KEY_TASK_ID,(int)taskid);
								message_queue.sendMessage(PutTask.makePuskTaskMessage(TwHelper.UPLOAD_FOR_PUSH_TW, taskid));
								message_queue.sendMessage(DataHelper.getPushTwWithFileMessage(DataHelper.HashMapToBundle(task.params)));
							}
						} catch (Exception e) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
							message_queue.sendMessage(PutTask.makePuskTaskMessage(TRY_TO_PUSH_TW, taskid));
						}

					} 
				}
				
			}
		}.start();
	
	}
	
	/**
	 * Synchronous GET with no fields and request code 100; the raw HttpHelper result is returned
	 * unchecked, as in getUploadImageParam.
	 */
	public static Message getUploadParam(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Message rev = HttpHelper.Get(
				cfgUrl.getuploadparam(), 100,
				nameValuePairs);
		return rev;
	}
	
	public static Message getUploadImageParam(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Message rev = HttpHelper.Get(
				cfgUrl.getImageuploadparam(), 100,
				nameValuePairs);
		return rev;
	}
	
	
	/**
	 * Task types for the check step of a push and of a reply; a given-up task gains 1024, so 10095
	 * and 10097 become 11119 and 11121.
	 */
	static final int TRY_TO_PUSH_TW = 10095;
	static final int TRY_TO_REPLY_TW = 10097;
	/**
	 * Each upload code is followed by its ACK code, one higher: 178 and 179 for a push, 180 and
	 * 181 for a reply.
	 */
	static final int UPLOAD_FOR_PUSH_TW = 178;
	final int ACK_UPLOAD_FOR_PUSH_TW = 179;
	static final int UPLOAD_FOR_REPLY = 180;
	final int ACK_UPLOAD_FOR_REPLY = 181;
	final int DOWNLOAD = 8203;
	
	/**
	 * Same value as the literal 100 passed by CheckFileStateInServer, getUploadParam and
	 * getUploadImageParam.
	 */
	static final int REQUEST_CHECK_SERVER_HAS_THIS_MUSIC = 100;
	
	/**
	 * Fire-and-forget DELETE of one liked music entry; it reuses the REQUEST_DELETE_REPLY code and
	 * discards the result.
	 */
	public static void RequestDeleteLikeMusic(final String musicid){
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				HttpHelper.Delete(cfgUrl.deleteLikeMusic(musicid),REQUEST_DELETE_REPLY, nameValuePairs);
			}
		}.start();
	}

}
