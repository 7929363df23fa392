/*
 * Drives an hourly background sync: getNews registers a repeating alarm that broadcasts to this
 * receiver, and onReceive starts SyncDataService as a wakeful service. cancelNews stops the
 * repetition.
 */
package ir.gardetra.atabataliat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Holds a wake lock while SyncDataService runs; the lock lasts until the service calls
 * completeWakefulIntent with that intent, when its fetches end.
 */
public class SyncDataReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The incoming intent is not forwarded; the service gets a new intent with no extras.
		Intent i = new Intent(context, SyncDataService.class);
		startWakefulService(context, i);
	}

	public static void getNews(Context context) {

		Intent myIntent = new Intent(context, SyncDataReceiver.class);
		// Request code 0 and flags 0. Calling getNews again replaces the earlier alarm, because
		// AlarmManager drops any alarm with an equal PendingIntent when a new one is set.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so a trigger during sleep is delivered when the device
		// next wakes. The first run is immediate, then roughly hourly, and from KitKat on
		// repeating alarms are inexact.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
	}

	public static void cancelNews(Context context) {
		Intent myIntent = new Intent(context, SyncDataReceiver.class);
		// Built the same way as in getNews, so it equals that PendingIntent and the cancel
		// matches.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

}
