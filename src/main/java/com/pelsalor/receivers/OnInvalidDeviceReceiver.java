package com.pelsalor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsalor.dbhelper.HashTableDataSource;
import com.pelsalor.utils.Logger;

/*
 * OnInvalidDeviceReceiver
 * Broad-cast Receiver to handle App Device InActive status
 */
public class OnInvalidDeviceReceiver extends BroadcastReceiver {
	private static final String TAG = OnInvalidDeviceReceiver.class
			.getSimpleName();
	public static String ACTION_FILTER = "com.nutritionreminder.InvalidDeviceNotifications";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Other actions are ignored; getAction() is null for an intent sent without one.
		if (intent.getAction().equals(ACTION_FILTER)) {
			/*
			 * Delete All the Records on App Device Incative status
			 */
			HashTableDataSource hds = new HashTableDataSource(context);
			try {
				hds.open();
				// Clears every stored record once the device is reported inactive.
				hds.deleteAllData();

			} catch (Exception e) {
				Logger.e(TAG,e);
			}
			finally{
				// Closes in finally so the data source is released even when open or delete fails.
				hds.close();
			}
		}

	}
}
