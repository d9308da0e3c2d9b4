/*
 * Turns a user-profile JSON reply into the shared Data map under the app's cfg_key names, and
 * registers the user's id, name and avatar in UserInfoPool. GetData and GetDataFromCache route to
 * LucGetData when cfgVersion.isLucVersion() is set, since that build reads different LUC field
 * names. Otherwise they read the standard keys. GetUserDetailData instead fills placeholder values
 * from a Bundle. Every path catches any exception, calls DealWithError, and still returns the
 * superclass GetData result, so Data may hold only the fields written before the failure.
 */
package com.jallemex.Muzzik.ackdata;

import android.os.Bundle;

import config.cfgVersion;
import config.cfg_key;

import datatype.UserInfo;

import java.util.HashMap;

import model.UserInfoPool;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class UserDetailAckData extends AckData{

	@Override
	public HashMap<String, Object> GetData(JSONObject jsonresult)
	{	
		// The version flag alone picks the JSON field names. LucGetData handles the LUC layout,
		// and the branch below handles the standard layout.
		if(cfgVersion.isLucVersion())
		{
			return LucGetData(jsonresult);
		}else
		{
			try{
				// optString and optInt never throw on a missing key: an absent name becomes "" and
				// an absent count becomes 0, so these keys are always present in Data.
				Data.put(cfg_key.KEY_UID, jsonresult.optString(cfg_key.KEY_ID));
				Data.put(cfg_key.KEY_UNAME, jsonresult.optString(cfg_key.KEY_NAME));
				Data.put(cfg_key.KEY_GENDER, jsonresult.optString(cfg_key.KEY_GENDER));
				Data.put(cfg_key.KEY_FOLLOWERSUM, jsonresult.optInt(cfg_key.KEY_FOLLOWERSUM));
				Data.put(cfg_key.KEY_FOLLOWINGSUM, jsonresult.optInt(cfg_key.KEY_FOLLOWINGSUM));
				Data.put(cfg_key.KEY_MUSICTOTAL, jsonresult.optInt(cfg_key.KEY_MUSICTOTAL));
				Data.put(cfg_key.KEY_AVATAR,jsonresult.optString(cfg_key.KEY_AVATAR));
				// The pool entry is added before the remaining fields are read, so a later
				// exception still leaves the user registered. The String casts hold because
				// optString never returns null.
				UserInfoPool.addUserInfo(new UserInfo((String)Data.get(cfg_key.KEY_UID),(String)Data.get(cfg_key.KEY_UNAME),(String)Data.get(cfg_key.KEY_AVATAR)));
				Data.put(cfg_key.KEY_DESCRIPTION,jsonresult.optString(cfg_key.KEY_DESCRIPTION));
				Data.put(cfg_key.KEY_MOVEDTOTAL, jsonresult.optInt(cfg_key.KEY_MOVEDTOTAL));
				Data.put(cfg_key.KEY_MUZZIKTOTAL,jsonresult.optInt(cfg_key.KEY_MUZZIKTOTAL));
				
				// Topic total is written only when the reply carries it. The follow and fan flags
				// always end up as booleans, defaulting to false.
				if(jsonresult.has(cfg_key.KEY_TOPICTOTAL))
					Data.put(cfg_key.KEY_TOPICTOTAL, jsonresult.optInt(cfg_key.KEY_TOPICTOTAL));
				
				if(jsonresult.has(cfg_key.KEY_ISFOLLOW))
					Data.put(cfg_key.KEY_ISFOLLOW, jsonresult.optBoolean(cfg_key.KEY_ISFOLLOW));
				else
					Data.put(cfg_key.KEY_ISFOLLOW, false);
				
				if(jsonresult.has(cfg_key.KEY_ISFANS))
					Data.put(cfg_key.KEY_ISFANS, jsonresult.optBoolean(cfg_key.KEY_ISFANS));
				else
					Data.put(cfg_key.KEY_ISFANS, false);
				
				if(jsonresult.has(cfg_key.KEY_COMPANY))
				{		
					String company = jsonresult.optString(cfg_key.KEY_COMPANY);
					// Strips leading space characters only, one per pass, so "  Acme" becomes
					// "Acme". Tabs and trailing spaces are kept.
					while(!DataHelper.IsEmpty(company) && ' ' == company.charAt(0))
					{
						if(company.length() == 0){
							company = "";
							break;
						}
						company = company.substring(1,company.length());
					}
					
					// A company that is empty after trimming is not stored at all, so readers must
					// treat the key as optional.
					if(!DataHelper.IsEmpty(company))
						Data.put(cfg_key.KEY_COMPANY, company);
				}
				
				if(jsonresult.has(cfg_key.KEY_SCHOOL))
				{
					
					String school = jsonresult.optString(cfg_key.KEY_SCHOOL);
					
					while(!DataHelper.IsEmpty(school) && ' ' == school.charAt(0))
					{
						if(school.length() == 0){
							school = "";
							break;
						}
						school = school.substring(1, school.length());
					}
					
					if(!DataHelper.IsEmpty(school))
						Data.put(cfg_key.KEY_SCHOOL, school);
				}
				
				// Birthday is stored as a String under the LUC build and as a long otherwise, and
				// it is absent when the reply lacks it.
				if(jsonresult.has(cfg_key.KEY_BIRTHDAY))
				{
					if(cfgVersion.isLucVersion())
						Data.put(cfg_key.KEY_BIRTHDAY, jsonresult.optString(cfg_key.KEY_BIRTHDAY));
					else
						Data.put(cfg_key.KEY_BIRTHDAY, jsonresult.optLong(cfg_key.KEY_BIRTHDAY));
				}
				
				if(jsonresult.has(cfg_key.KEY_CONSTELLATION))
					Data.put(cfg_key.KEY_CONSTELLATION, jsonresult.optString(cfg_key.KEY_CONSTELLATION));
				
				// optJSONArray yields null when the value is not an array, so the stored value may
				// be null.
				if(jsonresult.has(cfg_key.KEY_MUSIC_STYLE))
					Data.put(cfg_key.KEY_MUSIC_STYLE, jsonresult.optJSONArray(cfg_key.KEY_MUSIC_STYLE));
				
				if(jsonresult.has(cfg_key.IM.IS_SUPPORT_CHAT))
					Data.put(cfg_key.IM.IS_SUPPORT_CHAT, jsonresult.optBoolean(cfg_key.IM.IS_SUPPORT_CHAT));
				
			}catch(Exception e)
			{
				DealWithError();
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "error", "GetDataError");
					e.printStackTrace();
				}
			}
			// Runs on both success and failure; the returned map comes from AckData's GetData.
			return super.GetData(jsonresult);
		}
		
	}
	
	
	/**
	 * Same mapping as GetData for JSON read from a local cache, with three differences. The pool
	 * is not overwritten, company and school are stored without trimming, and birthday is always
	 * read as a long.
	 */
	public HashMap<String, Object> GetDataFromCache(JSONObject jsonresult)
	{
		if(cfgVersion.isLucVersion())
		{
			return LucGetData(jsonresult);
		}else
		{
			try{
				Data.put(cfg_key.KEY_UID, jsonresult.optString(cfg_key.KEY_ID));
				Data.put(cfg_key.KEY_UNAME, jsonresult.optString(cfg_key.KEY_NAME));
				Data.put(cfg_key.KEY_GENDER, jsonresult.optString(cfg_key.KEY_GENDER));
				Data.put(cfg_key.KEY_FOLLOWERSUM, jsonresult.optInt(cfg_key.KEY_FOLLOWERSUM));
				Data.put(cfg_key.KEY_FOLLOWINGSUM, jsonresult.optInt(cfg_key.KEY_FOLLOWINGSUM));
				Data.put(cfg_key.KEY_MUSICTOTAL, jsonresult.optInt(cfg_key.KEY_MUSICTOTAL));
				Data.put(cfg_key.KEY_AVATAR,jsonresult.optString(cfg_key.KEY_AVATAR));
				// Skips the pool when the id is already known, so cached data does not replace a
				// fresher entry's name or avatar.
				if(!UserInfoPool.isContainUser((String)Data.get(cfg_key.KEY_UID)))
				{
					UserInfoPool.addUserInfo(new UserInfo(
							(String)Data.get(cfg_key.KEY_UID),
							(String)Data.get(cfg_key.KEY_UNAME),
							(String)Data.get(cfg_key.KEY_AVATAR))
					);
				}
				Data.put(cfg_key.KEY_DESCRIPTION,jsonresult.optString(cfg_key.KEY_DESCRIPTION));
				Data.put(cfg_key.KEY_MOVEDTOTAL, jsonresult.optInt(cfg_key.KEY_MOVEDTOTAL));
				Data.put(cfg_key.KEY_MUZZIKTOTAL,jsonresult.optInt(cfg_key.KEY_MUZZIKTOTAL));
				
				if(jsonresult.has(cfg_key.KEY_TOPICTOTAL))
					Data.put(cfg_key.KEY_TOPICTOTAL, jsonresult.optInt(cfg_key.KEY_TOPICTOTAL));
				
				if(jsonresult.has(cfg_key.KEY_ISFOLLOW))
					Data.put(cfg_key.KEY_ISFOLLOW, jsonresult.optBoolean(cfg_key.KEY_ISFOLLOW));
				else
					Data.put(cfg_key.KEY_ISFOLLOW, false);
				
				if(jsonresult.has(cfg_key.KEY_ISFANS))
					Data.put(cfg_key.KEY_ISFANS, jsonresult.optBoolean(cfg_key.KEY_ISFANS));
				else
					Data.put(cfg_key.KEY_ISFANS, false);
				
				// Unlike GetData, the value is stored as-is even if empty or space-led.
				if(jsonresult.has(cfg_key.KEY_COMPANY))
					Data.put(cfg_key.KEY_COMPANY, jsonresult.optString(cfg_key.KEY_COMPANY));
				
				if(jsonresult.has(cfg_key.KEY_SCHOOL))
					Data.put(cfg_key.KEY_SCHOOL, jsonresult.optString(cfg_key.KEY_SCHOOL));
				
				if(jsonresult.has(cfg_key.KEY_BIRTHDAY))
					Data.put(cfg_key.KEY_BIRTHDAY, jsonresult.optLong(cfg_key.KEY_BIRTHDAY));
				
				if(jsonresult.has(cfg_key.KEY_CONSTELLATION))
					Data.put(cfg_key.KEY_CONSTELLATION, jsonresult.optString(cfg_key.KEY_CONSTELLATION));
				
				if(jsonresult.has(cfg_key.KEY_MUSIC_STYLE))
					Data.put(cfg_key.KEY_MUSIC_STYLE, jsonresult.optJSONArray(cfg_key.KEY_MUSIC_STYLE));
				
				if(jsonresult.has(cfg_key.IM.IS_SUPPORT_CHAT))
					Data.put(cfg_key.IM.IS_SUPPORT_CHAT, jsonresult.optBoolean(cfg_key.IM.IS_SUPPORT_CHAT));
				
			}catch(Exception e)
			{
				DealWithError();
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), "error", "GetDataError");
					e.printStackTrace();
				}
			}
			return super.GetData(jsonresult);
		}
	}
	
	@Override
	public HashMap<String, Object> GetData(Bundle data)
	{	
			return super.GetData(data);
	}
	
	/**
	 * Builds a minimal profile from a Bundle passed between screens. It keeps id, name and image,
	 * and fills zero counts and not-following so the profile view has values before the network
	 * reply arrives.
	 */
	public HashMap<String, Object> GetUserDetailData(Bundle data)
	{
		try{
			String imgurl = data.getString(cfg_key.KEY_UIMG);
			// Bundle.getString returns null for a missing key, and the image URL is stored as ""
			// instead.
			if(imgurl == null)
				imgurl = "";
			
			Data.put(cfg_key.KEY_UID, data.getString(cfg_key.KEY_UID));
			Data.put(cfg_key.KEY_UNAME,data.getString(cfg_key.KEY_UNAME));
			Data.put(cfg_key.KEY_UIMG, imgurl);
			// These counters are the String "0", whereas the JSON paths store Integer values under
			// FOLLOWERSUM and FOLLOWINGSUM.
			Data.put(cfg_key.KEY_MLISTSUM, "0");
			Data.put(cfg_key.KEY_MOVEDSUM, "0");
			Data.put(cfg_key.KEY_FOLLOWERSUM, "0");
			Data.put(cfg_key.KEY_FOLLOWINGSUM, "0");
			Data.put(cfg_key.KEY_ISFOLLOW, false);
			Data.put(cfg_key.KEY_FBGENDER, "0");
		}catch(Exception e)
		{
			DealWithError();
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), "error", "GetDataError");
				e.printStackTrace();
			}
		}
		
		// Goes through this class's GetData(Bundle), which defers straight to the superclass.
		return this.GetData(data);
		
	}
	
	/**
	 * Reads the LUC reply layout into the same Data keys as the standard path, including the same
	 * pool registration, company and school trimming, and defaults of false for the follow and fan
	 * flags.
	 */
	public HashMap<String, Object> LucGetData(JSONObject jsonresult)
	{
		try{
			Data.put(cfg_key.KEY_UID, jsonresult.optString(cfg_key.LUC._id));
			Data.put(cfg_key.KEY_UNAME, jsonresult.optString(cfg_key.LUC.name));
			Data.put(cfg_key.KEY_GENDER, jsonresult.optString(cfg_key.LUC.gender));
			// The LUC followingCount value is stored under KEY_FOLLOWERSUM, and a missing, zero or
			// negative value becomes 0.
			if(jsonresult.optInt(cfg_key.LUC.followingCount,0) <= 0)
				Data.put(cfg_key.KEY_FOLLOWERSUM, 0);
			else
				Data.put(cfg_key.KEY_FOLLOWERSUM, jsonresult.optInt(cfg_key.LUC.followingCount,0));
			
			// Both branches store the same optInt value, so followerCount goes under
			// KEY_FOLLOWINGSUM as-is, including negatives, with 0 when absent. The music, love and
			// feed counts below follow the same pattern.
			if(jsonresult.optInt(cfg_key.LUC.followerCount,0) <= 0)
				Data.put(cfg_key.KEY_FOLLOWINGSUM, jsonresult.optInt(cfg_key.LUC.followerCount));
			else
				Data.put(cfg_key.KEY_FOLLOWINGSUM, jsonresult.optInt(cfg_key.LUC.followerCount));
			
			if(jsonresult.optInt(cfg_key.LUC.musicCount,0) <= 0)
				Data.put(cfg_key.KEY_MUSICTOTAL, jsonresult.optInt(cfg_key.LUC.musicCount,0));
			else
				Data.put(cfg_key.KEY_MUSICTOTAL, jsonresult.optInt(cfg_key.LUC.musicCount));
			
			Data.put(cfg_key.KEY_AVATAR,jsonresult.optString(cfg_key.LUC.avatar));
			UserInfoPool.addUserInfo(new UserInfo((String)Data.get(cfg_key.KEY_UID),(String)Data.get(cfg_key.KEY_UNAME),(String)Data.get(cfg_key.KEY_AVATAR)));
			// Description, birthday, constellation, music style and chat support are still read
			// through the standard cfg_key names, not LUC ones.
			Data.put(cfg_key.KEY_DESCRIPTION,jsonresult.optString(cfg_key.KEY_DESCRIPTION));

			if(jsonresult.optInt(cfg_key.LUC.loveCount,0) <= 0)
				Data.put(cfg_key.KEY_MOVEDTOTAL, jsonresult.optInt(cfg_key.LUC.loveCount));
			else
				Data.put(cfg_key.KEY_MOVEDTOTAL, jsonresult.optInt(cfg_key.LUC.loveCount));
			
			if(jsonresult.optInt(cfg_key.LUC.feedCount,0) <= 0)
				Data.put(cfg_key.KEY_MUZZIKTOTAL, jsonresult.optInt(cfg_key.LUC.feedCount));
			else
				Data.put(cfg_key.KEY_MUZZIKTOTAL, jsonresult.optInt(cfg_key.LUC.feedCount));
			
			if(jsonresult.has(cfg_key.LUC.topicCount))
				Data.put(cfg_key.KEY_TOPICTOTAL, jsonresult.optInt(cfg_key.LUC.topicCount));
			
			if(jsonresult.has(cfg_key.LUC.isFollowed))
				Data.put(cfg_key.KEY_ISFOLLOW, jsonresult.optBoolean(cfg_key.LUC.isFollowed));
			else
				Data.put(cfg_key.KEY_ISFOLLOW, false);
			
			if(jsonresult.has(cfg_key.LUC.isFan))
				Data.put(cfg_key.KEY_ISFANS, jsonresult.optBoolean(cfg_key.LUC.isFan));
			else
				Data.put(cfg_key.KEY_ISFANS, false);
			
			if(jsonresult.has(cfg_key.LUC.company))
			{		
				String company = jsonresult.optString(cfg_key.LUC.company);
				while(!DataHelper.IsEmpty(company) && ' ' == company.charAt(0))
				{
					if(company.length() == 0){
						company = "";
						break;
					}
					company = company.substring(1,company.length());
				}
				
				if(!DataHelper.IsEmpty(company))
					Data.put(cfg_key.KEY_COMPANY, company);
			}
			
			if(jsonresult.has(cfg_key.LUC.school))
			{
				
				String school = jsonresult.optString(cfg_key.LUC.school);
				
				while(!DataHelper.IsEmpty(school) && ' ' == school.charAt(0))
				{
					if(school.length() == 0){
						school = "";
						break;
					}
					school = school.substring(1, school.length());
				}
				
				if(!DataHelper.IsEmpty(school))
					Data.put(cfg_key.KEY_SCHOOL, school);
			}
			
			// This method is reached from GetData only under the LUC build, where birthday is kept
			// as a String.
			if(jsonresult.has(cfg_key.KEY_BIRTHDAY))
			{
				if(cfgVersion.isLucVersion())
					Data.put(cfg_key.KEY_BIRTHDAY, jsonresult.optString(cfg_key.KEY_BIRTHDAY));
				else
					Data.put(cfg_key.KEY_BIRTHDAY, jsonresult.optLong(cfg_key.KEY_BIRTHDAY));
			}
			
			if(jsonresult.has(cfg_key.KEY_CONSTELLATION))
				Data.put(cfg_key.KEY_CONSTELLATION, jsonresult.optString(cfg_key.KEY_CONSTELLATION));
			
			if(jsonresult.has(cfg_key.KEY_MUSIC_STYLE))
				Data.put(cfg_key.KEY_MUSIC_STYLE, jsonresult.optJSONArray(cfg_key.KEY_MUSIC_STYLE));
			
			if(jsonresult.has(cfg_key.IM.IS_SUPPORT_CHAT))
				Data.put(cfg_key.IM.IS_SUPPORT_CHAT, jsonresult.optBoolean(cfg_key.IM.IS_SUPPORT_CHAT));
			
		}catch(Exception e)
		{
			DealWithError();
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), "error", "GetDataError");
				e.printStackTrace();
			}
		}
		return super.GetData(jsonresult);
	}

}
