/*
 * Wraps an IM message as two strings, jsString for JSON text and extra, and converts it for the IM
 * library. Parcel conversion goes through writeToParcel, the Parcel constructor and CREATOR, in
 * the field order jsString then extra; wire conversion goes through encode and the byte[]
 * constructor as UTF-8 JSON under the cfg_key keys. Failures in encode and decode leave null
 * fields or a null result, with stack traces printed only when lg.isDebug() is true.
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
 * Flag 0, as in IMCancelListenTogetherMessage.
 */
@MessageTag(value = "Muzzik:listento", flag =0)
public class IMListenTogetherMessage extends MessageContent 
{

	String jsString;
	String extra;
	
	public IMListenTogetherMessage(String jsStr,String extra) 
	{
		jsString = jsStr;
		this.extra = extra;
	}

	public IMListenTogetherMessage(Parcel in) 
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
			// Example: a non-null jsString with extra null encodes to an object holding only the
			// KEY_JSONSTR entry, since put drops null values.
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
		return null;
	}
	
	public IMListenTogetherMessage(byte[] data) 
	{
		String jsonStr = null;
		 
		try 
		{
			// If data is null this throws, and jsonStr stays null, so no field is set.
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
	 * Android rebuilds instances from a Parcel through this static field, which calls the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<IMListenTogetherMessage> CREATOR = new Parcelable.Creator<IMListenTogetherMessage>() 
	{
		
		public IMListenTogetherMessage createFromParcel(Parcel source) 
		{
			return new IMListenTogetherMessage(source);
		}
		
		public IMListenTogetherMessage[] newArray(int size) {
			return new IMListenTogetherMessage[size];
		}
	};
	
	/**
	 * 消息的构造方法
	 * @return 消息对象。
	 */
	public static IMListenTogetherMessage obtain(String jsStr,String extra) 
	{
		return new IMListenTogetherMessage(jsStr,extra);
	}
	
	
}
