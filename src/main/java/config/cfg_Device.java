/*
 * Keeps process-wide static device state: screen metrics, the channel string, a cached sub-screen
 * width, and stored keyboard and title-bar heights. init fills the metrics. The Context getters
 * fall back to values stored through ConfigHelper while a field is still at its zero default, and
 * the no-argument getters return the field as it stands. The channel resolved here is also the
 * prefix for cfg_Brocast's constants, so it must be set before that class loads.
 */
package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class cfg_Device {
	public static String LABEL = cfg_channel.LABEL_BASE;

	private static int width = 0;
	private static int height = 0;
	private static float density = 0.0f;
	private static int densityDpi = 0;
	private static float scaledDensity = 0;
	
	private static int renderMessageOffset = 0;
	
	/**
	 * Overwrites all five metrics together. Any of width, height, density or scaledDensity passed
	 * as zero makes its Context getter reread stored config on the next call.
	 */
	public static void init(int _width, int _height, float _density, int _densityDpi, float _scaledDensity)
	{
		width 			= _width;
		height 			= _height;
		density 		= _density;
		densityDpi 		= _densityDpi;
		scaledDensity 	= _scaledDensity;
		
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), "getResolution", "width         = " + width);
			lg.i(lg.fromHere(), "getResolution", "height        = " + height);
			lg.i(lg.fromHere(), "getResolution", "density       = " + density);
			lg.i(lg.fromHere(), "getResolution", "densityDpi    = " + densityDpi);
			lg.i(lg.fromHere(), "getResolution", "scaledDensity = " + scaledDensity);
		}
	}
	
	public static String channel = null;
	/**
	 * Concatenating with "" turns an unset channel into the text "null" instead of returning null.
	 */
	public static String Channel() {
		return channel + "";
	}
	/**
	 * Returns the cached channel when it is non-empty. Otherwise it reads the app's meta-data
	 * entry, keeping a String as is and turning an Integer into decimal text, so 360 becomes
	 * "360". Any other type leaves channel untouched. Any exception, such as absent meta-data, is
	 * swallowed, so the result can still be null.
	 */
	public static String Channel(Context context) {
		if (!DataHelper.IsEmpty(channel)) {
			if (lg.isDebug()) {
				lg.i(lg.fromHere(), lg._FUNC_(), "channel = " + channel);
			}
			return channel;
		}
		
		try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData.get("UMENG_CHANNEL");
            if (value instanceof String) {
            	channel = (String) value;
            }
            else if (value instanceof Integer) {
            	channel = value + "";
            }
        } catch (Exception e) {
        	if (lg.isDebug()) {
        		e.printStackTrace();
        	}
        }
		
		return channel;
	}
	
public static float getScaledDensity(Context context) {

		// Any value below 0.1, including the unset 0, triggers a read from stored config. The
		// parse is not inside a try, so a missing or non-numeric stored value throws to the
		// caller.
		if(0.1 > scaledDensity)
		{
			String StrscaledDensity = ConfigHelper.ReadConfig(context, "scaledDensity");
			scaledDensity = Float.parseFloat(StrscaledDensity);
		}

		return scaledDensity;
	}
	public static void setScaledDensity(float scaledDensity) {
		cfg_Device.scaledDensity = scaledDensity;
	}
	
	public static int getWidth(Context context) {
		if(width == 0)
		{
			String StrWidth = ConfigHelper.ReadConfig(context, "width");
			width = Integer.parseInt(StrWidth);
		}
		return width;
	}
	
	public static int getWidth()
	{
		return width;
	}
	
	public static void setWidth(int _width) {
		width = _width;
	}
	
	public static int getHeight(Context context) {
		if(height == 0)
		{
			String StrWidth = ConfigHelper.ReadConfig(context, "height");
			height = Integer.parseInt(StrWidth);
		}
		return height;
	}
	public static int getHeight() {
		return height;
	}
	public static void setHeight(int _height) {
		height = _height;
	}
	public static float getDensity(Context context) {
		if(0 == density)
		{
			String StrWidth = ConfigHelper.ReadConfig(context, "density");
			density = Float.parseFloat(StrWidth);
			
			setDensity(density);
		}
		
		return density;
	}
	
	/**
	 * Unlike the Context version, this replaces any value below 0.1 with 2 and writes it back to
	 * the field. If this runs before init, getDensity(Context) later sees 2 instead of 0 and no
	 * longer reads stored config.
	 */
	public static float getDensity()
	{
		if(0.1 > density)
			density = 2;
		
		return density;
	}
	
	public static void setDensity(float _density) {
		density = _density;
	}
	public static int getDensityDpi() {
		return densityDpi;
	}
	public static void setDensityDpi(int _densityDpi) {
		densityDpi = _densityDpi;
	}
	
	/**
	 * Falls back to twelve zeros when the Wi-Fi service, its connection info or the address is
	 * unavailable, or when any exception occurs. Otherwise the colons are removed, so six
	 * colon-separated pairs become twelve characters.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "000000000000";
		try {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != wifiInfo) {
				String wifiMac = wifiInfo.getMacAddress();
				if(!TextUtils.isEmpty(wifiMac)){
					macAddress = wifiMac.replace(":", "");
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return macAddress;
	}

	public static int getRenderMessageOffset() {
		return renderMessageOffset;
	}

	public static void setRenderMessageOffset(int renderMessageOffset) {
		cfg_Device.renderMessageOffset = renderMessageOffset;
	}

	
	public static boolean isMeiZuDevice() {
		return	
				(Build.MODEL.startsWith("M040")) ||
				(Build.MODEL.startsWith("M045")) ||
				(Build.MODEL.startsWith("M351")) ||
				(Build.MODEL.startsWith("M353"));
	}

	private static int _widthOfSubScreen = 0;
	/**
	 * Computed from the screen width minus a 15-dip margin and cached. Once it is non-zero, later
	 * changes to width no longer affect it.
	 */
	public static int widthOfSubScreen(Context context) {
		if (_widthOfSubScreen == 0) {
			_widthOfSubScreen = getWidth(context) - DataHelper.dip2px(context, 15);
		}
		return _widthOfSubScreen;
	}
	
	/**
	 * Returns the stored height only when it parses to a positive int. An absent, empty,
	 * non-numeric, zero or negative entry gives 0. The title-bar getter below follows the same
	 * rules under its own key.
	 */
	public static int GetHightOfKeyboard(Context context) {
		int ret = 0;
		try {
			String cache = ConfigHelper.ReadConfig(cfg_cache.DeviceProfile, context, cfg_key.IM.HEIGHT_OF_KEYBOARD);
			if (!DataHelper.IsEmpty(cache)) {
				int val = Integer.parseInt(cache);
				if (val > 0) {
					ret = val;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Stores any int as text, including 0 or negative values, which the getter then reports as 0.
	 */
	public static void SetHightOfKeyboard(Context context, int val) {
		ConfigHelper.WriteConfig(cfg_cache.DeviceProfile, context, cfg_key.IM.HEIGHT_OF_KEYBOARD, val + "");
	}
	

	public static int GetHightOfTitleBar(Context context) {
		int ret = 0;
		try {
			String cache = ConfigHelper.ReadConfig(cfg_cache.DeviceProfile, context, cfg_key.IM.HEIGHT_OF_TITLEBAR);
			if (!DataHelper.IsEmpty(cache)) {
				int val = Integer.parseInt(cache);
				if (val > 0) {
					ret = val;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	public static void SetHightOfTitleBar(Context context, int val) {
		ConfigHelper.WriteConfig(cfg_cache.DeviceProfile, context, cfg_key.IM.HEIGHT_OF_TITLEBAR, val + "");
	}
	
}
