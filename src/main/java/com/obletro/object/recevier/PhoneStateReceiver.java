/*
 * Starts the player service with FLAG_PREPARE whenever a broadcast arrives while a call is ringing
 * or active.
 */
package com.obletro.object.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obletro.object.service.MediaPlayerManager;

public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state comes from TelephonyManager, not from the intent's extras, so every broadcast
		// gets the same check.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();// 当前状态
		if (state != TelephonyManager.CALL_STATE_IDLE) {// 通话
			context.startService(new Intent(MediaPlayerManager.SERVICE_ACTION).setPackage(context.getPackageName()).putExtra("flag", MediaPlayerManager.FLAG_PREPARE));
		}
	}

}
