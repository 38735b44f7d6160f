/*
 * Runs at launch and decides which screen opens next. insertCurrentDayDataTask loads the user and,
 * when online, checks the device with the server. An invalid device or a missing user leads to
 * ActivityStart; otherwise the alarm and wakeful services start. Then, if online,
 * checkOnlineDataTask runs local data updates under a progress dialog before startActvity opens
 * FragmentChangeActivity; if offline, it opens straight away. Every branch finishes the splash.
 */
package com.beldanex.MyNR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsalor.services.AlarmService;
import com.pelsalor.services.WakefullService;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;

public class SplashActivity extends Activity {
	private final static int StopSplash = 0;
	private final static long SplashTime = 3000; // 3 seconds
	ProgressDialog prg;
	String TAG = SplashActivity.class.getSimpleName();
	private Handler SplashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StopSplash:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** Initializes this activity. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new insertCurrentDayDataTask(getApplicationContext()).execute(0);
	}

	/* starts main activity */
	private void startActvity() {
		Intent intent = new Intent(this, FragmentChangeActivity.class);
		// SINGLE_TOP reuses a FragmentChangeActivity already at the top of the task instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		// remove SplashActivity from stack so user won't return here
		finish();
	}

	class insertCurrentDayDataTask extends AsyncTask<Integer, Integer, Integer> {
		Context ctx;

		public insertCurrentDayDataTask(Context _ctx) {
			ctx = _ctx;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			NutritionRxReminderApplication.Instance.checkUser();
			// status stays 1 unless a user exists and the network is up, in which case the
			// server's device check replaces it.
			int status = 1;
			if (NutritionRxReminderApplication.user != null
					&& Utils.checkNetworkConnection(ctx)) {
				status = NutritionRxReminderApplication.Instance
						.checkDevice(NutritionRxReminderApplication.user
								.getUserName());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The invalid-device result is checked before the user, so it sends the user to
			// ActivityStart even when a user is loaded.
			if (result == SyncStatus.InvalidDeviceId.getValue()) {
				Intent intent = new Intent(SplashActivity.this,
						ActivityStart.class);
				startActivity(intent);
				finish();
			} else {
				if (NutritionRxReminderApplication.user == null) {
					Intent intent = new Intent(SplashActivity.this,
							ActivityStart.class);
					startActivity(intent);
					finish();
				} else {
					// Both services are started with the application context passed to the task's
					// constructor.
					startService(new Intent(ctx, AlarmService.class));
					startService(new Intent(ctx, WakefullService.class));
					if (Utils
							.checkNetworkConnection(getApplicationContext())) {
						new checkOnlineDataTask(SplashActivity.this)
								.execute(0);
					} else {
						startActvity();
					}
				}
			}
		}
	}

	public class checkOnlineDataTask extends AsyncTask<Integer, Integer, String> {

		Context _ctx;

		public checkOnlineDataTask(Context ctx) {
			_ctx = ctx;
		}

		protected void onPreExecute() {
			prg = ProgressDialog.show(SplashActivity.this,
					"Checking latest content",
					"Please wait while checking latest content");
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				NutritionRxReminderApplication.Instance
						.performLocalDataUpdates();
			} catch (Exception e) {
				// An update failure is only logged, and the splash still moves on to the main
				// screen.
				Logger.e(TAG, e);
			}
			return "";
		}

		protected void onPostExecute(String result) {
			if (prg != null)
				prg.dismiss();
			startActvity();
		};
	}
}
