/*
 * Second profile page that collects height, weight and gender and hands them on rather than saving
 * them. validate() must be called from outside. On success, a NutritionUser holding only those
 * fields goes to onValidateSuccess, and the Previous button forwards to onBackPressed. Both
 * listeners are package fields set by the caller and are null-checked before use.
 */
package com.beldanex.MyNR;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelsalor.models.NutritionUser;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.Utils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.Calendar;

public class ManageProfile2 extends Fragment implements Validator.ValidationListener {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	/**
	 * Static and set in newInstance, so the context of the most recently created instance is kept
	 * for all instances.
	 */
	static Context ctx;
	@Required(message = "Please enter height", order = 1)
	EditText txtHeight_Ft;
	EditText txtHeight_In;

	@Required(message = "Please enter weight", order = 2)
	EditText txtWeight;
	RadioButton rbFeMale;
	RadioButton rbMale;
	Button buttonPrevious;

	iOnValidateSuccess onValidateSuccess;
	iOnBackPressed onBackPressed;
	boolean isWakupTime;
	NutritionTimePickerDialog timerDialog;
	NutritionUser _user;

	Validator validator;
	int wakeupTime,sleepTime;
	Calendar calendar;

	public static final ManageProfile2 newInstance(Context _ctx) {
		ManageProfile2 fragment = new ManageProfile2();
		Bundle bdl = new Bundle(1);
		fragment.setArguments(bdl);
		ctx = _ctx;
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new user object is made on each view creation, so values from an earlier view are not
		// carried over.
		_user = new NutritionUser();
		View v = inflater.inflate(R.layout.manage_profile2, container, false);

		v.setTag(1);
		txtHeight_Ft = (EditText) v.findViewById(R.id.txtHeight_Ft);
		txtHeight_In = (EditText) v.findViewById(R.id.txtHeight_In);
		txtWeight = (EditText) v.findViewById(R.id.txtWeight);
		rbFeMale = (RadioButton) v.findViewById(R.id.rbFemale);
		rbMale = (RadioButton) v.findViewById(R.id.rbMale);
		buttonPrevious = (Button) v.findViewById(R.id.buttonPrevious);
		validator = new Validator(this);
		validator.setValidationListener(this);

		buttonPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (onBackPressed != null) {
					onBackPressed.onBackPressed();
				}
			}
		});

		calendar = Utils.getCurrentDate();
	
		return v;
	}

	public void validate() {
		validator.validate();
	}

	@Override
	public void onValidationSucceeded() {
		// Without a listener the form is not read at all and nothing happens.
		if (onValidateSuccess != null) {
			

			_user.setHeight_Ft(txtHeight_Ft.getText().toString().trim());
			_user.setHeight_In(txtHeight_In.getText().toString().trim());
			_user.setWeight(txtWeight.getText().toString().trim());
			// Uses the same gender codes as the first page: 1 for male, 2 otherwise.
			if (rbMale.isChecked()) {
				_user.setGender(1);
			} else {
				_user.setGender(2);
			}

			onValidateSuccess.validateSuccess(true, _user);
		}
	}

	/**
	 * Shows the first failing rule's message inline on an EditText, or as a toast for any other
	 * view.
	 */
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();

		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(failedView.getContext(), message, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
