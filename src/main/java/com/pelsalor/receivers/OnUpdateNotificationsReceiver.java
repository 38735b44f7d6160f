/*
 * On each broadcast it receives, asks the application to refresh notifications for today, passing
 * the current date as the integer Utils produces. The refresh runs on the receiving thread.
 */
package com.pelsalor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsalor.utils.Utils;
import com.beldanex.MyNR.NutritionRxReminderApplication;

public class OnUpdateNotificationsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(Utils.ACTION_UPDATE_NOTIFICATION_TIME)){
		}
		NutritionRxReminderApplication.Instance.updateNotifications(Utils.getCurrentDateInt());
		
	}

}
