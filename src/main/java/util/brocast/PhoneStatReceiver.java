package util.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import config.cfg_key;

import service.PlayService;

/**
 * Phone state listener (registered by BackgroundService for PHONE_STATE): a ringing or answered
 * call pauses the music that is playing; when the call ends, the music it paused plays on.
 */
public class PhoneStatReceiver extends BroadcastReceiver {

	static boolean pausedByCall = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			// Only music this receiver paused is resumed. Because 17 toggles, sending it for music
			// the user had paused would start it.
			if (pausedByCall) {
				pausedByCall = false;
				// 17 toggles play and pause: the paused music plays on
				sendToPlayer(context, 17);
			}
		} else if (state != null && PlayService.isPlaying()) {
			pausedByCall = true;
			// 13 pauses the player
			sendToPlayer(context, 13);
		}
	}

	private void sendToPlayer(Context context, int operateCode) {
		Intent intent = new Intent(context, PlayService.class);
		intent.putExtra(cfg_key.KEY_OPERATECODE, operateCode);
		intent.putExtra(cfg_key.KEY_FILEPATH, "");
		context.startService(intent);
	}
}
