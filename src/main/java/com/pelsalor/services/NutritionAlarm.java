/*
 * Schedules and cancels the wake-up alarms that deliver a task to OnAlarmReceiver. Each alarm is a
 * broadcast PendingIntent whose request code is the task id and which carries that id as an extra,
 * so setting a task's alarm again replaces the earlier one. setAlarm fires at the task's computed
 * due time, setReminder at the time Utils derives from the alarm time string, and cancelAlarm
 * removes the alarm.
 */
package com.pelsalor.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelsalor.receivers.OnAlarmReceiver;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

public class NutritionAlarm {
	public static final String ALARM_EXTRA = "com.pelsalor.TaskAlarm";
	public static final int REPEATING_ALARM = 1;
	public static final int PROCRASTINATOR_ALARM = 2;
	String TAG=NutritionAlarm.class.getSimpleName();
	
	public void cancelAlarm(Context context,NutritionTask task)
	{
		PendingIntent pi= getPendingIntent(context, task);
		AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling through AlarmManager and on the PendingIntent itself both removes the
		// scheduled alarm and invalidates the PendingIntent.
		am.cancel(pi);
		pi.cancel();
		// These lookups use the same receiver class and request code as getPendingIntent. Extras
		// play no part when PendingIntents are matched.
		Intent intent = new Intent(context,OnAlarmReceiver.class)
		.putExtra(NutritionTask.EXTRA_TASK_ID, task.getId()).putExtra(NutritionAlarm.ALARM_EXTRA, "reminder_time");
		 pi = PendingIntent.getBroadcast(context,
				task.getId(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 am.cancel(pi);
		 pi.cancel();
		
		 intent = new Intent(context,OnAlarmReceiver.class)
		 						.putExtra(NutritionTask.EXTRA_TASK_ID, task.getId()).putExtra(NutritionAlarm.ALARM_EXTRA, "alarm_time");
		 pi = PendingIntent.getBroadcast(context,
				task.getId(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
		 am.cancel(pi);
		 pi.cancel();
	}
	
	public void cancelNotification(Context context, int id){
		 NotificationHelper helper = new NotificationHelper();
		 helper.cancelNotification(context, id);
	}

	public void setAlarm(Context context, NutritionTask task) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar currentCal = Calendar.getInstance();
		
		// getDateDue can throw ParseException, so logging and scheduling are guarded separately.
		// If parsing fails, nothing is scheduled and the error is only logged.
		try {
			Logger.d("setAlarm for "+task.getName(),Utils.timeFormat.format(task.getDateDue().getTimeInMillis()));
		} catch (ParseException e) {
			Logger.e(TAG,e);
		}
		try {
			am.set(AlarmManager.RTC_WAKEUP,
					task.getDateDue().getTimeInMillis(),
					getPendingIntent(context, task));
		} catch (ParseException e) {
			Logger.e(TAG,e);
		}
	}

	PendingIntent getPendingIntent(Context context, NutritionTask task) {
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		intent.putExtra(NutritionTask.EXTRA_TASK_ID, task.getId());
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, task.getId(), intent ,PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	public void setReminder(Context context,NutritionTask task)
	{
		 	Intent intent = new Intent(context,OnAlarmReceiver.class)
											.putExtra(NutritionTask.EXTRA_TASK_ID, task.getId());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP,
				Utils.getTimeInMillis(task.getAlarmTime()),
				PendingIntent.getBroadcast(context, task.getId(), intent,PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
