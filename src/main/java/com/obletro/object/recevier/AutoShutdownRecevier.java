/*
 * Reacts to a timed shutdown broadcast by starting the player service in this app's package,
 * passing FLAG_LISTREPLSE as the "flag" extra.
 */
package com.obletro.object.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletro.object.service.MediaPlayerManager;

/**
 * 定时关闭广播接收者
 */
public class AutoShutdownRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(MediaPlayerManager.SERVICE_ACTION).setPackage(context.getPackageName()).putExtra("flag", MediaPlayerManager.FLAG_LISTREPLSE));
		
	}

}
