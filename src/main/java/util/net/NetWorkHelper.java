package util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Answers from the active network the system reports.
 */
public class NetWorkHelper {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network getActiveNetworkInfo gives null, which every check below reads as
		// not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** True when the active connection is Wi-Fi. */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// isConnected is checked too, because an active network may still be connecting.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the active connection is the mobile network. */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** True when the Wi-Fi radio is switched on, connected or not. */
	public static boolean isWifiEnabled(Context context) {
		// The application context is used for WIFI_SERVICE, so the manager does not hold on to an
		// activity.
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return manager != null && manager.isWifiEnabled();
	}
}
