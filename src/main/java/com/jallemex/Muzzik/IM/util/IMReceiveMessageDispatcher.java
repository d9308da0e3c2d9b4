/*
 * DispatchMesage takes one received message through a fixed order of steps. First, one branch per
 * content class fills a Bundle for the broadcast and, for the kinds the history shows, a
 * JSONObject record. Next, AddRecord writes that record to the private chat table. Last, the
 * Bundle is broadcast, and a chat message may post a notification to BackgroundService. The
 * listen-together state (listeners, watchers, listen target and root) lives in IMProfile and is
 * read and written by several branches. A synced song from the current listen target is played by
 * PlayTargetMusic, which also stores a listen-together row.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.jallemex.Muzzik.IM.model.IMCancelListenTogetherMessage;
import com.jallemex.Muzzik.IM.model.IMEnterOrLeaveChatWindowMessage;
import com.jallemex.Muzzik.IM.model.IMFocusMessage;
import com.jallemex.Muzzik.IM.model.IMListenTogetherMessage;
import com.jallemex.Muzzik.IM.model.IMMuzzikMessage;
import com.jallemex.Muzzik.IM.model.IMPlayMuzzikMessage;
import com.jallemex.Muzzik.IM.model.IMQueryOnlineMessage;
import com.jallemex.Muzzik.IM.model.IMScanMuzzikMessage;
import com.jallemex.Muzzik.IM.model.IMScanProfileMessage;
import com.jallemex.Muzzik.IM.model.IMSynDownloadMusicMessage;
import com.jallemex.Muzzik.IM.model.IMSynMusicMessage;
import com.jallemex.Muzzik.IM.model.IMTypingMessage;
import com.jallemex.Muzzik.IM.database.DataBaseOperater;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Operate.OperateType;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_key.IM;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import profile.IMProfile;
import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.BackgroundService;

import util.DataHelper;
import util.brocast.BrocastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;

/**
 * Turns each message that Rong IM hands to the app into the app's own record: it updates the chat
 * state in IMProfile, answers what asks for an answer (ping, listen-together, entering the chat
 * window), stores what the chat history shows, and broadcasts the record to the open chat windows
 * (BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE). Text and muzzik from a user whose chat window is not open
 * count as unread and raise the private chat notification.
 */
public class IMReceiveMessageDispatcher
{
	/**
	 * Each branch below sets MESSAGE_TYPE exactly once, so type is never null after the chain.
	 * TARGET_ID equals the sender because a received private message belongs to the sender's
	 * conversation.
	 */
	public static void DispatchMesage(Context context, io.rong.imlib.model.Message message, int left)
	{
		// The whole handling sits in one try. A payload that new JSONObject cannot parse stops the
		// message there, before storage, broadcast and notification.
		try
		{
			String senderId = message.getSenderUserId();
			MessageContent content = message.getContent();
			// whoever sends is online now
			IMProfile.UpdateLeastOnlineStatusTime(senderId, DataHelper.CgetCurrentTimeStamp());

			Bundle bundle = new Bundle();
			bundle.putLong(cfg_key.KEY_ID, message.getMessageId());
			bundle.putLong(cfg_key.KEY_TIME, message.getSentTime());
			bundle.putString(IM.TARGET_ID, senderId);
			bundle.putString(IM.SENDER_ID, senderId);
			// record only gathers the fields written to the chat table, and it is written only for
			// the types checked after the branches.
			JSONObject record = new JSONObject();
			// extra stays null for every content except text and muzzik. It is read only when a
			// notification is built, to add the sender's name.
			String extra = null;

			if (content instanceof TextMessage)
			{
				String text = ((TextMessage) content).getContent();
				extra = ((TextMessage) content).getExtra();
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_TEXT);
				bundle.putString(cfg_key.KEY_MSG, text);
				record.put(cfg_key.KEY_MSG, text);
				// The cached last chat history is the preview text that the notification below and
				// the conversation row show.
				CacheHelper.UpdateTargetLastChatHistory(context, senderId, text);
			}
			else if (content instanceof IMMuzzikMessage)
			{
				extra = ((IMMuzzikMessage) content).getExtra();
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_MUZZIK);
				bundle.putString(cfg_key.KEY_JSONSTR, ((IMMuzzikMessage) content).getContent());
				record.put(cfg_key.KEY_JSONSTR, ((IMMuzzikMessage) content).getContent());
				// A muzzik has no readable text, so a fixed notice becomes its preview.
				CacheHelper.UpdateTargetLastChatHistory(context, senderId, cfg_Notice.IM.PUSH_CONTENT_MUZZIK_MESSAGE);
			}
			else if (content instanceof IMListenTogetherMessage)
			{
				// the sender listens to this user from now on: tell it what plays here
				IMProfile.AddListner(senderId);
				// The new sender object is not kept anywhere; only its construction is used here.
				new SynPlayMusicMessageSender(context, senderId, Conversation.ConversationType.PRIVATE);
				putListenTo(bundle, IM.LISTEN_TOGETHER, new JSONObject().put(IM.LISTEN_TOGETHER, true).toString());
			}
			else if (content instanceof IMCancelListenTogetherMessage)
			{
				IMProfile.RemoveListner(senderId);
				// The listen target and root are cleared only when this user was following the
				// sender; a cancel from anyone else leaves them.
				if (senderId.equals(IMProfile.GetListentargetId()))
				{
					IMProfile.SetListentargetId("");
					IMProfile.SetListenRoot("");
				}
				putListenTo(bundle, IM.LISTEN_TOGETHER, new JSONObject().put(IM.LISTEN_TOGETHER, false).toString());
			}
			else if (content instanceof IMSynMusicMessage)
			{
				// The payload gets both key sets and the message id before it is stored per sender
				// and broadcast.
				JSONObject info = PlayInfo(((IMSynMusicMessage) content).getContent(), message.getMessageId());
				IMProfile.UpdateTargetPlayInfo(senderId, info);
				IMProfile.UpdateTargetRoot(senderId, info.optString(cfg_key.KEY_ROOT));
				// listening together with the sender: follow its song
				if (senderId.equals(IMProfile.GetListentargetId()))
				{
					IMProfile.SetListenRoot(info.optString(cfg_key.KEY_ROOT));
					// The sent time, not the local time, becomes the time of the listen-together
					// row.
					PlayTargetMusic(context, senderId, message.getSentTime(), info);
				}
				putListenTo(bundle, IM.SYN_PLAY_INFO, info.toString());
			}
			else if (content instanceof IMSynDownloadMusicMessage)
			{
				JSONObject data = new JSONObject(((IMSynDownloadMusicMessage) content).getContent());
				putListenTo(bundle, IM.SYN_DOWNLOAD_INFO, data.toString());
				bundle.putString(cfg_key.KEY_MUSICHASH, data.optString(cfg_key.KEY_MUSICHASH));
			}
			else if (content instanceof IMEnterOrLeaveChatWindowMessage)
			{
				JSONObject data = new JSONObject(((IMEnterOrLeaveChatWindowMessage) content).getContent());
				// Device info is updated only when the platform field equals KEY_ANDROID.
				if (cfg_key.KEY_ANDROID.equals(data.optString(cfg_key.KEY_PLATFORM)))
					IMProfile.UpdateDeviceInfo(senderId, data);
				// optBoolean gives false for a missing key, so a payload without it counts as
				// leaving the window.
				boolean stay = data.optBoolean(IM.SYN_STAY_IN_CHAT_WINDOW);
				if (stay)
				{
					// the sender watches this user's chat window: it gets what plays here
					IMProfile.AddWatcher(senderId);
					new SynPlayMusicMessageSender(context, senderId, Conversation.ConversationType.PRIVATE);
				}
				else
					IMProfile.RemoveWatcher(senderId);
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_STAY_INFO);
				bundle.putBoolean(IM.SYN_STAY_IN_CHAT_WINDOW, stay);
				record.put(IM.SYN_STAY_IN_CHAT_WINDOW, stay);
			}
			else if (content instanceof IMFocusMessage)
			{
				boolean focus = new JSONObject(((IMFocusMessage) content).getContent()).optBoolean(IM.IS_FOCUS);
				// first time: the sender did not watch this user before
				boolean first = focus && !WatchOnlineProfile.isTargetWatchOnMe(context, senderId);
				// The key joins the sender and own id, so sender "42" and own id "7" give "42:7".
				// Unfocusing stores an empty string instead of a timestamp.
				ConfigHelper.WriteConfig(cfg_cache.focus_status, context, senderId + ":" + UserProfile.getId(),
						focus ? DataHelper.CgetCurrentTimeStamp() + "" : "");
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_FOCUS);
				bundle.putBoolean(IM.IS_FOCUS, focus);
				bundle.putBoolean(IM.IS_FIRST_TIME, first);
			}
			else if (content instanceof IMTypingMessage)
			{
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_TYPING);
			}
			else if (content instanceof IMScanProfileMessage)
			{
				// Scanning a profile carries no payload, so only the scan type is stored.
				putScan(bundle, record, IM.MESSAGE_TYPE_SCAN, cfg_key.KEY_USER, null);
			}
			else if (content instanceof IMScanMuzzikMessage)
			{
				putScan(bundle, record, IM.MESSAGE_TYPE_SCAN, cfg_key.KEY_MUZZIK, ((IMScanMuzzikMessage) content).getContent());
			}
			else if (content instanceof IMPlayMuzzikMessage)
			{
				// The same constant serves as both the message type and the sub-type.
				putScan(bundle, record, IM.MESSAGE_TYPE_PLAY_MUZZIK, IM.MESSAGE_TYPE_PLAY_MUZZIK,
						((IMPlayMuzzikMessage) content).getContent());
			}
			else if (content instanceof IMQueryOnlineMessage)
			{
				// a request is answered with an ack; an ack only marks the sender online
				if (!new JSONObject(((IMQueryOnlineMessage) content).getContent()).optBoolean(IM.IS_ACK))
					new PingMessageSender(context, senderId, Conversation.ConversationType.PRIVATE, true);
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_PING);
			}
			else
			{
				bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_UNKNOWN_TYPE);
				bundle.putString(cfg_key.KEY_MSG, cfg_Notice.IM.UN_KNOWN_MESSAGE_TYPE);
			}

			String type = bundle.getString(IM.MESSAGE_TYPE);
			// Only text and muzzik count as chat, for the stored row type and the unread notice
			// below.
			boolean isChat = IM.MESSAGE_TYPE_TEXT.equals(type) || IM.MESSAGE_TYPE_MUZZIK.equals(type);
			// what the chat history shows is stored; chat rows are the normal ones
			if (isChat || IM.MESSAGE_TYPE_STAY_INFO.equals(type) || IM.MESSAGE_TYPE_SCAN.equals(type)
					|| IM.MESSAGE_TYPE_PLAY_MUZZIK.equals(type))
			{
				record.put(IM.SENDER_ID, senderId);
				record.put(IM.MESSAGE_TYPE, type);
				// Text and muzzik are stored as KEY_NORMAL, the other stored kinds under their own
				// type. Listen-to, focus, typing, ping and unknown messages are broadcast only.
				AddRecord(context, senderId, message.getMessageId(), message.getSentTime(),
						isChat ? cfg_key.KEY_NORMAL : type, record);
			}

			// The broadcast goes out for every type, stored or not.
			BrocastHelper.SendReceivePrivateChatRecordMessage(context, bundle);

			// A message in the chat last opened is not counted as unread.
			if (isChat && !senderId.equals(IMProfile.GetLastOpenTargetId()))
			{
				IMProfile.AddUnReadSum(senderId);
				Bundle notice = new Bundle();
				notice.putString(IM.TARGET_ID, senderId);
				// The preview is read back from the cache written in the text or muzzik branch.
				notice.putString(IM.PUSH_CONTENT, CacheHelper.ReadTargetLastChatHistory(context, senderId));
				// If extra is not valid JSON, the exception lands after the broadcast, so only the
				// notification is lost.
				if (!DataHelper.IsEmpty(extra))
					notice.putString(IM.TARGET_NAME, new JSONObject(extra).optString(cfg_key.KEY_NAME));
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.NOTIFICATION_PRIVATE_CHAT, notice));
			}
		}
		catch (Exception e)
		{
			// Failures are printed only in debug builds; otherwise the message is dropped
			// silently.
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Stores that the song in musicInfo was listened to together with targetId, as a chat history
	 * row keyed by msgid.
	 */
	public static void AddListenTogetherMusicRecord(Context context, String targetId, long msgid, long time,
			JSONObject musicInfo)
	{
		// getString throws if any of the three song keys is missing, and then no row is stored.
		try
		{
			JSONObject record = new JSONObject();
			record.put(IM.SENDER_ID, targetId);
			record.put(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_LISTENTOGETHER);
			record.put(cfg_key.KEY_MUSICNAME, musicInfo.getString(cfg_key.KEY_MUSICNAME));
			record.put(cfg_key.KEY_MUSICARTIST, musicInfo.getString(cfg_key.KEY_MUSICARTIST));
			record.put(cfg_key.KEY_MUSICHASH, musicInfo.getString(cfg_key.KEY_MUSICHASH));
			AddRecord(context, targetId, msgid, time, IM.MESSAGE_TYPE_LISTENTOGETHER, record);
		}
		catch (Exception e)
		{
			if (lg.isDebug())
				e.printStackTrace();
		}
	}

	/**
	 * Every chat row is written the same way here, with IS_PUSH_FAIL always 0 and the record as a
	 * JSON string.
	 */
	private static void AddRecord(Context context, String targetId, long msgid, long time, String type, JSONObject record)
	{
		Bundle params = new Bundle();
		params.putString(IM.TABLE, cfg_cache.TablePrivateChatRecord);
		params.putLong(cfg_key.KEY_ID, msgid);
		params.putString(IM.TARGET_ID, targetId);
		params.putLong(cfg_key.KEY_TIME, time);
		// The day is formatted in the device's default time zone, so rows group by the local
		// calendar day of the sent time.
		params.putString(cfg_key.KEY_DAY, new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
		params.putString(cfg_key.KEY_TYPE, type);
		params.putLong(IM.IS_PUSH_FAIL, 0);
		params.putString(cfg_key.KEY_JSONSTR, record.toString());
		DataBaseOperater.AddRecord(context, params);
	}

	/**
	 * All listen-to messages share MESSAGE_TYPE_LISTENTO; KEY_TYPE tells them apart, and the
	 * payload travels as a JSON string.
	 */
	private static void putListenTo(Bundle bundle, String type, String jsonString)
	{
		bundle.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_LISTENTO);
		bundle.putString(cfg_key.KEY_TYPE, type);
		bundle.putString(cfg_key.KEY_JSONSTR, jsonString);
	}

	/**
	 * The record gets the same sub-type as the bundle. A null jsonString leaves KEY_JSONSTR out of
	 * both.
	 */
	private static void putScan(Bundle bundle, JSONObject record, String msgType, String scanType, String jsonString)
			throws Exception
	{
		bundle.putString(IM.MESSAGE_TYPE, msgType);
		bundle.putString(cfg_key.KEY_TYPE, scanType);
		record.put(cfg_key.KEY_TYPE, scanType);
		if (jsonString != null)
		{
			bundle.putString(cfg_key.KEY_JSONSTR, jsonString);
			record.put(cfg_key.KEY_JSONSTR, jsonString);
		}
	}

	/**
	 * The synced song under both key sets the chat reads (name/artist/key and
	 * musicname/musicartist/musichash), with the id of the message that brought it.
	 */
	private static JSONObject PlayInfo(String jsonString, long msgid) throws Exception
	{
		// Missing KEY_NAME, KEY_ARTIST or KEY_KEY become "" through optString. So {KEY_NAME:"A",
		// KEY_KEY:"k"} gains KEY_MUSICNAME "A", KEY_MUSICARTIST "" and KEY_MUSICHASH "k".
		JSONObject info = new JSONObject(jsonString);
		info.put(cfg_key.KEY_MUSICNAME, info.optString(cfg_key.KEY_NAME));
		info.put(cfg_key.KEY_MUSICARTIST, info.optString(cfg_key.KEY_ARTIST));
		info.put(cfg_key.KEY_MUSICHASH, info.optString(cfg_key.KEY_KEY));
		info.put(cfg_key.KEY_MSGID, msgid);
		return info;
	}

	/** Plays the target's song unless it already plays, and records it as listened together. */
	private static void PlayTargetMusic(Context context, String targetId, long time, JSONObject info)
	{
		PlayTask task = new PlayTask();
		task.setInfo(IM.LISTEN_TOGETHER, DataHelper.JsonToHashMap(info));
		// Returning here keeps a repeated sync of the playing song from restarting it and from
		// adding a second listen-together row.
		if (task.isSameTask(PlayQueue.getCurrentPlayTask()))
			return;
		PlayQueue.setCurrentTask(task);
		Bundle bundle = new Bundle();
		bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYKEY);
		// The song key serves as both the file path and the hash for the play-by-key request.
		bundle.putString(cfg_key.KEY_FILEPATH, info.optString(cfg_key.KEY_KEY));
		bundle.putString(cfg_key.KEY_MUSICHASH, info.optString(cfg_key.KEY_KEY));
		BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), OperateType.PLAY_MUSIC, bundle));
		// The row is keyed by the id of the sync message, which PlayInfo put into info.
		AddListenTogetherMusicRecord(context, targetId, info.optLong(cfg_key.KEY_MSGID), time, info);
	}
}
