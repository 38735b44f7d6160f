/*
 * Lets the user type a supplement name or pick one from ActivitySupplementCategory, choose
 * weekdays and one reminder time, then returns the supplement as XML to the caller. The flow
 * mirrors the prescription screen. onCreate seeds the day list, and in update mode marks days from
 * the application's supplementEdit. Adapter clicks and the time picker Handler keep lst and
 * selectedTime in step. Save validates, then addSupplement serializes a Supplement through Simple
 * XML into the output field. The inner updateSupplementDataTask stores a supplement into today's
 * diary through SupplementDataSource, syncs it and turns the sync status into the activity result.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.dbhelper.SupplementDataSource;
import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.Day;
import com.pelsalor.models.Supplement;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.TimepickerFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ActivityAddSupplement extends SherlockFragmentActivity implements
		ListAdapterSupplementDays.iOnSupplementDayClick {

	/**
	 * Variables for Add Diary
	 */

	TextView txt_SupplementTime;
	EditText editText_SupplementName;
	ListView lv_supplement_days;
	ListAdapterSupplementDays adapter;
	ImageView btnrow_next;

	List<Day> lst;
	String selectedTime;
	ProgressDialog prg;
	public String TAG = ActivityAddSupplement.class.getSimpleName();

	/**
	 * Intent extra keys for the returned XML; the save handler uses UPDATED_SUPPLEMENT_NAME in
	 * update mode and ADDED_SUPPLEMENT_NAME otherwise.
	 */
	public static String ADDED_SUPPLEMENT_NAME = "supplement";
	public static String UPDATED_SUPPLEMENT_NAME = "supplementUpdated";

	/**
	 * Passed to setResult as result codes, so the caller separates add from update by resultCode.
	 */
	public static int REQUEST_CODE_ADD_SUPPLEMENT = 10;
	public static int REQUEST_CODE_UPDATE_SUPPLEMENT = 11;

	NutritionTimePickerDialog timerDialogSupplement;

	Supplement s;

	TextView txt_SupplementName1;
	ImageView btnrow_timer;
	ActionBar actionBar;
	boolean isTimerCanceled;
	/**
	 * Set from the UPDATE_SUPPLEMENT extra; it chooses the return key and result code, and makes
	 * addSupplement reuse the edited supplement's pkId.
	 */
	boolean isUpdateSupplement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);
		actionBar.getCustomView();

		setContentView(R.layout.activity_add_supplement);

		TextView headertv = (TextView) (actionBar.getCustomView()
				.findViewById(R.id.textViewTitle));
		headertv.setText("Add supplement");
		ImageView imageBtnActionSave = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnIndicator);
		lv_supplement_days = (ListView) findViewById(R.id.lv_supplement_days);
		lst = Utils.getDays();

		editText_SupplementName = (EditText) findViewById(R.id.editText_SupplementName);
		btnrow_timer = (ImageView) findViewById(R.id.row_timer);
		btnrow_next = (ImageView) findViewById(R.id.row_next);
		// Opens the category list; the chosen name comes back through onActivityResult.
		btnrow_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ActivityAddSupplement.this, ActivitySupplementCategory.class),
						ActivitySupplementCategory.REQUEST_CODE);
			}
		});
		txt_SupplementTime = (TextView) findViewById(R.id.txt_SupplementTime);
		LinearLayout linear_layout_AddSupplementTime = (LinearLayout) findViewById(R.id.linear_layout_AddSupplementTime);

		// Defaults to now; update mode replaces it with a stored day timer and the picker replaces
		// it later.
		selectedTime = Utils.getCurrentTimeString();

		txt_SupplementTime.setText(Utils.getTimeString(selectedTime));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isUpdateSupplement = bundle.getBoolean("UPDATE_SUPPLEMENT", false);
			if (isUpdateSupplement) {
				// The supplement being edited is read from the application singleton, not from the
				// intent.
				s = NutritionRxReminderApplication.Instance.supplementEdit;
				if (s != null) {

					editText_SupplementName.setText(Utils
							.decodeBase64ToString(s.Name));
					List<Day> lst1 = new ArrayList<Day>();
					List<Day> updatedList = null;
					int listSize = lst.size();
					for (int i = 0; i < listSize; i++) {
						Day d1 = lst.get(i);
						// Days are matched by name, ignoring case. Any stored day with a non-empty
						// timer marks the fresh day as selected, and the last timer found becomes
						// the single selectedTime shown.
						for (int j = 0; j < lst.size(); j++) {
							Day d2 = s.Listdays.get(j);

							if (d1.getName().equalsIgnoreCase(d2.getName())) {
								if (!d2.getTimer().equalsIgnoreCase("")) {
									d1.setIsSelected(true);
									selectedTime = d2.getTimer();
								}
							}

						}
						lst1.add(d1);
					}
					updatedList = lst1;
					txt_SupplementTime.setText(Utils
							.getTimeString(selectedTime));
					lst = updatedList;
				}

			}
		}

		// The callback is set before the adapter is attached, so day clicks reach
		// onSupplementDayClick.
		adapter = new ListAdapterSupplementDays(this, R.layout.row_day, lst);
		adapter.iOnSupplementDayClick = this;
		lv_supplement_days.setAdapter(adapter);

		imageBtnActionSave.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			imageBtnActionSave
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.save_btn_background));
		else
			imageBtnActionSave.setBackground(getResources().getDrawable(
					R.drawable.save_btn_background));
		imageBtnActionSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (validateDay()) {
					// The name is trimmed first, so a whitespace-only name is rejected with a
					// toast as well.
					if (editText_SupplementName.getText().toString().trim()
							.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please enter supplement.", Toast.LENGTH_LONG)
								.show();

					} else {
						Intent returnIntent = new Intent();
						if (isUpdateSupplement) {
							returnIntent.putExtra(UPDATED_SUPPLEMENT_NAME,
									addSupplement());
							setResult(REQUEST_CODE_UPDATE_SUPPLEMENT,
									returnIntent);
						} else {
							returnIntent.putExtra(ADDED_SUPPLEMENT_NAME,
									addSupplement());
							setResult(REQUEST_CODE_ADD_SUPPLEMENT,
									returnIntent);
						}
						finish();
					}
				} else {
					// No selected day: the alert reuses the prescription validation message
					// string.
					Crouton.makeText(
							ActivityAddSupplement.this,
							getString(R.string.validate_prescription_message),
							Style.ALERT).show();
				}
			}

		});
		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns RESULT_CANCELED with an empty "result" extra.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "");
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		final TimepickerFragment dialog = new TimepickerFragment(
				getApplicationContext(), h, "Set time");
		// Tapping the time row shows the picker, which answers through Handler h.
		linear_layout_AddSupplementTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.getCurrentDate();
				dialog.show(getSupportFragmentManager(),
						"timepickerdialogSupplement");
			}
		});

	}

	/**
	 * Only RESULT_OK is handled. The chosen category name replaces whatever is in the name field.
	 * requestCode is not checked.
	 */
	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String selectedSupplementName = data
					.getStringExtra(ActivitySupplementCategory.SELECTED_SUPPLEMENT_NAME);
			editText_SupplementName.setText(selectedSupplementName);

		}
	}

	private void hideAction() {
		ImageView ig = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imageBtnAction);
		ig.setVisibility(View.GONE);
	}

	/**
	 * Builds a new Supplement from the adapter's current day list and returns it as XML, or "" if
	 * serialization throws.
	 */
	String addSupplement() {
		String outPut = "";
		s = new Supplement();
		if (isUpdateSupplement)
			s.pkId = NutritionRxReminderApplication.Instance.supplementEdit.pkId;
		s.Listdays = new ArrayList<Day>();
		for (Day d : adapter.getUpdatedList()) {

			// Selected days share selectedTime and unselected days get "", which is how onCreate
			// recognises selected days when editing.
			if (d.getIsSelected()) {
				d.setTimer(selectedTime);
			} else {
				d.setTimer("");
			}

			Logger.d(TAG, d.Name + "-" + d.getIsSelected() + "-"
					+ d.getTimer());

			s.Listdays.add(d);
		}
		// Base64-encoded so onCreate can decode it in update mode.
		s.Name = Utils.encodeToBase64(editText_SupplementName.getText().toString());
		Serializer serializer = new Persister();
		try {
			// Appends to the output field; its toString returns all bytes written so far.
			serializer.write(s, output);
			outPut = output.toString();
			Logger.d(TAG, outPut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
    	return outPut;
	}

	@Override
	public void onSupplementDayClick(Day d) {

		int position = 0;

		Day d1;
		for (int i = 0; i < lst.size(); i++) {

			d1 = lst.get(i);

			if (d.Name.equalsIgnoreCase(d1.Name)) {
				position = i;
				lst.remove(position);
				if (d1.IsSelected) {
					d1.Timer = selectedTime;
				} else {
					d1.Timer = "";
				}
				lst.add(position, d1);
				break;
			}
		}
		Logger.d("", d.Name);
	}

	/**
	 * Only days that already have a non-empty timer take the new selectedTime; the list is rebuilt
	 * with the same Day objects in the same order.
	 */
	void changeTime() {
		List<Day> lst1 = new ArrayList<Day>();
		// for each row of days list
		for (int i = 0; i < lst.size(); i++) {
			Day d = lst.get(i);
			if (!d.Timer.equalsIgnoreCase(""))
				d.Timer = selectedTime;

			lst1.add(d);
		}
		lst = lst1;
	}

	/**
	 * True once any day is selected; an empty list gives false.
	 */
	boolean validateDay() {
		boolean isValid = false;
		for (Day d : lst) {
			if (d.IsSelected) {
				isValid = true;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Background save: loads today's diary, appends a supplement with a fresh key, inserts or
	 * updates the diary, syncs it and returns the sync status array.
	 */
	class updateSupplementDataTask extends
			AsyncTask<String, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(ActivityAddSupplement.this,
					"Saving data", "Please wait while saving your data");

		}

		@Override
		protected String[] doInBackground(String... params) {
			SupplementDataSource sds = new SupplementDataSource(
					ActivityAddSupplement.this);

			// Stays a two-element array of nulls if an exception happens before syncData assigns
			// it.
			String[] status = new String[2];
			try {
				sds.open();
				String data = null;
				boolean isAdd = false;
				// The diary is looked up by today's date as an int against the CreatedDate column.
				CurrentSupplementDiary csd = sds.getSupplementDiary(
						Utils.getCurrentDateInt(), "CreatedDate");
				// No diary for today: an empty one is created with pkId 1, and isAdd later chooses
				// insert over update.
				if (csd.supplementDiary == null) {
					isAdd = true;
					com.pelsalor.models.SupplementDiary sd = new com.pelsalor.models.SupplementDiary();
					sd.ListSupplementDiary = new ArrayList<Supplement>();
					csd.supplementDiary = sd;
					csd.createdDate = Utils.getCurrentDateInt();
					csd.pkId = 1;
				}
				Supplement s = new Supplement();
				if (csd.supplementDiary.ListSupplementDiary.size() != 0) {
					List<Integer> lstIds = new ArrayList<Integer>();
					for (Supplement s1 : csd.supplementDiary.ListSupplementDiary) {
						lstIds.add(s1.pkId);
					}
					// The new key is one above the largest existing pkId; for example, ids 1, 4
					// and 2 give 5. An empty list starts at 1.
					int maxPrimaryKey = Collections.max(lstIds);

					s.pkId = maxPrimaryKey + 1;
				} else {
					s.pkId = 1;
				}

				// Each day is linked to its supplement by setting fkId to the new pkId.
				for (Day d : s.Listdays) {
					d.fkId = s.pkId;
				}
				csd.supplementDiary.ListSupplementDiary.add(s);

				if (isAdd) {
					data = sds.insertSupplementDiary(csd,
							SyncStatus.NotSync.getValue());
				} else {
					data = sds.updateSupplementDiary(csd.pkId, csd,
							SyncStatus.NotSync.getValue());
				}

				status = NutritionRxReminderApplication.Instance.syncData(
						SyncType.Supplement, data,
						String.valueOf(csd.createdDate));
				// Element 0 of the sync result is parsed as a SyncStatus code. Only
				// SupplementDiarySynced flips the stored diary from NotSync to Sync.
				if (Integer.parseInt(status[0]) == SyncStatus.SupplementDiarySynced
						.getValue()) {
					sds.updateSupplementDiarySyncStatus(csd.pkId,
							SyncStatus.Sync.getValue());
				}
				sds.close();
			} catch (Exception ex) {
				// Any failure closes the data source if it is still open, and the status is
				// returned as it stands.
				if (sds.isOpen)
					sds.close();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String[] result) {
			prg.cancel();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", result);
			// An InvalidDeviceId status sends RESULT_CLOSE_ALL to the caller, and any other status
			// sends RESULT_OK. In both cases the notification time change is broadcast before
			// finishing.
			if (Integer.parseInt(result[0]) == SyncStatus.InvalidDeviceId
					.getValue())
				setResult(NutritionRxReminderApplication.RESULT_CLOSE_ALL,
						returnIntent);
			else
				setResult(RESULT_OK, returnIntent);
			NutritionRxReminderApplication.Instance
					.broadcastNotificationTimeChanged();
			finish();
		}

	}

	/**
	 * Handles the picker result: it stores "selectedTime" from the bundle, updates the label, then
	 * spreads the time to already-timed days through changeTime.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int hours = msg.getData().getInt("hours");
			int minutes = msg.getData().getInt("minutes");
			selectedTime = msg.getData().getString("selectedTime");
			txt_SupplementTime.setText(Utils.getTimeString(selectedTime));
			changeTime();

		}
	};

	// collects the serializer's output as a string
	OutputStream output = new OutputStream() {

		// Each written byte is cast to one char, so the text mirrors the serializer's byte stream
		// one byte per char.
		private StringBuilder string = new StringBuilder();

		@Override
		public void write(int b) throws IOException {
			this.string.append((char) b);
		}

		@Override
		public String toString() {
			return this.string.toString();
		}
	};

}
