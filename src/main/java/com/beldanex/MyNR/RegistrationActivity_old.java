/*
 * Runs a registration form inside a custom RegistrationPager filled by RegistrationAdapter1, with
 * a Registration title and an action image in the action bar. Field references are looked up from
 * the pager whenever page 1 is selected, and tapping the action image repeats that lookup before
 * validate() checks the fields in sequence for empty text. The first empty field gets an error and
 * focus. The class also implements Saripaar's listener, moving to page 1 on success and marking
 * the failed view on failure.
 */
package com.beldanex.MyNR;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

public class RegistrationActivity_old extends SherlockFragmentActivity implements
		Validator.ValidationListener
{

	RegistrationAdapter1 adapter;

	EditText txtFirstName;
	EditText txtLastName;
	EditText txtAddress;
	EditText txtCellPhone;
	EditText txtPersonalEmail;
	EditText txtMedicalProvider;
	EditText txtMedicalProviderPhone;
	EditText txtProfessionalEmail;
	EditText txtBloodType;
	EditText txtHeight;
	EditText txtWeight;
	public EditText GroupNumber;

	Validator validator;

	/**
	 * Only selecting page 1 triggers the lookups; selecting any other page leaves the field
	 * references as they were.
	 */
	ViewPager.OnPageChangeListener pageChangelistener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int pageSelected)
		{
			if (pageSelected == 1)
			{
				// The fields are looked up when page 1 is selected, and again before each check,
				// in the pager's pages (only page 1 holds them); validate() needs them set first.
				txtFirstName = (EditText) myPager.findViewById(R.id.txtFirstName);
				txtLastName = (EditText) myPager.findViewById(R.id.txtLastName);
				txtAddress = (EditText) myPager.findViewById(R.id.txtAddress);
				txtCellPhone = (EditText) myPager.findViewById(R.id.txtCellPhone);
				txtPersonalEmail = (EditText) myPager
						.findViewById(R.id.txtPersonalEmail);
				txtProfessionalEmail = (EditText) myPager
						.findViewById(R.id.txtWorkEmail);

			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_activity);

		adapter = new RegistrationAdapter1();

		myPager = (RegistrationPager) findViewById(R.id.pager_registration);
		myPager.setOnPageChangeListener(pageChangelistener);
		myPager.setAdapter(adapter);
		// Starts on page 1, the page whose fields pageChangelistener looks up.
		myPager.setCurrentItem(1);
		
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_header);

		View header = actionBar.getCustomView();
		TextView textViewTitle = (TextView) header
				.findViewById(R.id.textViewTitle);
		ImageView imageBtnIndicator = (ImageView) header
				.findViewById(R.id.imageBtnIndicator);
		textViewTitle.setText("Registration");
		imageBtnIndicator.setVisibility(View.GONE);

		ImageView imageBtnAction = (ImageView) header
				.findViewById(R.id.imageBtnAction);
		imageBtnAction.setVisibility(View.VISIBLE);

		imageBtnAction.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// At start page 1 is selected before its view exists.
				pageChangelistener.onPageSelected(myPager.getCurrentItem());
				validate();
			}
		});

	}

	RegistrationPager myPager;
	View r1;
	View r2;

	/**
	 * Fields are checked in a fixed order: first name, last name, address, cell phone, personal
	 * email, work email. The && chain stops at the first empty one, so only that field gets an
	 * error and focus. Fields before it have their errors cleared, and fields after it are not
	 * touched. Example: a filled first name and an empty last name return false after the first
	 * name's error is cleared.
	 */
	public boolean validate()
	{

		// Because "1" is appended, an empty first name still logs as "1".
		Log.i("txtFirstName", txtFirstName.getText().toString()+"1");
		return checkValidation(txtFirstName,
				getString(R.string.validate_msg_FirstName))
				&& checkValidation(txtLastName,
						getString(R.string.validate_msg_LastName))
				&& checkValidation(txtAddress,
						getString(R.string.validate_msg_Address))
				&& checkValidation(txtCellPhone,
						getString(R.string.validate_msg_CellPhone))
				&& checkValidation(txtPersonalEmail,
						getString(R.string.validate_msg_PersonalEmail))
				&& checkValidation(txtProfessionalEmail,
						getString(R.string.validate_msg_ProfessionalEmail));
	}

	/**
	 * Only exactly empty text fails, so a field holding just a space passes. A passing field has
	 * any earlier error removed by setError(null).
	 */
	boolean checkValidation(EditText txt, String error)
	{

		if (txt.getText().toString().equals(""))
		{
			txt.setError(error);
			txt.requestFocus();
			return false;
		}
		else
		{
			txt.setError(null);
			return true;
		}

		
	}

	@Override
	public void onValidationSucceeded()
	{

		myPager.setCurrentItem(1);
		myPager.getChildAt(myPager.getCurrentItem());
	}

	/**
	 * A failing EditText gets focus and an inline error; any other view gets a short toast.
	 */
	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule)
	{

		String message = failedRule.getFailureMessage();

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

}
