/*
 * Wraps an IM message as two strings, a JSON text and an extra value, with the same conversions as
 * the other message classes: Parcel in and out through writeToParcel and the Parcel constructor,
 * and UTF-8 JSON through encode and the byte[] constructor. encode, writeToParcel and the byte[]
 * constructor catch their own exceptions; failures leave fields null or make encode return null,
 * with a stack trace only in debug builds.
 */
package com.jallemex.Muzzik.IM.model;

import android.os.Parcel;
import android.os.Parcelable;

import config.cfg_key;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

/**
 * Flag 0, the same as IMFocusMessage and IMListenTogetherMessage.
 */
@MessageTag(value = "Muzzik:cancellistento", flag =0)
public class IMCancelListenTogetherMessage extends MessageContent 
{

	String jsString;
	String extra;
	
	public IMCancelListenTogetherMessage(String jsStr,String extra) 
	{
		jsString = jsStr;
		this.extra = extra;
	}

	public IMCancelListenTogetherMessage(Parcel in) 
	{
		jsString = ParcelUtils.readFromParcel(in);
		this.extra = ParcelUtils.readFromParcel(in);
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		try 
		{
			ParcelUtils.writeToParcel(dest, jsString);
			ParcelUtils.writeToParcel(dest, extra);
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public byte[] encode() 
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put(cfg_key.KEY_JSONSTR, jsString);
			jsonObject.put(cfg_key.IM.EXTRA, this.extra);	
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		try 
		{
			return jsonObject.toString().getBytes("UTF-8");
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		// Reached only when UTF-8 encoding throws; the caller then receives null, not an empty
		// array.
		return null;
	}
	
	public IMCancelListenTogetherMessage(byte[] data) 
	{
		String jsonStr = null;
		
		try 
		{
			jsonStr = new String(data, "UTF-8");
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			// Null, empty or malformed data ends with both fields still null, since every failure
			// in this block is caught.
			if ( ! DataHelper.IsEmpty(jsonStr) )
			{
				JSONObject jsonObj = new JSONObject(jsonStr);
				if ( jsonObj != null )
				{
					// Each field is set only if its key is present, so a payload encoded from a
					// null field decodes back to null.
					if ( jsonObj.has(cfg_key.KEY_JSONSTR) )
						jsString = jsonObj.optString(cfg_key.KEY_JSONSTR);
					if ( jsonObj.has(cfg_key.IM.EXTRA) )
						extra = jsonObj.optString(cfg_key.IM.EXTRA);
				}
			}
		}
		catch( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		} 
	}
	
	public String getContent() 
	{
		return jsString;
	}
	
	public String getExtra() {
		return extra;
	}

	/**
	 * Parcelable requires this public static CREATOR; newArray only allocates, and
	 * createFromParcel reuses the Parcel constructor.
	 */
	public static final Parcelable.Creator<IMCancelListenTogetherMessage> CREATOR = new Parcelable.Creator<IMCancelListenTogetherMessage>() 
	{
		
		public IMCancelListenTogetherMessage createFromParcel(Parcel source) 
		{
			return new IMCancelListenTogetherMessage(source);
		}
		
		public IMCancelListenTogetherMessage[] newArray(int size) {
			return new IMCancelListenTogetherMessage[size];
		}
	};
	
	/**
	 * 消息的构造方法
	 * @return 消息对象。
	 */
	public static IMCancelListenTogetherMessage obtain(String jsStr,String extra) 
	{
		return new IMCancelListenTogetherMessage(jsStr,extra);
	}
	
	
}
