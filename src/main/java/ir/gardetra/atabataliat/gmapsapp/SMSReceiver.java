/*
 * Handles incoming SMS broadcasts by joining all message parts into one text; when the body after
 * the first colon starts with "lat/l", it saves the text through ActivityMap.smsAutoSave and posts
 * a notification that opens ActivityMap with that text. A counter kept in shared preferences gives
 * each notification its own id. Static helpers separately hold or drop one shared screen wake
 * lock.
 */
package ir.gardetra.atabataliat.gmapsapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsMessage;
import android.util.Log;

import ir.gardetra.atabataliat.R;

public class SMSReceiver extends BroadcastReceiver {
	NotificationManager mManager;

	static PowerManager.WakeLock wake = null;
	/**
	 * Creates and acquires a lock only when none is held, so repeated calls keep a single lock
	 * until relaseWakeLock releases it and clears the field.
	 */
	public static void acquireWakeLock(Context c)
	{
		if (wake == null) {
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			wake = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					c.getClass().toString());
			wake.acquire();
		}
	}

	public static void relaseWakeLock() {
		if (wake != null) {
			wake.release();
			wake = null;
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		// ---get the SMS message passed in---

		 SharedPreferences sharedPreferences;
		 sharedPreferences = context.getSharedPreferences("i", Context.MODE_PRIVATE);

		// Read here and stored incremented after each notification, so every posted notification
		// and its PendingIntent get a distinct id.
		int notificationId = sharedPreferences.getInt("id" ,0);
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String smsText = "";
		String sender = "";
		String ContactName ="";

		if (bundle != null) {
			// ---retrieve the SMS message received---
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			// Each PDU appends a line "SMS from <address> :<body>"; sender ends up as the last
			// PDU's address.
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

				smsText  += "SMS from " + msgs[i].getOriginatingAddress();
				smsText += " :";
				smsText += msgs[i].getMessageBody().toString();
				smsText += "\n";
				sender = msgs[i].getOriginatingAddress();
			}

			// ContactName stays empty here, so tempPhone starts as the sender's address.
			String tempPhone = ContactName;

			if(ContactName.equals("")) {
				tempPhone = sender;
			} else {
				tempPhone = ContactName;
			}

			// parts[1] is the text after the first colon: "SMS from 555 :lat/l..." gives
			// "lat/l...", whose first five characters mark a location message.
			String[] parts = smsText.split(":");
			if(parts[1].length() > 4){
				String firstWord = parts[1].substring(0, 5);
				Log.i("yyyyyyy","yyyyyyy"+firstWord);

				if ("lat/l".equals(firstWord)) {
					Log.i("yyyyyyy111111","yyyyyyy11111111"+ parts[1].substring(0, 5));
					parts = smsText.split("#&#");
					// the sender's name follows the "#&#" separator
					if(parts.length > 1 && !parts[1].equals(""))
						tempPhone = parts[1];

					ActivityMap.smsAutoSave(tempPhone, smsText, context);
					setNotification("\u0645\u0648\u0642\u0639\u06cc\u062a \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc \u0627\u0632 \u0637\u0631\u0641 '" + tempPhone + " ' \u062f\u0631\u06cc\u0627\u0641\u062a \u0634\u062f", "\u0628\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u0631\u0648\u06cc \u0646\u0642\u0634\u0647 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f", smsText, tempPhone,notificationId,context);
					notificationId = notificationId + 1;
					sharedPreferences.edit().putInt("id", notificationId).commit();

				}
			}
		}
	}

	public void setNotification(String title, String text,
								String smsText, String tempPhone ,int notificationId, Context context) {
		mManager = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, ActivityMap.class);
		intent.putExtra("sms1", smsText);
		Log.i("44444444", "4444444444");
		Notification.Builder notificationBuilder = new Notification.Builder(context).setSmallIcon(R.mipmap.ic_notif).setTicker(title).setWhen(System.currentTimeMillis());
		// Required to start an activity from a receiver's context, which is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// notificationId doubles as the request code, so with FLAG_UPDATE_CURRENT each
		// notification keeps its own sms1 extra instead of replacing another's.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context,notificationId,intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setAutoCancel(true);
		Notification notification = notificationBuilder.setContentTitle(title).setContentText(text).setContentIntent(pendingNotificationIntent).build();
		mManager.notify(notificationId, notification);
	}


}
