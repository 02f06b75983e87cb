/*
 * Builds usage notifications whose tap opens AlertDialogActivity with the same title and message.
 * One process-wide instance holds the application context and a counter. The counter gives each
 * alert its own notification id and PendingIntent request code, so an earlier alert is neither
 * replaced nor has its intent extras overwritten.
 */
package com.ixvoza.usagemanger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils {
	private static NotificationUtils instance;
	private final Context context;
	private int counter;

	private NotificationUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Creates the instance lazily; only the first caller's context is used, reduced to its
	 * application context.
	 */
	public static synchronized NotificationUtils getInstance(Context context) {
		if (instance == null)
			instance = new NotificationUtils(context);
		return instance;
	}

	public void showNotification(String title, String message, boolean foreground) {
		show(title, message, foreground, 0);
	}

	/**
	 * Posts the daily or monthly alert for mb MB used in zone (and country, when known) on date at clock.
	 */
	public void createNotification(String mb, String zone, String country, String date, String clock,
			boolean foreground, boolean limitReached, String repeat, boolean daily) {
		// A non-empty country selects the message format that also names the country.
		String message = country != null && country.length() > 0
				? context.getString(R.string.alert_message_country, mb, zone, date, clock, country)
				: context.getString(R.string.alert_message, mb, zone, date, clock);
		// When the limit is reached, the daily or monthly last-alert note is appended and no
		// repeat hint is added; otherwise a non-empty repeat adds the next-alert amount.
		if (limitReached)
			message += " " + context.getString(daily ? R.string.alert_last : R.string.alert_last_month);
		else if (repeat != null && repeat.length() > 0)
			message += " " + context.getString(R.string.alert_next, repeat);
		// The day or month tab id travels with the intent; plain notifications pass 0, which
		// leaves the tab extra out.
		show(context.getString(daily ? R.string.alert_daily_title : R.string.alert_monthly_title), message,
				foreground, daily ? R.id.day : R.id.month);
	}

	private synchronized void show(String title, String message, boolean foreground, int tab) {
		int id = ++counter;
		Intent intent = new Intent(context, AlertDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AlertDialogActivity.TITLE, title);
		intent.putExtra(AlertDialogActivity.MESSAGE, message);
		intent.putExtra("foreground", foreground);
		if (tab != 0)
			intent.putExtra("tab", tab);
		// Because each request code is distinct, FLAG_UPDATE_CURRENT cannot rewrite the extras of
		// an earlier alert's pending intent.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.v4_0)
				.setContentTitle(title).setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pi).setAutoCancel(true).build();
		// the tag keeps alert ids apart from the service's foreground notification ids
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("alert", id, n);
	}
}
