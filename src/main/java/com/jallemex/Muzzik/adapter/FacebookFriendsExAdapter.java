/*
 * Shows a friend list whose rows are inflated from the shared contact layout, each row's text
 * taken from the "name" entry of the HashMap at its position. The name view is found once, when
 * the row is first inflated, and kept in a ViewHolder stored as the row's tag, so recycled rows
 * skip the lookup.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FacebookFriendsExAdapter extends BaseListViewAdapter
{


	public FacebookFriendsExAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(c, msg_queue, appList, resource);
	}

	private class ViewHolder
	{
		TextView musicname;
		ImageView state;
		TextView username;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated without a parent; the list attaches the returned row itself.
			convertView = mInflater
					.inflate(R.layout.contacts_list_item, null);
			viewHolder.username = (TextView) convertView.findViewById(R.id.contacts_list_name);
			// The tag is what lets the else branch get the holder back when the list hands this
			// row in again.
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();


		}
		// The music name view is hidden where the layout has one; the shared contact layout has none.
		if (viewHolder.musicname != null)
			viewHolder.musicname.setVisibility(View.GONE);
		String profile_img = (String) ((HashMap) getItem(position)).get("img");
		// Each item must be a HashMap whose "name" value is a String, or the cast fails.
		String username = (String) ((HashMap) getItem(position)).get("name");
		viewHolder.username.setText(username);
		return convertView;
	}
}
