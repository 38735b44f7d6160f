/*
 * Collects height, weight, gender, wakeup and sleep times for a user whose auth id, name and type
 * arrive as intent extras, then saves them as a new user. onCreate reads the extras, sets up the
 * action bar's Save and Previous buttons, and wires the form; one shared time listener fills
 * whichever time field was tapped. Save checks the terms box first, then the annotation-driven
 * Validator. On success the form values are copied into `_user` and insertUserDataTask stores it
 * off the UI thread, then starts two services and opens the main screen.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.pelsalor.models.NutritionUser;
import com.pelsalor.services.AlarmService;
import com.pelsalor.services.WakefullService;
import com.pelsalor.sync.Constants;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.UserType;
import com.pelsalor.utils.Utils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.Calendar;

public class Registration_Facebook_Twitter extends SherlockActivity
		implements Validator.ValidationListener {
	/**
	 * The order values set the sequence in which the Validator checks these annotated fields;
	 * onValidationFailed receives a single failing view and rule.
	 */
	@Required(order = 1, message = "Please enter height")
	EditText txtHeight_Ft;
	EditText txtHeight_In;
	@Required(order = 2, message = "Please enter weight")
	EditText txtWeight;
	RadioButton rbFeMale;
	RadioButton rbMale;
	@Required(order = 3, message = "Please enter wakeup time")
	EditText txtWakeupTime;
	@Required(order = 4, message = "Please enter sleep time")
	EditText txtSleepTime;
	TextView txt_terms_conditions;
	@Required(order = 5, message = "Please agree terms and conditions")
	CheckBox chkTermsAndConditions;
	NutritionUser _user;
	Button btnRegistrationNext;
	Button btnRegistrationPrevious;
	/**
	 * Selects which field the shared timeSetListener fills; each time field's click handler sets
	 * it just before opening the picker.
	 */
	boolean isWakupTime;
	/**
	 * Captured once in onCreate, so every picker opens at the time the activity was created, not
	 * the time it is tapped.
	 */
	Calendar calendar;
	int wakeupTime;
	NutritionTimePickerDialog timerDialog;
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	ProgressDialog prg;
	public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	Validator validator;
	/**
	 * authType is later passed to Integer.parseInt, so it must hold a numeric string by the time
	 * Save succeeds.
	 */
	String authType, authId, authName;
	int sleepTime;
	Button buttonPrevious;
	/**
	 * Last accepted inches value, starting at 0; the inches watcher writes it back when a typed
	 * value is over 12.
	 */
	int in;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		timeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar c = Utils.getCurrentDate();
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				Time userTime = new Time();
				userTime.hour = hourOfDay;
				userTime.minute = minute;

				if (isWakupTime) {
					// wakeup time must be in the morning
					if(hourOfDay < 12) {
						txtWakeupTime.setText(
								Utils.get12HourFormatTime(hourOfDay,minute));
						// The wakeup time is stored as a string: the hour, then the minute, each
						// padded to two digits. For example, 7:05 gives "0705". A rejected hour
						// leaves both the field and the user value unchanged.
						_user.setWakeupTime((hourOfDay < 10 ? "0" : "") + String.valueOf(hourOfDay)
								+ (minute < 10 ? "0" : "") + String.valueOf(minute));

					} else {
						Toast.makeText(Registration_Facebook_Twitter.this,
								"Wake time should be in AM",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// sleep time must be in the afternoon or evening
					if(hourOfDay >= 12){
						txtSleepTime.setText(
								Utils.get12HourFormatTime(hourOfDay,minute));

						// The sleep time is stored as the hour followed by the minute, padded to
						// two digits. For example, 22:05 gives "2205".
						_user.setSleepTime(String.valueOf(hourOfDay)
								+ (minute < 10 ? "0" : "") + String.valueOf(minute));
					} else {
						Toast.makeText(Registration_Facebook_Twitter.this,
								"Sleep time should be in PM",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		// A key that is absent leaves its field null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(Constants.AUTH_ID)) {
				this.authId = extras.getString(Constants.AUTH_ID);
			}
			if (extras.containsKey(Constants.AUTH_NAME)) {
				this.authName = extras.getString(Constants.AUTH_NAME);
			}
			if (extras.containsKey(Constants.AUTH_TYPE)) {
				this.authType = extras.getString(Constants.AUTH_TYPE);
			}
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_header_registration);
		btnRegistrationNext = (Button) actionBar.getCustomView()
				.findViewById(R.id.btnRegistrationNext);
		btnRegistrationPrevious = (Button) actionBar.getCustomView()
				.findViewById(R.id.btnRegistrationPrevious);
		// The header's Next button is reused as Save here; Previous simply closes this screen.
		btnRegistrationNext.setText("Save");
		btnRegistrationNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validate();
			}
		});
		btnRegistrationPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created before the pickers can fire, because timeSetListener writes the chosen times
		// straight into this object and onValidationSucceeded adds the rest to the same instance.
		_user = new NutritionUser();
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.registration_2);
		LinearLayout layout_auth = (LinearLayout) findViewById(R.id.layout_auth);
		layout_auth.setVisibility(View.VISIBLE);
		TextView txt_authUser = (TextView) findViewById(R.id.txt_authUser);
		txt_authUser.setText("Welcome : " + authName);
		txtHeight_Ft = (EditText) findViewById(R.id.txtHeight_Ft);
		txtHeight_In = (EditText) findViewById(R.id.txtHeight_In);
		txtWeight = (EditText) findViewById(R.id.txtWeight);
		rbFeMale = (RadioButton) findViewById(R.id.rbFemale);
		rbMale = (RadioButton) findViewById(R.id.rbMale);
		txtWakeupTime = (EditText) findViewById(R.id.txtWakeupTime);
		txtSleepTime = (EditText) findViewById(R.id.txtSleepTime);
		txt_terms_conditions = (TextView) findViewById(R.id.txt_terms_conditions);
		chkTermsAndConditions = (CheckBox) findViewById(R.id.chkTermsAndConditions);
		// The Validator reads the @Required annotations on this activity's fields and reports back
		// through the listener methods below.
		validator = new Validator(this);
		validator.setValidationListener(this);
		calendar = Utils.getCurrentDate();
		txtSleepTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWakupTime = false;
				// The picker opens at the current hour of day and minute. It does not open at a
				// previously chosen value.
				timerDialog = new NutritionTimePickerDialog(
						Registration_Facebook_Twitter.this, timeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						false);
				timerDialog.setTitle("Select sleep time");
				timerDialog.show();
			}
		});

		txtWakeupTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWakupTime = true;
				timerDialog = new NutritionTimePickerDialog(
						Registration_Facebook_Twitter.this, timeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						false);
				timerDialog.setTitle("Select wakeup time");
				timerDialog.show();
			}
		});
		// Only the inches field is range-checked as the user types; feet and weight are only
		// checked for being filled.
		txtHeight_In.addTextChangedListener(editTextWatcher);
		txt_terms_conditions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTermsAndConditions();
			}

		});

	}

	

	/**
	 * The terms box is checked here before the Validator runs, so an unchecked box shows a toast
	 * and no field is validated.
	 */
	public void validate() {
		if (chkTermsAndConditions.isChecked()) {
			validator.validate();
		} else {
			Toast.makeText(this, "Please agree terms and conditions",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onValidationSucceeded() {
		// Values are stored as trimmed strings; no numeric conversion happens here.
		_user.setHeight_Ft(txtHeight_Ft.getText().toString().trim());
		_user.setHeight_In(txtHeight_In.getText().toString().trim());
		_user.setWeight(txtWeight.getText().toString().trim());
		// Any state other than male checked, including neither button checked, is saved as 2.
		if (rbMale.isChecked())
			_user.setGender(1);
		else
			_user.setGender(2);
		_user.setAuthId(this.authId);
		_user.setAuthName(this.authName);
		// Throws NumberFormatException if authType was not supplied or is not numeric.
		_user.setUserType(UserType.toUserType(Integer.parseInt(this.authType)));
		// Fields this form does not collect are set to empty strings.
		_user.setDOB("");
		_user.setName("");
		_user.setUserName("");
		_user.setPassword("");
		_user.setAddress("");
		_user.setCellPhone("");
		_user.setPersonalEmail("");
		_user.setWorkEmail("");

		// The task is given _user, but doInBackground reads the field directly rather than its
		// parameter.
		new insertUserDataTask().execute(_user);
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();

		// Text fields get focus and an inline error; any other view, such as the terms checkbox,
		// gets a short toast instead.
		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(failedView.getContext(), message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * overridePendingTransition is called right after startActivity so the slide animation applies
	 * to this transition.
	 */
	public void showTermsAndConditions() {
		Intent in = new Intent(this, ActivityPrivacyPolicy.class);
		startActivity(in);
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	static Context ctx;

	/**
	 * Shows a progress dialog, inserts the user on a background thread, and acts on the returned
	 * status array.
	 */
	class insertUserDataTask extends
			AsyncTask<NutritionUser, Integer, String[]> {

		@Override
		protected void onPreExecute() {

			prg = ProgressDialog.show(Registration_Facebook_Twitter.this,
					"Saving data", "Please wait while saving your data");
		}

		@Override
		protected String[] doInBackground(NutritionUser... params) {
			return NutritionRxReminderApplication.Instance.insertUser(_user);
		}

		@Override
		protected void onPostExecute(String[] status) {
			// The dialog is dismissed before either branch so it never stays on screen after the
			// insert returns.
			prg.cancel();

			// status[0] equal to "1" means success; otherwise status[1] is shown as an alert
			// message. A non-numeric status[0] throws here.
			if (Integer.parseInt(status[0]) == 1) {
				startService(new Intent(Registration_Facebook_Twitter.this,
						AlarmService.class));
				startService(new Intent(Registration_Facebook_Twitter.this, 
						WakefullService.class));
				 // Services are started before the main screen opens, and finish removes this
				 // registration screen from the back stack.
				 Intent intent = new Intent(Registration_Facebook_Twitter.this,
						 FragmentChangeActivity.class); startActivity(intent);
				finish();
			} else {
				Crouton.makeText(Registration_Facebook_Twitter.this, status[1],
						Style.ALERT).show();
			}
		}
	}

	// Inches above 12 are rejected by restoring the last accepted value
	private TextWatcher editTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				

				// Example: with in at 1, typing "3" makes "13", which is over 12, so "1" is
				// restored; that setText triggers this method again with "1", which is accepted.
				// Empty or non-numeric text throws NumberFormatException, which is ignored,
				// leaving in unchanged.
				if ((Integer.parseInt(s.toString()) > 12)) {
					
					txtHeight_In.setText(String.valueOf(in));

				} else
				{in=Integer.parseInt(s.toString());}
				
			} catch (NumberFormatException nfe) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	iOnValidateSuccess onValidateSuccess;
	iOnBackPressed onBackPressed;
}
