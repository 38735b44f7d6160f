/*
 * First registration step: gathers name, phone, emails, user name and password, checks them with
 * annotated Saripaar rules, and on success hands a filled NutritionUser to onValidateSuccess.
 * validate() starts the check and the outcome arrives in onValidationSucceeded or
 * onValidationFailed. A date-of-birth picker is also built, defaulting to twenty years before
 * today, whose Done and Cancel buttons decide whether mYear, mMonth and mDay change.
 */
package com.beldanex.MyNR;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsalor.models.NutritionUser;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.Calendar;

public class Registration1 extends Fragment implements Validator.ValidationListener {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";	
	static final int DATE_DIALOG_ID = 0; 

	/**
	 * The order values set the sequence the rules are checked in, and the failing rule handed to
	 * onValidationFailed is reported one at a time.
	 */
	@Required(order = 1, message = "Please enter first name")
	EditText txtFirstName;

	@Required(order = 4, message = "Please enter cell phone")
	EditText txtCellPhone;
	
	@Email(order=5,message="Invalid email format")
	@Required(order=5,message="Please enter  email")
	EditText txtPersonalEmail;
	
	/**
	 * No rule is attached, so the work email may stay empty.
	 */
	EditText txtWorkEmail;
	
	@Required(order = 7, message = "Please enter user name")
	EditText txtUserName;

	@Password(order = 9, message = "Please enter password")
	@Required(order = 9, message = "Please enter password")
	EditText txtPassword;

	@ConfirmPassword(order = 10, message = "Confirm password not matched")
	@Required(order = 10, message = "Please enter confirm password")
	EditText txtConfirmPassword;
	
	Button buttonNext;

	iOnValidateSuccess onValidateSuccess;
	Validator validator;

	private int mYear;
	private int mMonth;
	private int mDay;

	DatePickerDialog dt;
	boolean isDateCanceled;

	/**
	 * Static, so each newInstance call overwrites the context shared by every instance.
	 */
	static Context ctx;
	
	public static final Registration1 newInstance(Context _ctx)
	{
		Registration1 f = new Registration1();
		Bundle bdl = new Bundle(1);
		f.setArguments(bdl);
		ctx=_ctx;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v1=inflater.inflate(R.layout.registration_1, container, false);
		v1.setTag(0);
		
	
			txtFirstName = (EditText) v1.findViewById(R.id.txtFirstName);

			txtCellPhone = (EditText) v1.findViewById(R.id.txtCellPhone);

			txtPersonalEmail = (EditText) v1.findViewById(R.id.txtPersonalEmail);
			txtWorkEmail = (EditText) v1.findViewById(R.id.txtWorkEmail);
			txtUserName = (EditText) v1.findViewById(R.id.txtUserName);
			txtPassword = (EditText) v1.findViewById(R.id.txtPwd);
			txtConfirmPassword = (EditText) v1.findViewById(R.id.txtConfirmPwd);

			 validator = new Validator(this);
			 validator.setValidationListener(this);

			 // default date of birth: twenty years ago today
			 final Calendar c = Calendar.getInstance();
			 mYear = c.get(Calendar.YEAR)-20;
			 mMonth = c.get(Calendar.MONTH);
			 mDay = c.get(Calendar.DAY_OF_MONTH);

			dt = new DatePickerDialog(inflater.getContext(), mDateSetListener, mYear, mMonth, mDay);
			// Done reads the picker's current values directly, so the stored date matches what is
			// shown even without the date-set callback.
			dt.setButton(DialogInterface.BUTTON_POSITIVE,"Done", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					if (which == DialogInterface.BUTTON_POSITIVE) {
						isDateCanceled=false;
						mYear=dt.getDatePicker().getYear();
						mMonth=dt.getDatePicker().getMonth();
						mDay=dt.getDatePicker().getDayOfMonth();
						updateDisplay();
					} 
				} 
			}); 

			dt.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Cancel only sets isDateCanceled and closes the dialog; mYear, mMonth and
						// mDay keep their earlier values.
						isDateCanceled=true;
						dialog.cancel();
					} 
				} 
			}); 
		
		return v1;
	}
	
	private class DateSetListener implements DatePickerDialog.OnDateSetListener 
	{
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));

			mYear = year;
			mMonth = month;
			mDay = day;
			updateDisplay();
		}
	}


	DatePickerDialog.OnDateSetListener mDateSetListener = 
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	private void updateDisplay()
	{
	}

	public void validate() {

		validator.validate();

	}

	@Override
	public void onValidationSucceeded() {

		// Without a listener nothing is built or sent.
		if (onValidateSuccess != null) {
			NutritionUser _user = new NutritionUser();
			// Each text is trimmed, so padded entries are stored without surrounding spaces;
			// address and date of birth are sent as empty strings.
			_user.setName(txtFirstName.getText().toString().trim());
			_user.setAddress("");
			_user.setCellPhone(txtCellPhone.getText().toString().trim());
			_user.setPersonalEmail(txtPersonalEmail.getText().toString().trim());
			_user.setWorkEmail(txtWorkEmail.getText().toString().trim());
			_user.setUserName(txtUserName.getText().toString().trim());
			_user.setPassword(txtPassword.getText().toString().trim());
			_user.setDOB("");
			
			onValidateSuccess.validateSuccess(true, _user);
		}

	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();

		// An EditText gets focus and an inline error; any other failed view falls back to a short
		// toast.
		if (failedView instanceof EditText) {
			failedView.requestFocus();			
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(failedView.getContext(), message,
					Toast.LENGTH_SHORT).show();
		}
	}

}
