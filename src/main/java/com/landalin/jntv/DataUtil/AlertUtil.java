/*
 * Schedules a wake-up alarm that broadcasts to AlarmReceiver at a given wall-clock time.
 */
package com.landalin.jntv.DataUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.landalin.jntv.receiver.AlarmReceiver;

/**
 * 预约节目的闹铃。
 */
public class AlertUtil {

	/**
	 * 在 triggerAtMillis 时刻唤醒并广播给 AlarmReceiver（它再打开闹铃页）。同一 requestCode 的闹铃会被替换。
	 */
	public static void alertSet(Context context, int requestCode, long triggerAtMillis) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Calls with the same requestCode and intent reuse one PendingIntent under
		// FLAG_UPDATE_CURRENT, so AlarmManager replaces the earlier alarm instead of adding
		// another.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes epoch milliseconds and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
	}
}
