/*
 * Opens the alarm alert screen whenever this receiver gets a broadcast, whatever the intent
 * carries.
 */
package com.landalin.jntv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landalin.jntv.activity.AlarmalertActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent activityIntent = new Intent(context,AlarmalertActivity.class);
		// A receiver's context is not an Activity, so starting an activity from it needs a new
		// task.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activityIntent);
	}



}
