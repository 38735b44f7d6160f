/*
 * Lets the user name a prescription, choose the weekdays it applies to and one reminder time, then
 * hands the prescription back to the calling activity as XML. onCreate builds the day list from
 * Utils.getDays(). In update mode it marks the days that carry a timer in the application's
 * prescriptionEdit and takes the shown time from them. Adapter day clicks and time picker messages
 * through Handler h keep the shared lst and selectedTime in step. Saving needs at least one
 * selected day and a non-empty name; addPrescription then stamps selectedTime on each selected day
 * and writes a Prescription through Simple XML into the output field.
 */
package com.beldanex.MyNR;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.models.Day;
import com.pelsalor.models.Prescription;
import com.pelsalor.models.PrescriptionDiary;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.TimepickerFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ActivityAddPrescription extends SherlockFragmentActivity implements
		ListAdapterPrescriptionDays.iOnPrescriptionDayClick {
	/**
	 * Intent extra keys for the returned XML string; the save handler picks
	 * UPDATED_PRESCRIPTION_NAME in update mode and ADDED_PRESCRIPTION_NAME otherwise.
	 */
	public static String ADDED_PRESCRIPTION_NAME = "prescriptionName";
	public static String UPDATED_PRESCRIPTION_NAME = "prescriptionNameUpdated";
	public static String ADDED_PRESCRIPTION_TIME = "prescriptionTime";

	/**
	 * These are passed to setResult as the result code, so the caller tells an add from an update
	 * by resultCode.
	 */
	public static int REQUEST_CODE_ADD_PRESCRIPTION = 253;
	public static int REQUEST_CODE_UPDATE_PRESCRIPTION = 263;

	EditText editText_PrescriptionName;
	TextView txt_PrescriptionTime;
	ListView lv_prescription_days;
	ActionBar actionBar;
	ImageView img_prescription_timer;
	ListAdapterPrescriptionDays adapter;

	List<Day> lst;
	/**
	 * One time string shared by all selected days: it starts as the current time, is replaced by a
	 * stored day timer in update mode and by each time picker result.
	 */
	String selectedTime;
	String TAG = ActivityAddPrescription.class.getSimpleName();

	Prescription p;
	PrescriptionDiary pd;

	/**
	 * True only when the intent carries UPDATE_PRESCRIPTION=true; it chooses the return key and
	 * result code, and makes addPrescription keep the edited prescription's pkId.
	 */
	boolean isUpdatePrescription;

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
		setContentView(R.layout.activity_add_prescription);
		editText_PrescriptionName = (EditText) findViewById(R.id.editText_PrescriptionName);
		txt_PrescriptionTime = (TextView) findViewById(R.id.txt_PrescriptionTime);
		img_prescription_timer = (ImageView) findViewById(R.id.img_prescription_timer);
		selectedTime = Utils.getCurrentTimeString();
		txt_PrescriptionTime.setText(Utils.getTimeString(selectedTime));
		lv_prescription_days = (ListView) findViewById(R.id.lv_prescription_days);
		lst = Utils.getDays();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isUpdatePrescription = bundle.getBoolean("UPDATE_PRESCRIPTION",
					false);
			if (isUpdatePrescription) {
				// In update mode the prescription comes from the application singleton, not from
				// the intent extras.
				p = NutritionRxReminderApplication.Instance.prescriptionEdit;
				if (p != null) {

					// Names are stored Base64-encoded by addPrescription, so they are decoded
					// before display.
					editText_PrescriptionName.setText(Utils
							.decodeBase64ToString(p.Name));
					List<Day> lst1 = new ArrayList<Day>();
					List<Day> updatedList = null;
					int listSize = lst.size();
					for (int i = 0; i < listSize; i++) {
						Day d1 = lst.get(i);
						// Days are matched by name, ignoring case. A stored day with a non-empty
						// timer marks the fresh day as selected, and the last such timer becomes
						// selectedTime. For example, stored Monday "08:30" and all others ""
						// leaves only Monday checked and the label showing 08:30.
						for (int j = 0; j < lst.size(); j++) {
							Day d2 = p.Listdays.get(j);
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
					txt_PrescriptionTime.setText(Utils
							.getTimeString(selectedTime));
					lst = updatedList;
				}

			}
		}

		// The adapter receives the same list instance that lst holds at this point.
		adapter = new ListAdapterPrescriptionDays(this, R.layout.row_day, lst);
		lv_prescription_days.setAdapter(adapter);
		adapter.iOnPrescriptionDayClick = this;
		// Row clicks are ignored here; selection changes arrive through the adapter's
		// iOnPrescriptionDayClick callback set just above.
		lv_prescription_days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		TextView headerTitle = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textViewTitle);
		headerTitle.setText("Add prescription");
		ImageView imageBtnActionSave = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnIndicator);

		imageBtnActionSave.setVisibility(View.VISIBLE);
		// setBackground exists only from API 16 (Jelly Bean), so older devices take the
		// setBackgroundDrawable branch.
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
					String selectedPrescriptionName = editText_PrescriptionName
							.getText().toString();
					// An empty name leaves the screen open with no message, while a missing day
					// shows the Crouton alert below.
					if (!TextUtils.isEmpty(selectedPrescriptionName)) {
						Intent returnIntent = new Intent();
						if (isUpdatePrescription) {
							returnIntent.putExtra(UPDATED_PRESCRIPTION_NAME,
									addPrescription());
							setResult(REQUEST_CODE_UPDATE_PRESCRIPTION,
									returnIntent);
						} else {
							returnIntent.putExtra(ADDED_PRESCRIPTION_NAME,
									addPrescription());
							setResult(REQUEST_CODE_ADD_PRESCRIPTION,
									returnIntent);
						}
						finish();
					}
				} else {
					Crouton.makeText(
							ActivityAddPrescription.this,
							getString(R.string.validate_prescription_message),
							Style.ALERT).show();
				}
			}

		});
		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The picker reports the chosen time through Handler h, which updates selectedTime, the
		// label and the timed days.
		final TimepickerFragment dialog = new TimepickerFragment(
				getApplicationContext(), h, "Set time");
		img_prescription_timer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show(getSupportFragmentManager(),
						"timepickerdialogPrescription");
			}
		});
	}

	/**
	 * Builds a new Prescription from the adapter's current day list and returns it as an XML
	 * string, or "" if serialization throws.
	 */
	String addPrescription() {
		String outPut = "";
		pd = new PrescriptionDiary();
		pd.ListPrescriptionDiary = new ArrayList<Prescription>();
		p = new Prescription();
		if (isUpdatePrescription)
			p.pkId = NutritionRxReminderApplication.Instance.prescriptionEdit.pkId;
		p.Listdays = new ArrayList<Day>();
		for (Day d : adapter.getUpdatedList())
		{
			if (d.getIsSelected()) {
				// Every selected day gets the same time and unselected days get "", which is the
				// rule onCreate uses to recognise selected days when editing.
				d.setTimer(selectedTime);
			}
			else
			{
				d.setTimer("");	
			}
			p.Listdays.add(d);
			Log.i(TAG, d.getName() + " - " + d.getIsSelected() + " - "
					+ selectedTime);
		}
		// Encoded so that onCreate's decodeBase64ToString can restore it in update mode.
		p.Name = Utils.encodeToBase64(editText_PrescriptionName.getText().toString());
		pd.ListPrescriptionDiary.add(p);
		Serializer serializer = new Persister();
		try {
			// Writes into the output field, whose toString returns everything written to it so
			// far.
			serializer.write(p, output);
			outPut = output.toString();
			Logger.d(TAG, outPut);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
    	return outPut;
	}

	@Override
	public void onPrescriptionDayClick(Day d) {
		int position = 0;
		Day d1 = d;
		for (int i = 0; i < lst.size(); i++) {
			d1 = lst.get(i);
			if (d.Name.equalsIgnoreCase(d1.Name)) {
				position = i;
				break;
			}
		}
		lst.remove(position);
		if (d.IsSelected) {
			d1.Timer = selectedTime;
		} else {
			d1.Timer = "";
		}
		lst.add(position, d1);
	}

	/**
	 * Re-stamps selectedTime on every day whose timer is non-empty, so only days that already have
	 * a time follow a new picker choice. The list is rebuilt with the same Day objects in the same
	 * order.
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
	 * Returns true as soon as one day is selected; an empty list gives false.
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
	 * Handles the time picker result on the thread that created it: it takes "selectedTime" from
	 * the message bundle, shows it, then calls changeTime.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int hours = msg.getData().getInt("hours");
			int minutes = msg.getData().getInt("minutes");
			selectedTime = msg.getData().getString("selectedTime");
			txt_PrescriptionTime.setText(Utils.getTimeString(selectedTime));
			changeTime();

		}

	};

	// collects the serializer's output as a string
	OutputStream output = new OutputStream() {

		// Each byte is cast to one char, so the string mirrors the byte stream one byte per char.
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
