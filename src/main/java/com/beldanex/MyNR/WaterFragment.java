/*
 * Shows a water-intake screen. On open, a background task counts gym diary entries with a positive
 * timer and displays the water amount that Utils derives from that count. Confirming marks the
 * meal whose pkId came in the arguments as water taken in today's food diary, saves it as
 * unsynced, passes it to the application's syncData, marks it synced on success, and then returns
 * the host to fragment 0. Cancelling returns to fragment 0 without saving. The cfd and prg fields
 * are shared between the update task and markWaterIntake.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.FoodDataSource;
import com.pelsalor.dbhelper.GymDataSource;
import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.FoodType;
import com.pelsalor.models.Gym;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;

import java.util.LinkedList;

public class WaterFragment extends SherlockFragment {
	TextView txtWaterMessage;
	TextView txtExtraMessage;
	Button btnWaterNotificationOk;
	Button btnWaterNotificationCancel;
	ProgressDialog prg;
	CurrentFoodDiary cfd;
	Bundle extras;
	/**
	 * Meal pkId to mark; it stays 0 when the arguments carry no NUTRITION_ID.
	 */
	int meal_key = 0;

	/**
	 * The system recreates the fragment with this constructor and its kept arguments.
	 */
	public WaterFragment() {
	}

	/**
	 * Extras must be non-null; kept as the arguments, onCreateView reads the task text and meal
	 * id from them.
	 */
	public WaterFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_water, container,
				false);
		v.setTag(0);
		extras = getArguments();

		txtWaterMessage = (TextView) v.findViewById(R.id.txtWaterMessage);
		txtExtraMessage = (TextView) v.findViewById(R.id.txtExtraMessage);
		btnWaterNotificationOk = (Button) v
				.findViewById(R.id.btnWaterNotificationOk);
		btnWaterNotificationCancel = (Button) v
				.findViewById(R.id.btnWaterNotificationCancel);

		if (extras.containsKey("com.pelsalor.NUTRITION_TASK")) {
			txtExtraMessage.setText(extras
					.getString("com.pelsalor.NUTRITION_TASK"));
		}

		if (extras.containsKey("com.pelsalor.NUTRITION_ID")) {
			meal_key = extras.getInt("com.pelsalor.NUTRITION_ID");
		}

		btnWaterNotificationOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new updateWaterIntakeTask().execute(meal_key);
			}
		});

		btnWaterNotificationCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a FragmentChangeActivity host is switched back; under any other host the
				// button does nothing.
				if (getActivity() instanceof FragmentChangeActivity) {
					((FragmentChangeActivity) getActivity()).setFragment(0);
				}
			}
		});
		new getWaterIntakeMessageTask().execute(0);
		return v;
	}

	class getWaterIntakeMessageTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			GymDataSource gds = new GymDataSource(getActivity()
					.getApplicationContext());
			int count = 0;
			String message = "";
			try {
				gds.open();
				CurrentGymDiary cgd = gds.getGymDiary();
				if (cgd != null) {
					if (cgd.gymDiary != null) {
						for (Gym g : cgd.gymDiary.ListGymDiary) {
							// Timer is a numeric string, so timers "0", "15" and "30" give a count
							// of 2. A non-numeric timer throws, which leaves the message empty.
							if (Integer.parseInt(g.Timer) > 0) {
								count++;
							}
						}
					}
				}
				gds.close();

				message = Utils.getQuantiyOfWaterToBeTaken(count);
			} catch (Exception e) {
				Logger.e("WaterFragment", e);
			} finally {
				// Closes the source when an exception skipped the close above.
				if (gds.isOpen) {
					gds.close();
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result, as after a failure, keeps the layout's existing text.
			if (!TextUtils.isEmpty(result)) {
				txtWaterMessage.setText(result);
			}
		}
	}

	private CurrentFoodDiary markWaterIntake(int meal_key) {
		// Always loads today's diary. Every entry whose pkId equals meal_key is flagged, and all
		// other entries pass through unchanged.
		cfd = NutritionRxReminderApplication.Instance
				.getMeals(Utils.getCurrentDateInt());
		LinkedList<FoodType> lstMeal = new LinkedList<FoodType>();
		for (FoodType ft : cfd.foodDiary.ListFoodDiary) {
			if (ft.pkId==meal_key) {
				ft.IsWaterIntake=true;
			}
			lstMeal.add(ft);
		}
		// The list is cleared and refilled with the same entries in the same order, so cfd ends up
		// holding the flagged list.
		cfd.foodDiary.ListFoodDiary.clear();
		for (FoodType ft : lstMeal) {
			cfd.foodDiary.ListFoodDiary.add(ft);
		}
		return cfd;
	}

	class updateWaterIntakeTask extends AsyncTask<Integer, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(getSherlockActivity(),
					"Updating water data", "Please wait while updating water data");
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			// If anything throws, the status says the diary was not saved.
			String[] status = new String[2];
			FoodDataSource fds = new FoodDataSource(getSherlockActivity());
			try {
				cfd = markWaterIntake(params[0]);
				fds.open();
				// The diary is saved first with NotSync status, so the local copy is kept even
				// when the sync below throws.
				String data = fds.updateFoodDiary(cfd.pkId, cfd.foodDiary,
						SyncStatus.NotSync.getValue());
				status = NutritionRxReminderApplication.Instance
						.syncData(SyncType.Food, data,
								String.valueOf(cfd.createdDate));
				// status[0] must be a numeric code, and only FoodDiarySynced upgrades the stored
				// row to Sync.
				if (Integer.parseInt(status[0]) == SyncStatus.FoodDiarySynced
						.getValue()) {
					fds.updateFoodDiarySyncStatus(cfd.pkId,
							SyncStatus.Sync.getValue());
				}
				fds.close();
			} catch (Exception e) {
				Logger.e("WaterFragment", e);
				fds.close();
				status = Utils.getNotSavedStatus();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs whether or not the save succeeded, showing the returned status before leaving.
			prg.dismiss();
			Utils.showSyncedMessage(getSherlockActivity(), result);
			if (getActivity() instanceof FragmentChangeActivity) {
				((FragmentChangeActivity) getActivity()).setFragment(0);
			}
		}
	}
}
