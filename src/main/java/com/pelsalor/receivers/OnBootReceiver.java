/*
 * On a broadcast, brings the reminder machinery back up. It takes a static wake lock, then on a
 * background thread checks for a stored user. If there is one, it starts AlarmService to
 * reschedule alarms and WakefullService to listen for clock ticks.
 */
package com.pelsalor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.pelsalor.services.AlarmService;
import com.pelsalor.services.WakefulIntentService;
import com.pelsalor.services.WakefullService;
import com.pelsalor.utils.Logger;
import com.beldanex.MyNR.NutritionRxReminderApplication;

public class OnBootReceiver extends BroadcastReceiver {

	String TAG = OnBootReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG,"OnBootReceiver called");
		// The static wake lock is taken here and released by AlarmService when it finishes
		// handling its intent, or below when no user is stored.
		WakefulIntentService.acquireStaticLock(context);		
		new insertCurrentDayDataTask(context).execute(0);
	}
	
	class insertCurrentDayDataTask extends AsyncTask<Integer, Integer, Integer> {

		Context ctx;
		public insertCurrentDayDataTask(Context _ctx) {
			ctx = _ctx;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			NutritionRxReminderApplication.Instance.checkUser();
			// The user field is read right after checkUser runs, on the same background thread.
			if(NutritionRxReminderApplication.user != null)
			{
				// Both services start only when a user exists. AlarmService reschedules alarms
				// from the database, and WakefullService keeps the tick receiver registered while
				// it runs.
				ctx.startService(new Intent(ctx,AlarmService.class));
				ctx.startService(new Intent(ctx,WakefullService.class));
			}
			else
				WakefulIntentService.getLock(ctx).release();
			
			return 1;
		}

		@Override
		protected void onPostExecute(Integer sucess) {

		}
	}
}
