/*
 * Handles the alarm broadcast that NutritionAlarm schedules. It reads the task id from the intent
 * and loads that task from the notification database on a background thread. Back on the main
 * thread it posts the task's notification and records it as the last notification. For a last meal
 * it also posts a water reminder.
 */
package com.pelsalor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.pelsalor.dbhelper.NotificationDataSource;
import com.pelsalor.services.NotificationHelper;
import com.pelsalor.services.NutritionTask;
import com.pelsalor.utils.Logger;
import com.beldanex.MyNR.NutritionRxReminderApplication;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int nid = intent.getExtras().getInt(NutritionTask.EXTRA_TASK_ID);
		Logger.d("Timer id from  OnAlarmReceiver", String.valueOf(nid));
		// The receiver returns at once, and the task keeps the context for both the database and
		// the notifications.
		new getNutritionTask(context).execute(nid);
	}

	class getNutritionTask extends AsyncTask<Integer, Integer, NutritionTask> {

		Context _ctx;

		public getNutritionTask(Context ctx) {
			_ctx = ctx;
		}

		protected NutritionTask doInBackground(Integer... params) {
			NotificationDataSource nds = new NotificationDataSource(_ctx);
			try {
				nds.open();
				NutritionTask nutritionTask = nds
						.getNutritionTask(params[0]);
				nds.close();
				return nutritionTask;
			} catch (Exception e) {
				if (nds.isOpen)
					nds.close();
				// On any exception the result is null, and onPostExecute then shows nothing for
				// this alarm.
				return null;
			}
		}

		@Override
		protected void onPostExecute(NutritionTask result) {
			if (result != null) {
				NotificationHelper notification = new NotificationHelper();
				notification.sendBasicNotification(_ctx, result);
				NutritionRxReminderApplication.Instance.setLastNotificationId(result.getId());
				// The water reminder is posted in addition to the meal notification, under the
				// negated task id, so both stay visible.
				if(result.getIsLastMeal()){
					notification.sendWaterNotification(_ctx, result);
				}
			}
		}
	}

}
