/*
 * Builds and posts the status-bar notifications for task alarms. sendBasicNotification words the
 * text by alarm type and posts it under the task id. sendWaterNotification posts a separate water
 * reminder under the negated id. Both attach a PendingIntent from getPendingIntent that opens
 * FragmentChangeActivity with the type id, alarm type and a name as extras, and both honour the
 * vibrate_on_alarm preference.
 */
package com.pelsalor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.pelsalor.utils.AlarmType;
import com.beldanex.MyNR.FragmentChangeActivity;
import com.beldanex.MyNR.R;

public class NotificationHelper {

	Context ctx;

	@SuppressWarnings("deprecation")
	public void sendBasicNotification(Context context, NutritionTask task) {
		ctx = context;

		// The vibrate setting defaults to true. When it is off, the defaults keep sound and lights
		// but drop vibration.
		boolean vibrate = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("vibrate_on_alarm", true);
		String Name=task.getName();
		
		// Only these four types change the text. Gym drops the task name entirely, while a
		// Prescription task named Aspirin becomes "Time to take Aspirin.". Any other type shows
		// the bare name.
		if(task.getAlarmType()==AlarmType.Gym)
			Name="Time to WORK OUT.";
		if(task.getAlarmType()==AlarmType.Prescription)
			Name="Time to take "+ Name+".";
		if(task.getAlarmType()==AlarmType.Food)
			Name="Time to eat "+ Name +" and drink water.";
		if(task.getAlarmType()==AlarmType.Supplement)
			Name="Time to take " + Name+".";
		
		// The content intent gets the composed text as its name extra, not the raw task name.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)

				.setAutoCancel(true)

				.setContentIntent(
						getPendingIntent(context, task.getId(),
								task.getAlarmTypeInt(), task.getTypeId(),Name))

				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(Name)
				.setDefaults(vibrate ? Notification.DEFAULT_ALL
						: Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

		}
		// The ticker shows the raw task name, not the composed text.
		builder.setSmallIcon(R.drawable.launcher_icon)
				.setTicker(task.getName()).setWhen(System.currentTimeMillis());

		Notification notification = builder.build();
		NotificationManager notificationManager = getNotificationManager(context);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Because the notification id is the task id, a repeated alarm for the same task replaces
		// its earlier notification.
		notificationManager.notify(task.getId(), notification);
	}

	@SuppressWarnings("deprecation")
	public void sendWaterNotification(Context context, NutritionTask task) {

		boolean vibrate = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("vibrate_on_alarm", true);
		String Name=task.getName();
		// The assignment above is overwritten. A task named Dinner yields "Please intake water (
		// Dinner )".
		Name="Please intake water" +" ( "+task.getName()+" )";
		// Unlike the basic notification, the content intent here carries the Water alarm type and
		// the raw task name.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
		.setAutoCancel(true)

		.setContentIntent(
				getPendingIntent(context, -task.getId(),
						AlarmType.Water.getValue(), task.getTypeId() ,task.getName()))

		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(Name)
		.setDefaults(vibrate ? Notification.DEFAULT_ALL
				: Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

		}
		builder.setSmallIcon(R.drawable.alram_clock)
		.setTicker(task.getName()).setWhen(System.currentTimeMillis());

		Notification notification = builder.build();
		// FLAG_NO_CLEAR keeps the water reminder through a clear-all. Tapping it still dismisses
		// it, because auto-cancel is set.
		notification.flags |= Notification.FLAG_NO_CLEAR;		
		NotificationManager notificationManager = getNotificationManager(context);
		// Alarm row ids are positive, so the negated id keeps the meal's own notification beside this one.
		notificationManager.notify(-task.getId(), notification);
	}

	/**
	 * The request code is the task id (negated for a water notification), so each notification
	 * gets its own PendingIntent and FLAG_UPDATE_CURRENT refreshes the extras on reuse.
	 */
	PendingIntent getPendingIntent(Context context, int alarmId, int alarmType,
			int typeId , String name) {
		Intent activity = new Intent(context, FragmentChangeActivity.class);

		activity.setAction(Intent.ACTION_MAIN);
		activity.addCategory(Intent.CATEGORY_LAUNCHER);
		// SINGLE_TOP hands the intent to an instance already on top of the stack instead of
		// creating another one.
		activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// EXTRA_TASK_ID carries the type id here; the alarm id serves only as the request code.
		activity.putExtra(NutritionTask.EXTRA_TASK_ID,
				typeId).putExtra(NutritionTask.EXTRA_TASK_TYPE,
				alarmType).putExtra(NutritionTask.EXTRA_TASK_NAME, name);
		return PendingIntent.getActivity(context, alarmId, activity,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/*
	 * Cancel the notification with the corresponding taskID
	 */
	public void cancelNotification(Context context, int taskID) {
		// Pass the negated task id to remove a water reminder.
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.cancel(taskID);
	}
}
