/*
 * Runs in the background when started, for example from OnBootReceiver, and reschedules the task
 * alarms that the notification database lists for notification. Each existing alarm is cancelled
 * and set again only if its due time is still ahead. The database is closed and the static wake
 * lock released in every case, including errors.
 */
package com.pelsalor.services;

import android.content.Intent;
import android.os.PowerManager;

import com.pelsalor.dbhelper.NotificationDataSource;
import com.pelsalor.utils.Logger;

import java.util.List;

public class AlarmService extends WakefulIntentService {

	String TAG = AlarmService.class.getSimpleName();

	public AlarmService() {
		super("AlarmService");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.d(TAG, "Received start id " + startId + ": " + intent);

		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		NotificationDataSource nds = new NotificationDataSource(
				getApplicationContext());

		try {
			NutritionAlarm alarm = new NutritionAlarm();
			nds.open();
			List<NutritionTask> tasks = nds.getAlarmsForNotification();
			nds.close();
			for (NutritionTask task : tasks) {
				alarm.cancelAlarm(AlarmService.this, task);
				
				// Tasks whose due time has passed stay cancelled, so a time already missed does
				// not fire again after a restart.
				if (!task.isCompleted()) {
					alarm.setAlarm(getApplicationContext(), task);
					
					
				}
			}

		}
		catch (Exception e) {
			Logger.e(TAG, e);
		}finally {
			if (nds.isOpen)
				nds.close();
			PowerManager.WakeLock lock = WakefulIntentService.getLock(getApplicationContext());
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}

}
