package com.jallemex.Muzzik.activity.homePageData;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.jallemex.Muzzik.IM.adapter.IMNotificationAdapter;

import config.cfgVersion;
import config.cfg_key;

import java.util.HashMap;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import model.UserInfoPool;

import org.json.JSONObject;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;

/**
 * Notification tab: the notify pool (unread counts by class), an upgrade row when a newer version
 * is known, and one row per private chat conversation, newest activity first.
 */
public class Notification extends homePageSonPage
{
	IMNotificationAdapter adapter;

	@Override
	public void init(Context context, Handler msgQ)
	{
		super.init(context, msgQ);
		Tag = "Notification";
		listview = new ListView(context);
		// The adapter shares the getData() list, so edits to the list show after
		// notifyDataSetChanged.
		adapter = new IMNotificationAdapter(context, msgQ, getData(), 0);
		adapter.setAdapterName(Tag);
		listview.setAdapter(adapter);
	}

	public void ReadCache()
	{
		ReadVersionInfo();
		ReadConversations();
	}

	/**
	 * The upgrade row shows only when the stored version number is newer than the running one.
	 */
	public void ReadVersionInfo()
	{
		HashMap<String, String> versionInfo = null;
		try
		{
			String jsonString = ConfigHelper.ReadConfig(mContext, cfg_key.KEY_VERSIONINFO);
			if (!DataHelper.IsEmpty(jsonString))
			{
				String versionNum = new JSONObject(jsonString).optString(cfg_key.KEY_VERSIONNUM);
				// A missing version info or a parse error leaves versionInfo null, which means no
				// upgrade row.
				if (DataHelper.frontStringIsSmaller(cfgVersion.Version(), versionNum))
				{
					versionInfo = new HashMap<String, String>();
					versionInfo.put(cfg_key.KEY_VERSIONNUM, versionNum);
				}
			}
		}
		catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		adapter.setVersionInfo(versionInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * One row per conversation the IM client holds; users not known yet are looked up in the cache,
	 * whose load broadcast refreshes the rows.
	 */
	public void ReadConversations()
	{
		// The list is rebuilt in the order the IM client returns.
		getData().clear();
		List<Conversation> conversations = RongIMClient.getInstance().getConversationList();
		if (conversations != null)
		{
			for (Conversation item : conversations)
			{
				String uid = item.getTargetId();
				if (DataHelper.IsEmpty(uid))
				{
					continue;
				}
				getData().add(makeRow(uid));
				if (!UserInfoPool.isContainUser(uid))
				{
					// When loading finishes, the cache broadcast refreshes these rows.
					CacheHelper.checkUserInfoCache(mContext, uid);
				}
			}
		}
		// An empty list makes the adapter show its no-chat-record state.
		if (getData().isEmpty())
		{
			adapter.hasNotChatRecord();
		}
		adapter.notifyDataSetChanged();
	}

	HashMap<String, Object> makeRow(String targetId)
	{
		HashMap<String, Object> row = new HashMap<String, Object>();
		// The id goes under both keys. NotificationPrivateChat reads TARGET_ID.
		row.put(cfg_key.KEY_UID, targetId);
		row.put(cfg_key.IM.TARGET_ID, targetId);
		return row;
	}

	int indexOfTarget(String targetId)
	{
		for (int i = 0; i < getData().size(); i++)
		{
			if (targetId.equals(getData(i).get(cfg_key.IM.TARGET_ID)))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * A message sent or received moves its conversation to the top, adding it when it is new.
	 */
	public void MoveConversationToTop(String targetId)
	{
		if (DataHelper.IsEmpty(targetId))
		{
			return;
		}
		int pos = indexOfTarget(targetId);
		// An existing row is moved, not copied, so a target never appears twice.
		HashMap<String, Object> row = pos < 0 ? makeRow(targetId) : getData().remove(pos);
		getData().add(0, row);
		adapter.notifyDataSetChanged();
	}

	public void removeConversation(String targetId)
	{
		int pos = indexOfTarget(targetId);
		if (pos >= 0)
		{
			getData().remove(pos);
		}
		if (getData().isEmpty())
		{
			adapter.hasNotChatRecord();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unread counts live in NotificationProfile and IMProfile; the pool and chat rows read them
	 * when they are bound.
	 */
	public void CheckCount()
	{
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CheckCount();
	}

	@Override
	public void DispatchMessage(Message msg)
	{
		// 12348 and 12349 need a Bundle in obj; any other obj throws ClassCastException. Codes not
		// listed only refresh counts.
		switch (msg.what)
		{
			case 8251:
				ReadVersionInfo();
				break;
			case 12348:
			case 12349:
				MoveConversationToTop(((Bundle) msg.obj).getString(cfg_key.IM.TARGET_ID));
				break;
			case 12353:
			case 12357:
			case 12359:
				ReadConversations();
				break;
			default:
				CheckCount();
				break;
		}
	}
}
