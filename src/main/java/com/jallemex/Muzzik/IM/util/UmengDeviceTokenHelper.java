/*
 * Starts a background thread that waits for a device token by polling. It checks up to 10 times,
 * sleeping 10 seconds after each check that finds the token empty, and logs the token in debug
 * builds.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.os.Handler;

import util.DataHelper;
import util.data.lg;

public class UmengDeviceTokenHelper
{
	Context mContext;

	Handler message_queue;

	public UmengDeviceTokenHelper(Context context, Handler message_queue)
	{
		mContext = context;

		this.message_queue = message_queue;
	}

	public void run()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				int req_time = 0;
				
				String device_token = null;

				try
				{
					// With 10 tries and a 10-second sleep, the thread waits at most about 100
					// seconds before it logs and ends.
					while (req_time < 10 && DataHelper.IsEmpty(device_token))
					{
						if (DataHelper.IsEmpty(device_token))
						{
							if (lg.isDebug())
								lg.e(lg.fromHere(),lg._FUNC_(),"umeng device_token "+ device_token + " continue");
							req_time++;
							Thread.sleep(10 * 1000);
							continue;
						}
						else
						{
							if (lg.isDebug())
								lg.e(lg.fromHere(),lg._FUNC_(),"umeng device_token "+ device_token);
							break;
						}
					}
					if (lg.isDebug())
						lg.e(lg.fromHere(),lg._FUNC_(),"umeng device_token "+ device_token);
				}
				catch (Exception e)
				{
					if (lg.isDebug())
						e.printStackTrace();
				}
			}

		}.start();
	}
}
