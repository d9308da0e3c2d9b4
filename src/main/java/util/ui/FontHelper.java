/*
 * Loads font typefaces from the app's bundled assets or from files in the user's font directory,
 * and applies them to TextViews. Each setter delegates to a matching getter. Five getters keep the
 * loaded typeface in a static field and reuse it, while the other getters load a fresh typeface on
 * every call. getTypeface maps a font name and a source type to one of these loaders. A failed
 * load yields null rather than an exception.
 */
package util.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import config.cfg_Device;
import config.cfg_key;

import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;

public class FontHelper
{
	/**
	 * Lazily filled caches where null means not loaded yet or load failed, so a failed load is
	 * tried again on the next getter call.
	 */
	private static Typeface Typeface_AvenirLTStd_Medium = null;
	private static Typeface Typeface_AvenirNextLTPro_Bold = null;
	private static Typeface Typeface_AvenirNextLTPro_Demi = null;
	private static Typeface Typeface_AvenirNextLTPro_Regular = null;
	private static Typeface Typeface_HYQuanTangShiF = null;
	/**
	 * Converts a pixel size to scaled units by dividing by the device's scaled density, e.g. 48
	 * with a scaled density of 3 gives 16.
	 */
	public static float getFontSize(Context context,float expendFontSize)
	{
		return expendFontSize / cfg_Device.getScaledDensity(context);
	}
	public static float getFontSize(Context context,int expendFontSize)
	{
		return (float)expendFontSize / cfg_Device.getScaledDensity(context);
	}
	/**
	 * Clears the four cached asset typefaces listed here so the next getter call reloads them; the
	 * fifth cached field keeps its value.
	 */
	public static void release()
	{
		Typeface_AvenirLTStd_Medium = null;
		Typeface_AvenirNextLTPro_Bold = null;
		Typeface_AvenirNextLTPro_Demi = null;
		Typeface_AvenirNextLTPro_Regular = null;
		releaseUgcTypeface();
	}
	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public static void releaseUgcTypeface()
	{
	}
	/**
	 * Only logs, and only in debug mode; it never throws and never alters the typeface.
	 */
	public static void CheckTypeisCreateSuccess(Typeface tf)
	{
		if (tf == null)
		{
			if (lg.isDebug())
			{
				lg.e(lg.fromHere(), "",
						"TypeisCreateFail");
			}
		}
	}
	/**
	 * Loads a typeface from the APK assets by relative path; any exception is swallowed and the
	 * caller gets null instead.
	 */
	public static Typeface createTypeface(Context c,String fontPath)
	{
		Typeface tf = null;
		try
		{
			tf = Typeface.createFromAsset(c.getAssets(), fontPath);
		} catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		CheckTypeisCreateSuccess(tf);
		return tf;
	}
	/**
	 * Takes an absolute file path and returns null without loading when the file does not exist,
	 * or when loading throws.
	 */
	public static Typeface createTypefaceFromSDCard(Context c,String fontPath)
	{
		Typeface tf = null;
		try
		{
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_(), "isFileExist:"+FileHelper.isFileExist(fontPath));
			}
			if (FileHelper.isFileExist(fontPath))
			{
				tf = Typeface.createFromFile(fontPath);
			}
		} catch (Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		CheckTypeisCreateSuccess(tf);
		return tf;
	}
	/**
	 * Returns false only for a null view; otherwise it applies the typeface, which may itself be
	 * null if loading failed.
	 */
	public static boolean setTypeface_AvenirLTStdMedium(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_AvenirLTStdMedium(c));
		return true;
	}
	public static boolean setTypeface_AvenirNextLTProBold(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_AvenirNextLTProBold(c));
		return true;
	}
	public static boolean setTypeface_AvenirNextLTProDemi(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_AvenirNextLTProDemi(c));
		return true;
	}
	public static boolean setTypeface_AvenirNextLTProRegular(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_AvenirNextLTProRegular(c));
		return true;
	}
	public static boolean setTypeface_BlueHight(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_AvenirBlueHigh(c));
		return true;
	}
	public static boolean setTypeface_CaliCoCyrillic(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_CaliCoCyrillic(c));
		return true;
	}
	public static boolean setTypeface_KilSonBurgc(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_KilSonBurg(c));
		return true;
	}
	public static boolean setTypeface_VniHlthupHap(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_VniHlthupHap(c));
		return true;
	}
	public static boolean setTypeface_HYQuanTangShiF(Context c,TextView v)
	{
		if(v == null)
			return false;
		v.setTypeface(getTypeface_HYQuanTangShiF(c));
		return true;
	}
	/**
	 * Loads the typeface once and then returns the same static instance until release clears the
	 * field.
	 */
	public static Typeface getTypeface_AvenirLTStdMedium(Context c)
	{
		if(Typeface_AvenirLTStd_Medium == null)
		{
			Typeface_AvenirLTStd_Medium = FontHelper.createTypeface(c, "font/AvenirLTStd-Medium.ttf");
		}
		return Typeface_AvenirLTStd_Medium;
	}
	public static Typeface getTypeface_AvenirNextLTProBold(Context c)
	{
		if(Typeface_AvenirNextLTPro_Bold == null)
		{
			Typeface_AvenirNextLTPro_Bold = FontHelper.createTypeface(c, "font/AvenirNextLTPro-Bold.ttf");
		}
		return Typeface_AvenirNextLTPro_Bold;
	}
	public static Typeface getTypeface_AvenirNextLTProDemi(Context c)
	{
		if(Typeface_AvenirNextLTPro_Demi == null)
		{
			Typeface_AvenirNextLTPro_Demi = FontHelper.createTypeface(c, "font/AvenirNextLTPro-Demi.ttf");
		}
		return Typeface_AvenirNextLTPro_Demi;
	}
	public static Typeface getTypeface_AvenirNextLTProRegular(Context c)
	{
		if(Typeface_AvenirNextLTPro_Regular == null)
		{
			Typeface_AvenirNextLTPro_Regular = FontHelper.createTypeface(c, "font/AvenirNextLTPro-Regular.ttf");
		}
		return Typeface_AvenirNextLTPro_Regular;
	}
	public static Typeface getTypeface_HYQuanTangShiF(Context c)
	{
		if(Typeface_HYQuanTangShiF == null)
		{
			Typeface_HYQuanTangShiF = FontHelper.createTypeface(c, "font/HYQuanTangShiF.ttf");
		}
		return Typeface_HYQuanTangShiF;
	}
	/**
	 * Not cached: this and the three getters below read the asset again on each call and return a
	 * new typeface.
	 */
	public static Typeface getTypeface_AvenirBlueHigh(Context c)
	{
		return FontHelper.createTypeface(c, "font/Bluehigh.ttf");
	}
	public static Typeface getTypeface_CaliCoCyrillic(Context c)
	{
		return FontHelper.createTypeface(c, "font/calico_cyrillic.ttf");
	}
	public static Typeface getTypeface_KilSonBurg(Context c)
	{
		return FontHelper.createTypeface(c, "font/kilsonburg.ttf");
	}
	public static Typeface getTypeface_VniHlthupHap(Context c)
	{
		return FontHelper.createTypeface(c, "font/VNI-HLThuphap.ttf");
	}
	/**
	 * Returns null unless name, type and hash are all non-empty; hash is only checked and logged
	 * and never selects the font. A local type picks a bundled asset font. Any other type loads a
	 * file named exactly after the font, with no extension, from the user's font directory. A name
	 * that matches no branch returns null.
	 */
	public static Typeface getTypeface(Context mContext,String name,String type,String hash)
	{
		Typeface ret = null;
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "name:"+name+" type:"+type+" hash:"+hash);
		}
		if(!DataHelper.IsEmpty(name) && !DataHelper.IsEmpty(type) && !DataHelper.IsEmpty(hash))
		{
			if(type.equals(cfg_key.KEY_LOCAL))
			{
				// Names match exactly, except the Copperplate branch, which accepts any name
				// ending in that word, e.g. "OldCopperplate".
				if(name.equals("Bold"))
				{
					ret = getTypeface_AvenirNextLTProBold(mContext);
				}else if(name.equals("Bluehigh"))
				{
					ret = getTypeface_AvenirBlueHigh(mContext);
				}else if(name.equals("calico_cyrillic"))
				{
					ret = getTypeface_CaliCoCyrillic(mContext);
				}else if(name.equals("kilsonburg"))
				{
					ret = getTypeface_KilSonBurg(mContext);
				}else if(name.equals("HLThuphap"))
				{
					ret = getTypeface_VniHlthupHap(mContext);
				}else if(name.equals("HYQuanTangShiF"))
				{
					ret = getTypeface_HYQuanTangShiF(mContext);
				}else if(name.endsWith("Copperplate"))
				{
					ret = FontHelper.createTypeface(mContext, "font/Copperplate.ttf");
				}
			}else{
				if(name.equals("SongTiHeiTi"))
				{
					// The path is the font directory string joined directly to the name with no
					// separator added, so the directory value must already end with one.
					ret = FontHelper.createTypefaceFromSDCard(mContext, UserProfile.getFontDir()+"SongTiHeiTi");
				}else if(name.equals("FangZhengLiBianFanTi"))
				{
					ret = FontHelper.createTypefaceFromSDCard(mContext, UserProfile.getFontDir()+"FangZhengLiBianFanTi");
				}else if(name.equals("HanYiYanKaiTi"))
				{
					ret = FontHelper.createTypefaceFromSDCard(mContext, UserProfile.getFontDir()+"HanYiYanKaiTi");
				}else if(name.equals("HuaKangWaWaTi"))
				{
					ret = FontHelper.createTypefaceFromSDCard(mContext, UserProfile.getFontDir()+"HuaKangWaWaTi");
				}else if(name.equals("FangZhengShuSong"))
				{
					ret = FontHelper.createTypefaceFromSDCard(mContext, UserProfile.getFontDir()+"FangZhengShuSong");
				}
			}
		}
		return ret;
	}
}
