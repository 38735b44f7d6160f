/*
 * Lets the user edit the sleep and wakeup times of one diary entry, which is identified by the
 * pkId extra, then saves them to the local sleep diary and syncs. Tapping either time field opens
 * a TimepickerFragment that replies through the Handler h. The handler stores the chosen time in
 * sleepTime or wakeupTime after an AM/PM check, and isSleepTime, set just before the picker opens,
 * tells it which field the reply is for. The save button passes these fields to an optional
 * iOnSaveClick listener and then to updateSleepWakeupDataTask, which writes, syncs and finishes
 * the activity with the sync status as its result code.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.dbhelper.SleepWakupDataSource;
import com.pelsalor.models.SleepWakeup;
import com.pelsalor.models.SleepWakeupDiary;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.TimepickerFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityChangeWakeupSleepTime extends SherlockFragmentActivity {
	NutritionTimePickerDialog timerDialogSW;
	EditText editTextSleepTime;
	EditText editTextWakeupTime;
	/**
	 * Times are kept as the full strings received from the intent or picker; the edit texts show
	 * them passed through Utils.getTimeStringWithoutAMPM.
	 */
	String sleepTime;
	String wakeupTime;
	Calendar calendar;
	ProgressDialog prg;
	/**
	 * Called on save, before the database task starts, and only when non-null.
	 */
	iOnSaveClick onSaveClick;
	/**
	 * Primary key of the diary entry being edited, read from the pkId extra; it stays 0 when the
	 * intent has no extras.
	 */
	int pkId;
	boolean isTimerCanceled;
	int position;
	/**
	 * Set by a field's click listener just before its picker is shown, so the handler knows which
	 * time the picker's reply belongs to.
	 */
	boolean isSleepTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom header layout is placed in the action bar, so its title and buttons are found
		// through getCustomView() rather than findViewById on the activity.
		actionBar.setCustomView(R.layout.actionbar_activity_header);
		final TextView headerTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		ImageView imageBtnActionSave = (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose = (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);
		imageBtnActionSave.setVisibility(View.VISIBLE);
		// setBackground only exists from API 16 (Jelly Bean); older devices need
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
    	{ 
			imageBtnActionSave.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_btn_background)); 
    	}
		else 
		{ 
			imageBtnActionSave.setBackground(getResources().getDrawable(R.drawable.save_btn_background)); 
		}
		imageBtnActionSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener sees the edited values before the database update begins.
				if (onSaveClick != null) {
					onSaveClick.OnSaveClick(pkId, position, wakeupTime, sleepTime);
				}
				// The task takes pkId, sleepTime and wakeupTime from the activity's fields.
				new updateSleepWakeupDataTask().execute(pkId, position);
			}
		});

		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setContentView(R.layout.activity_change_sw_time);
		calendar = Utils.getCurrentDate();

		editTextSleepTime = (EditText) findViewById(R.id.editTextSleepTime);
		editTextWakeupTime = (EditText) findViewById(R.id.editTextWakeupTime);

		// Extras supply the stored times (SleepTime, WakeupTime), the entry key and the day name
		// for the header; without extras both times stay null.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			sleepTime = b.getString("SleepTime");
			wakeupTime = b.getString("WakeupTime");
			editTextWakeupTime.setText(Utils.getTimeStringWithoutAMPM(wakeupTime));
			editTextSleepTime.setText(Utils.getTimeStringWithoutAMPM(sleepTime));
			pkId = b.getInt("pkId");
			headerTitle.setText(b.getString("DayName"));
		}

		editTextSleepTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSleepTime = true;
				TimepickerFragment mPopUp = new TimepickerFragment(getApplicationContext(), h, "Sleep time");
				// The picker opens at the current sleep time, and its reply arrives at h.
				mPopUp.setTime(sleepTime);
				mPopUp.show(getSupportFragmentManager(), "timepickerdialogPrescription");

			}
		});

		editTextWakeupTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSleepTime = false;
				TimepickerFragment mPopUp = new TimepickerFragment(getApplicationContext(), h, "Wakeup time");
				mPopUp.setTime(wakeupTime);
				mPopUp.show(getSupportFragmentManager(), "timepickerdialogPrescription");

			}
		});
	}

	/**
	 * Receives the picker's result: the hour of day in hours and the chosen time string in
	 * selectedTime. A sleep time needs hours of 12 or more, and a wake time needs hours under 12.
	 * For example, hours 22 is accepted as a sleep time, while hours 7 for sleep only shows a
	 * toast and leaves sleepTime unchanged. Noon (12) counts as PM.
	 */
	Handler h = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			int hours = msg.getData().getInt("hours");
			String selectedTime = msg.getData().getString("selectedTime");

			if (isSleepTime) {
				if (hours >= 12){
					sleepTime=selectedTime;
					editTextSleepTime.setText(Utils.getTimeStringWithoutAMPM(sleepTime));
				}else{
					Toast.makeText(getApplicationContext(), "Sleep time should be in PM", Toast.LENGTH_LONG).show();
				}
			} else {
				if (hours < 12){
					wakeupTime=selectedTime;
					editTextWakeupTime.setText(Utils.getTimeStringWithoutAMPM(wakeupTime));
				}else{
					Toast.makeText(getApplicationContext(), "Wake time should be in AM", Toast.LENGTH_LONG).show();
				}
			}
		}

	};

	public interface iOnSaveClick {

		void OnSaveClick(int pkId, int position, String wakeupTime, String sleepTime);

	}

	/**
	 * Saves the edited times, syncs the diary and finishes the activity; the progress dialog stays
	 * up from onPreExecute until onPostExecute.
	 */
	class updateSleepWakeupDataTask extends AsyncTask<Integer, Integer, String[]> {
		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(ActivityChangeWakeupSleepTime.this, "Updating data", "Please wait while updating data");
		}

		@Override
		protected String[] doInBackground(Integer... arg0) {

			SleepWakupDataSource swds = new SleepWakupDataSource(ActivityChangeWakeupSleepTime.this);
			String[] status = null;

			try {
				swds.open();
				// The whole diary is loaded and rewritten: every entry is copied into a new list,
				// and the one whose pkId matches gets the new times. If no entry matches, the
				// diary is written back with its times unchanged.
				SleepWakeupDiary swd = swds.getSleepWakupDiary();
				ArrayList<SleepWakeup> lst = new ArrayList<SleepWakeup>();
				for (SleepWakeup item : swd.ListSleepWakeupDiary) {
					if (item.pkId == pkId) {
						item.SleepTime = sleepTime;
						item.WakeupTime = wakeupTime;
					}
					lst.add(item);
				}
				swd.ListSleepWakeupDiary = lst;

				// The diary is stored as NotSync first, so a failed or rejected sync leaves it
				// marked as not yet synced.
				String updatedJson = swds.updateSleepWakupDiary(1, swd, SyncStatus.NotSync.getValue());

				// Uploads the updated JSON with the current date. The returned array becomes the
				// task result, and onPostExecute reads a status code at index 0 and a message at
				// index 1.
				status = NutritionRxReminderApplication.Instance.syncData(SyncType.SleepDiary, updatedJson, Utils.getCurrentDateForSyncService());
				// status[0] must be a numeric string, or parseInt throws and the task returns a
				// sync error. The stored status becomes Sync only on this exact value.
				if (Integer.parseInt(status[0]) == SyncStatus.SleepDiarySynced.getValue()) {
					swds.updateSleepWakupDiarySyncStatus(1, SyncStatus.Sync.getValue());
				}

				swds.close();
			} catch (Exception exception) {
				if (swds.isOpen)
					swds.close();
				// Any failure is reported as a sync error.
				return new String[] { SyncStatus.SyncError.getValueString(), "Error Occurred" };
			}

			return status;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The status code becomes the activity's result code, so the caller gets the sync
			// status both as resultCode and in the status extra, with the message alongside.
			prg.cancel();
			Intent intent = new Intent();
			intent.putExtra("status", result[0]);
			intent.putExtra("message", result[1]);
			setResult(Integer.parseInt(result[0]), intent);
			ActivityChangeWakeupSleepTime.this.finish();
		}
	}

}
