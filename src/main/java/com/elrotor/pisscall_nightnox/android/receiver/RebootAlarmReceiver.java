/*
 * Schedules a daily exact alarm one hour before the saved bedtime, and opens the reboot dialog
 * screen each time that alarm fires. setNotificationSchedule reads the bedtime and an enable flag
 * from the default shared preferences. It works out the next time that hour and minute come round,
 * then either schedules or cancels the alarm. Each alarm carries its own firing time as the "next"
 * extra, so onReceive re-arms the alarm for one day later without reading preferences again.
 * Scheduling and cancelling both build the PendingIntent the same way, so they always refer to the
 * same single alarm.
 */
package com.elrotor.pisscall_nightnox.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.elrotor.pisscall_nightnox.android.Constants;
import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.ShowRebootDialogActivity;

import java.util.Calendar;
import java.util.Date;

public class RebootAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// ダイアログの表示
		Intent showReboot = new Intent(context, ShowRebootDialogActivity.class);
		showReboot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(showReboot);

		// 次回のアラームを設定
		long next = intent.getLongExtra("next", 0);
		Date nextDate = new Date(next);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nextDate);
		calendar.add(Calendar.DATE, 1);

		scheduleNotification(context, calendar.getTime());
	}

	private static void scheduleNotification(Context context,
											 Date date) {

		PendingIntent pendingIntent = getPendingIntent(context, date);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Any pending alarm is cancelled first, so only one chain of reboot alarms exists.
		cancelNotification(context, date);

		// From API 23, setExactAndAllowWhileIdle lets the alarm fire even while the device is idle
		// in Doze.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(
					AlarmManager.RTC_WAKEUP,
					date.getTime(),
					pendingIntent);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					date.getTime(), pendingIntent);
		}

	}

	private static PendingIntent getPendingIntent(Context context,
												  Date date) {

		// Request code 0, the same component and the same type give a matching PendingIntent every
		// time. Extras are not part of the match, so FLAG_UPDATE_CURRENT replaces the "next" time
		// in the existing one.
		Intent intent = new Intent(context, RebootAlarmReceiver.class);
		intent.setType(
				context.getString(R.string.reboot_alarm_type));
		intent.putExtra("next", date.getTime());
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The date only fills the extra, and extras do not affect matching, so any date cancels the
	 * one reboot alarm.
	 */
	private static void cancelNotification(Context context,
										   Date date) {
		PendingIntent pendingIntent = getPendingIntent(context, date);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void setNotificationSchedule(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// 設定した就寝時刻を取得
		long defaultSleepTime = sharedPreferences.getLong(Constants.SharedPreferenceConstants.DefaultSleepTime, 0);
		boolean reboot = sharedPreferences.getBoolean(Constants.SharedPreferenceConstants.RebootEnable, false);

		// 就寝時間を取得
		Date sleepTime = new Date(defaultSleepTime);


		// 現在の時間を取得
		Calendar calendar = Calendar.getInstance();
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);

		// 就寝時間の1時間前を計算
		calendar.setTime(sleepTime);
		// Only the hour and minute of the stored bedtime are used, so the hour wraps across
		// midnight: bedtime 23:30 gives 22:30, and bedtime 00:15 gives 23:15.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// 時間セット
		calendar.setTime(new Date());

		// 日付決定
		if (hour < nowHour) {
			calendar.add(Calendar.DATE, 1);
		} else if (hour == nowHour) {
			if (minute <= nowMinute) {
				calendar.add(Calendar.DATE, 1);
			}
		}

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so the alarm fires exactly on the minute.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Date alarmDate = calendar.getTime();

		// Turning the feature off cancels any alarm that is pending.
		if (reboot) {
			scheduleNotification(context, alarmDate);
		} else {
			cancelNotification(context, alarmDate);
		}
	}
}
