/*
 * A fragment for the second registration page that collects height, weight, gender, wake-up time,
 * sleep time and agreement to the terms, and hands a filled NutritionUser to its owner. Tapping
 * either time field opens a time-picker dialog. A shared flag tells the single set-listener which
 * field the chosen time is for, and accepted times are written straight into the user object. The
 * owner calls validate(), which checks the terms box and then runs Saripaar over the annotated
 * fields. On success the remaining fields are copied into the same user object and passed to
 * onValidateSuccess. newInstance must run before any dialog opens, since it stores the static
 * context the dialogs use.
 */
package com.beldanex.MyNR;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelsalor.models.NutritionUser;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.Utils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.Calendar;

public class Registration2 extends Fragment implements
		Validator.ValidationListener
{

	/**
	 * The order values set which annotated field Saripaar checks first, so height is checked
	 * before weight, and the times after both.
	 */
	@Required(order = 1, message = "Please enter height")
	EditText txtHeight_Ft;
	/**
	 * The inches field has no rule, so it may be left empty; its upper bound is kept by
	 * editTextWatcher instead.
	 */
	EditText txtHeight_In;
	@Required(order = 2, message = "Please enter weight")
	EditText txtWeight;
	RadioButton rbFeMale;
	RadioButton rbMale;
	@Required(order = 3, message = "Please enter wakeup time")
	EditText txtWakeupTime;
	@Required(order = 4, message = "Please enter sleep time")
	EditText txtSleepTime;

	/**
	 * validate() only runs the validator once this box is checked, so an unchecked box is reported
	 * by the toast there rather than by this rule.
	 */
	@Required(order = 5, message = "Please agree terms and conditions")
	CheckBox chkTermsAndConditions;
	TextView txt_terms_conditions;

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	Validator validator;
	/**
	 * Set by the owning activity after newInstance; while it is null a successful validation
	 * copies nothing and reports nothing.
	 */
	iOnValidateSuccess onValidateSuccess;

	/**
	 * Replaced in onCreateView, so times picked before the view is recreated are dropped. The time
	 * listener fills the times and onValidationSucceeded fills the rest.
	 */
	NutritionUser _user;

	int wakeupTime, sleepTime;

	Button buttonPrevious;

	iOnBackPressed onBackPressed;

	/**
	 * Stores the given context in the static ctx that every instance shares and that the time
	 * dialogs use, so the last call wins. The argument bundle is left empty.
	 */
	public static final Registration2 newInstance(Context _ctx)
	{

		Registration2 f = new Registration2();
		Bundle bdl = new Bundle(1);
		f.setArguments(bdl);
		ctx = _ctx;
		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_user = new NutritionUser();
		
		View v = inflater.inflate(R.layout.registration_2, container, false);
		v.setTag(1);

		txtHeight_Ft = (EditText) v.findViewById(R.id.txtHeight_Ft);
		txtHeight_In = (EditText) v.findViewById(R.id.txtHeight_In);
		txtWeight = (EditText) v.findViewById(R.id.txtWeight);
		rbFeMale = (RadioButton) v.findViewById(R.id.rbFemale);
		rbMale = (RadioButton) v.findViewById(R.id.rbMale);

		txtWakeupTime = (EditText) v.findViewById(R.id.txtWakeupTime);
		txtSleepTime = (EditText) v.findViewById(R.id.txtSleepTime);

		txt_terms_conditions = (TextView) v
				.findViewById(R.id.txt_terms_conditions);

		chkTermsAndConditions = (CheckBox) v
				.findViewById(R.id.chkTermsAndConditions);

		validator = new Validator(this);
		validator.setValidationListener(this);

		// Captured once here, so every dialog opened from this view starts at the time the view
		// was created, not at the time of the tap.
		calendar = Utils.getCurrentDate();

		txtSleepTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// timeSetListener reads this flag to choose the field the picked time belongs to,
				// so it has to be set before the dialog is shown.
				isWakupTime = false;
				// The dialog takes the hour of day, so at 15:30 it starts at 3:30 PM.
				timerDialog = new NutritionTimePickerDialog(ctx,
						timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), false);
				timerDialog.setTitle("Select sleep time");
				timerDialog.show();

			}
		});

		txtWakeupTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isWakupTime = true;
				timerDialog = new NutritionTimePickerDialog(ctx,
						timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), false);
				timerDialog.setTitle("Select wakeup time");
				timerDialog.show();

			}
		});

		txtHeight_In.addTextChangedListener(editTextWatcher);

		txt_terms_conditions.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				showTermsAndConditions();

			}
		});
		return v;
	}

	/**
	 * Last accepted inches value, from 0 (its default) up to 12.
	 */
	int in;
	// Keeps the inches field at 12 or below by restoring the last valid value
	private TextWatcher editTextWatcher = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

			try
			{
				// Example: with 5 stored, typing so the text becomes "15" resets it to "5", which
				// fires this method again and stores 5. Empty or non-numeric text throws, and the
				// catch leaves the stored value as it was.
				if (Integer.parseInt(s.toString()) > 12)
				{
					txtHeight_In.setText(String.valueOf(in));
				}
				else
				{
					in = Integer.parseInt(s.toString());
				}
			}
			catch (NumberFormatException nfe)
			{

			}
		}

		public void afterTextChanged(Editable s)
		{

		}
	};


	static Context ctx;

	/**
	 * Called by the owning activity's Save button. An unchecked terms box gets a long toast and
	 * nothing else; otherwise Saripaar reports to onValidationSucceeded or onValidationFailed.
	 */
	public void validate()
	{
		if (!chkTermsAndConditions.isChecked())
		{
			Toast.makeText(getActivity(), "Please agree terms and conditions",
					Toast.LENGTH_LONG).show();
			
		}
		else
			validator.validate();
	}

	boolean isWakupTime;

	NutritionTimePickerDialog timerDialog;

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			Calendar c = Utils.getCurrentDate();
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);

			Time userTime = new Time();
			userTime.hour = hourOfDay;
			userTime.minute = minute;
			// Wake times must fall before noon (hours 0 to 11) and sleep times from noon on (12 to
			// 23). A time outside its range only shows a toast and leaves the field and the user
			// unchanged.
			if (isWakupTime)
			{

				if (hourOfDay < 12)
				{
					txtWakeupTime.setText(Utils.get12HourFormatTime(hourOfDay,
							minute));

					// Hour and minute are joined, each padded to two digits:
					// 7:05 gives "0705" and 10:30 gives "1030".
					_user.setWakeupTime((hourOfDay < 10 ? "0" : "") + String.valueOf(hourOfDay)
							+ (minute < 10 ? "0" : "") + String.valueOf(minute));
				}
				else
				{
					Toast.makeText(getActivity(),
							"Wake time should be in AM", Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{

				if (hourOfDay >= 12)
				{
					// Only hours 12 to 23 reach here, so the hour already has two digits and needs
					// no padding.
					txtSleepTime.setText(Utils.get12HourFormatTime(hourOfDay,
							minute));
					// Sleep time is stored with the minute padded, so 22:05 gives "2205".
					_user.setSleepTime(String.valueOf(hourOfDay)
							+ (minute < 10 ? "0" : "") + String.valueOf(minute));
				}
				else
				{

					Toast.makeText(getActivity(),
							"Sleep time should be in PM", Toast.LENGTH_LONG)
							.show();
				}
			}

		}

	};


	@Override
	public void onValidationSucceeded()
	{

		// Without a listener nothing is copied, so the user object keeps only the picked times.
		if (onValidateSuccess != null)
		{
			_user.setHeight_Ft(txtHeight_Ft.getText().toString().trim());
			_user.setHeight_In(txtHeight_In.getText().toString().trim());
			_user.setWeight(txtWeight.getText().toString().trim());
			// Gender is 1 when the male button is checked and 2 otherwise, including when neither
			// button is checked.
			if (rbMale.isChecked())
			{
				_user.setGender(1);
			}
			else
			{
				_user.setGender(2);
			}

			onValidateSuccess.validateSuccess(true, _user);
		}
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule)
	{
		String message = failedRule.getFailureMessage();

		// A failing EditText gets focus and an inline error; any other view, such as the checkbox,
		// gets a short toast.
		if (failedView instanceof EditText)
		{
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		}
		else
		{
			Toast.makeText(failedView.getContext(), message,
					Toast.LENGTH_SHORT).show();
		}
	}

	Calendar calendar;
	
	public void showTermsAndConditions()
	{
		// The slide animation is set right after startActivity so that it applies to this
		// transition.
		Intent in = new Intent(getActivity(), ActivityPrivacyPolicy.class);
		startActivity(in);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
}
