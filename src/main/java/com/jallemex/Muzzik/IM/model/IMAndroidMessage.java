/*
 * Holds an IM message body as two strings, a JSON text and an extra value, and converts it to and
 * from the two forms the IM library moves it in. The Parcel form is written by writeToParcel and
 * read back by the Parcel constructor; the wire form is the UTF-8 JSON built by encode and parsed
 * by the byte[] constructor, keyed by cfg_key.KEY_JSONSTR and cfg_key.IM.EXTRA. Errors in those
 * conversions are swallowed and printed only when lg.isDebug() is true.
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
 * Flag 3 here, where the sibling message classes use 0 or MessageTag.NONE.
 */
@MessageTag(value = "Muzzik:sharemuzzik", flag =3)
public class IMAndroidMessage extends MessageContent
{
	String jsString;
	String extra;
	
	public IMAndroidMessage(String jsStr,String extra) 
	{
		jsString = jsStr;
		this.extra = extra;
	}

	/**
	 * Reads in the same order writeToParcel writes, jsString then extra; changing one order
	 * without the other swaps the fields.
	 */
	public IMAndroidMessage(Parcel in) 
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
			// Android's JSONObject.put removes the key when the value is null, so a null field is
			// simply absent from the payload.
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
	
	public IMAndroidMessage(byte[] data) 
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

	public static final Parcelable.Creator<IMAndroidMessage> CREATOR = new Parcelable.Creator<IMAndroidMessage>() 
	{
		
		public IMAndroidMessage createFromParcel(Parcel source) 
		{
			return new IMAndroidMessage(source);
		}
		
		public IMAndroidMessage[] newArray(int size) {
			return new IMAndroidMessage[size];
		}
	};
	
	/**
	 * 消息的构造方法
	 * @return 消息对象。
	 */
	public static IMAndroidMessage obtain(String jsStr,String extra) 
	{
		return new IMAndroidMessage(jsStr,extra);
	}
}
