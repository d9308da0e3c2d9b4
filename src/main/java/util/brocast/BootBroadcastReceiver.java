/*
 * Starts BackgroundService whenever this receiver gets a broadcast; onReceive ignores the intent's
 * action and extras, so every delivered intent starts the service.
 */
package util.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import service.BackgroundService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		{
			{
				Intent service_int = new Intent(context, BackgroundService.class);
				context.startService(service_int);
			}
		}
	}

	
}
