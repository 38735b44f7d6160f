/*
 * A sticky started service that keeps the application's tickReceiver registered for
 * ACTION_TIME_TICK, which is delivered only to receivers registered in code. onCreate registers
 * the receiver and onDestroy unregisters it. Binding returns a binder whose getService hands this
 * instance to callers in the same package.
 */
package com.pelsalor.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.pelsalor.utils.Logger;
import com.beldanex.MyNR.NutritionRxReminderApplication;

public class WakefullService extends Service {
	 public String TAG = WakefullService.class.getSimpleName(); 
	 
	 private final IBinder mBinder = new WakefullServiceBinder();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG,"Received start id " + startId +": " + intent);
		return START_STICKY; // run until explicitly stopped.
	}
	@Override
	 public void onDestroy() {
		 Logger.d(TAG, TAG + " stoped");
		 unregisterReceiver(NutritionRxReminderApplication.Instance.tickReceiver);
    }
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}

	public class WakefullServiceBinder extends Binder {
		WakefullService getService() { 
            return WakefullService.this;
        }
	}
	
	@Override
	public void onCreate() {
		registerReceiver(NutritionRxReminderApplication.Instance.tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		Logger.d(TAG, TAG + " started");
	}
	
}
