/*
 * Wraps an IM message as two strings, a JSON text and an extra value. writeToParcel, the Parcel
 * constructor and CREATOR move it through a Parcel, while encode builds a UTF-8 JSON object under
 * cfg_key.KEY_JSONSTR and cfg_key.IM.EXTRA that the byte[] constructor parses back. Conversion
 * errors in encode, writeToParcel and the byte[] constructor are caught and only printed in debug
 * builds.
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
 * Shares flag 0 with the cancel and listen-together messages; the value string names this message
 * type to the IM library.
 */
@MessageTag(value = "Muzzik:focus", flag =0)
public class IMFocusMessage extends MessageContent 
{

	String jsString;
	String extra;
	
	public IMFocusMessage(String jsStr,String extra) 
	{
		jsString = jsStr;
		this.extra = extra;
	}

	/**
	 * Field order must match writeToParcel exactly, because a Parcel is read back sequentially.
	 */
	public IMFocusMessage(Parcel in) 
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
		// Only reached if getBytes throws, so encode can return null.
		return null;
	}
	
	public IMFocusMessage(byte[] data) 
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
			if ( ! DataHelper.IsEmpty(jsonStr) )
			{
				JSONObject jsonObj = new JSONObject(jsonStr);
				if ( jsonObj != null )
				{
					// optString returns the value as text, so a non-string value under either key
					// is converted rather than rejected.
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

	public static final Parcelable.Creator<IMFocusMessage> CREATOR = new Parcelable.Creator<IMFocusMessage>() 
	{
		
		public IMFocusMessage createFromParcel(Parcel source) 
		{
			return new IMFocusMessage(source);
		}
		
		public IMFocusMessage[] newArray(int size) {
			return new IMFocusMessage[size];
		}
	};
	
	/**
	 * 消息的构造方法
	 * @return 消息对象。
	 */
	public static IMFocusMessage obtain(String jsStr,String extra) 
	{
		return new IMFocusMessage(jsStr,extra);
	}
	
	
}
