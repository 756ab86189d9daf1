/*
 * Turns incoming broadcasts into start requests for JalvalixAPIService and manages the repeating
 * policy-update alarm, whose broadcasts come back to this receiver. Package added or removed
 * becomes ACTION_UPDATE_PACKAGES_LIST, and the full-update action is passed on unchanged. setAlarm
 * and cancelAlarm build equal PendingIntents, which is how cancelAlarm finds the alarm that
 * setAlarm registered.
 */
package net.jalvalix.api.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Forwards package changes and full-update requests to JalvalixAPIService, and owns the repeating
 * policy-update alarm.
 */
public final class BootReceiver extends BroadcastReceiver {
	
	public static final String TAG = "APIBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		

		// Any action not matched below, including the alarm's policy-update action, leaves i with
		// no action. The service is then only started, or created if needed, and onStartCommand's
		// action checks do not match.
		Intent i = new Intent(context, JalvalixAPIService.class);

		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			i.setAction(JalvalixAPIService.ACTION_UPDATE_PACKAGES_LIST);
		} else if ("net.jalvalix.api.service.action.PERFORM_FULL_UPDATE".equals(action)) {
			i.setAction("net.jalvalix.api.service.action.PERFORM_FULL_UPDATE");
		}

		// startService returns null when the service cannot be found.
		ComponentName componentName = context.startService(i);
		if (componentName == null) {
			String message = "service not started, action : " + action;
		} else {
			String message = "service started, action : " + action;
		}

	}

	

	public static void setAlarm(Context context, long lastExecution) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, BootReceiver.class);
		intent.setAction("net.jalvalix.api.service.action.ACTION_PERFORM_POLICY_UPDATE");
		// Request code 0, the explicit component and the fixed action identify this PendingIntent,
		// so cancelAlarm must rebuild all three exactly the same to match it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// 30 minutes
		long alarmTime = 30 * 60 * 1000;
		// ELAPSED_REALTIME does not wake the device. The first broadcast comes 1,800,000 ms from
		// now and the next ones follow roughly that far apart.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmTime,
				alarmTime, pendingIntent);
	}

	public static void cancelAlarm(Context context) {
		Intent intent = new Intent(context, BootReceiver.class);
		intent.setAction("net.jalvalix.api.service.action.ACTION_PERFORM_POLICY_UPDATE");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
