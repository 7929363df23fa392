/*
 * Schedules one exact wake-up alarm for the next azan and, when it fires for an enabled time,
 * opens Activity_Time with the screen woken. setAzanTime asks getSanyeAlarm for the seconds left
 * and the background id, then registers a broadcast back to this receiver that carries that id.
 * onReceive reads the id, checks the matching switch in the "Set_prefs" preferences, then cancels
 * and reschedules, so each handled broadcast sets up the next alarm. Boot and clock-change
 * broadcasts take the same rescheduling path. The wake lock lives in one static field shared by
 * acquireWakeLock and relaseWakeLock.
 */
package ir.gardetra.atabataliat;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.sql.Time;

public class PrayTimeReceiver extends WakefulBroadcastReceiver {
	/**
	 * Action set on the PendingIntents in setAzanTime, setTestTime and cancelAlarm. PendingIntent
	 * matching ignores extras, so with request code 0 all three refer to the same alarm slot.
	 */
	static final String ACTION_AZAN = "PrayTimeReceiver.Azan";
	/**
	 * Extra key for the background id. 1 is checked against pref "sob", 2 against "zohr" and 3
	 * against "shab"; any other value launches nothing.
	 */
	static final String BACKGROUND_ID = "PrayTimeReceiver.BackgroundId";
	public static String UPDATE_UI_ACTION = "PrayTimeReceiver.Send_Udate_Ui";

	/**
	 * One lock for the whole process; null means none is held.
	 */
	static PowerManager.WakeLock wake = null;
	static PrayTimeReceiver mInstance = null;

	/**
	 * Does nothing if a lock is already held, so calls do not nest: one relaseWakeLock after two
	 * acquires releases it. The flags turn the screen on, dimmed, at acquire time, and the tag is
	 * the caller's class name.
	 */
	public static void acquireWakeLock(Context context) {
		if (wake == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wake = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getClass().toString());
			wake.acquire();
		}
	}

	public static void relaseWakeLock() {
		if (wake != null) {
			wake.release();
			wake = null;
		}
	}

	/**
	 * Sends an implicit broadcast with UPDATE_UI_ACTION and no extras, which reaches any receiver
	 * registered for that action.
	 */
	static void updateUi(Context context) {
		Intent intent = new Intent();
		intent.setAction(UPDATE_UI_ACTION);
		context.sendBroadcast(intent);
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static PrayTimeReceiver getInstance() {
		if (mInstance == null) {
			mInstance = new PrayTimeReceiver();
		}
		return mInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			// Boot, clock, time zone and date changes do nothing here. They fall through to the
			// cancel and reschedule below, so the next alarm is computed again from the new
			// current time.
			if (intent.getAction() != null && (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED") || intent.getAction().equals("android.intent.action.DATE_CHANGED"))) {

			} else if (intent.getAction() != null && intent.getAction().equals(ACTION_AZAN)) {

				SharedPreferences sp = context.getSharedPreferences("Set_prefs", Context.MODE_PRIVATE);

				// Reads the id put in by setAzanTime or setTestTime, or 0 when the extra is
				// absent.
				int bg = intent.getExtras().getInt(BACKGROUND_ID, 0);

				// A time whose switch is off, or never stored (the default is false here), is
				// skipped silently but still reschedules below.
				if (bg == 1 && sp.getBoolean("sob", false) == true) {
					goToNext(context, bg);
				} else if (bg == 2 && sp.getBoolean("zohr", false) == true) {
					goToNext(context, bg);
				} else if (bg == 3 && sp.getBoolean("shab", false) == true) {
					goToNext(context, bg);
				}
			}
			// Runs for every non-null intent, even one with an unknown action, so the alarm chain
			// restarts from the current time.
			cancelAlarm(context);
			setAzanTime(context);
		}
	}

	/**
	 * Starts Activity_Time in a new task, which a receiver context requires, passing the id and
	 * azan_play=1. The wake lock is taken before startActivity so the screen is on when the
	 * activity shows. The sleep then blocks this broadcast's thread for half a second.
	 */
	public void goToNext(Context context, int bgId) {
		Intent i = new Intent(context, Activity_Time.class);
		i.putExtra("bg_id", bgId);
		i.putExtra("azan_play", 1);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Activity_Time.WAKE_LOCK_DEVICE);
		acquireWakeLock(context);
		context.startActivity(i);
		try {
			// wait for the device to wake up
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setAzanTime(Context context) {
		// Both values come from one call, so the delay and the id always belong to the same azan.
		int[] azan = PrayTimeReceiver.getSanyeAlarm(context);
		int time = azan[0];
		int bg = azan[1];
		Intent myIntent = new Intent(context, PrayTimeReceiver.class);
		myIntent.setAction(ACTION_AZAN);
		myIntent.putExtra(BACKGROUND_ID, bg);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent and replaces its extras, so the new id
		// overwrites any earlier one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From KitKat on, set() may be deferred and batched, so setExact keeps the trigger on
		// time. The delay is int seconds times 1000, e.g. 21600 s becomes 21,600,000 ms.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
		else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTestTime(Context context, int bg) {
		cancelAlarm(context);
		Intent myIntent = new Intent(context, PrayTimeReceiver.class);
		myIntent.setAction(ACTION_AZAN);
		myIntent.putExtra(BACKGROUND_ID, bg);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
		else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
		}
	}

	/**
	 * Builds an intent equal to the scheduled one by action, component and request code 0. The
	 * extra differs, but extras are not part of matching, so this cancels whatever azan alarm is
	 * pending.
	 */
	public static void cancelAlarm(Context context) {
		Intent myIntent = new Intent(context, PrayTimeReceiver.class);
		myIntent.setAction(ACTION_AZAN);
		myIntent.putExtra(BACKGROUND_ID, 0);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	private static int getAzanID(Context context) {
		return 0;
	}

	// returns {seconds until the next azan, background id of that azan}
	public static int[] getSanyeAlarm(Context context) {
		// These times are compared with seconds since local midnight, so they are used in that
		// unit. sobFarda is used for the first alarm after midnight once the evening time has
		// passed.
		int sob = Utils.getSanyeAzan("sob");
		int zohr = Utils.getSanyeAzan("zohr");
		int maghreb = Utils.getSanyeAzan("shab");
		int sobFarda = Utils.getSanyeAzan("sobFarda");
		Time now = new Time(System.currentTimeMillis());
		int h = now.getHours();
		int m = now.getMinutes();
		int s = now.getSeconds();
		// Local time of day in seconds, e.g. 13:00:00 gives 46800.
		int sanye_now = (h * 60 * 60 + m * 60 + s);
		int sanye_alarm;
		int bgID;
		// Tests the latest time first, so the first match picks the next azan. With sob=18000,
		// zohr=45000, shab=68400 and sobFarda=17940: at 46800 the zohr branch gives
		// 68400-46800=21600 s and id 3, while at 72000 this branch gives (86400-72000)+17940=32340
		// s and id 1.
		if (sanye_now >= maghreb) {
			sanye_alarm = (60 * 60 * 24 - sanye_now) + sobFarda;
			bgID = 1;
		} else if (sanye_now >= zohr) {
			sanye_alarm = maghreb - sanye_now;
			bgID = 3;
		} else if (sanye_now >= sob) {
			sanye_alarm = zohr - sanye_now;
			bgID = 2;
		} else {
			// Before the first time of the day, wait until sob with id 1. A current time equal to
			// an azan time counts as passed, so the alarm moves on to the following one.
			sanye_alarm = sob - sanye_now;
			bgID = 1;
		}
		int[] result = new int[]{sanye_alarm, bgID};
		return result;
	}

}
