/*
 * Hosts a two-page registration flow in a ViewPager, with Next/Save and Login/Back buttons in a
 * custom action bar. isR2 records which page is showing: Next asks that page to validate, and each
 * page reports back through validateSuccess. The first report keeps page one's user and moves to
 * page two. The second copies page two's fields into that user and, when the network is up, saves
 * it in a background task that on success starts two services and opens the main screen. The
 * previous button's label changes together with isR2, and its click handler reads the label.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.models.NutritionUser;
import com.pelsalor.services.AlarmService;
import com.pelsalor.services.WakefullService;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.UserType;
import com.pelsalor.utils.Utils;
import com.mobsandgeeks.saripaar.Validator;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity extends SherlockFragmentActivity implements
		iOnValidateSuccess, iOnBackPressed
{

	ViewPager pager;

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

	RegistrationAdapter pageAdapter;

	Registration1 r1;
	Registration2 r2;

	Button btnRegistrationNext, btnRegistrationPrevious;

	Validator validator;

	String TAG = RegistrationActivity.class.getSimpleName();

	boolean isR2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_activity);

		// r1 and r2 are assigned inside getFragments, and the click handlers below rely on them.
		List<Fragment> fragments = getFragments();

		pageAdapter = new RegistrationAdapter(getSupportFragmentManager(),
				fragments);

		pager = (ViewPager) findViewById(R.id.pager_registration);
		pager.setAdapter(pageAdapter);

		isR2 = false;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_header_registration);

		View header = actionBar.getCustomView();

		btnRegistrationNext = (Button) header
				.findViewById(R.id.btnRegistrationNext);
		btnRegistrationPrevious = (Button) header
				.findViewById(R.id.btnRegistrationPrevious);

		btnRegistrationNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// isR2 false means page one is showing, so Registration1 validates; otherwise
				// Registration2 does. Either page calls validateSuccess when its checks pass.
				if (!isR2)
				{
					r1.validate();

				}
				else
					r2.validate();

			}
		});

		btnRegistrationPrevious.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// "Back" appears only while page two is showing. On page one the label is "Login",
				// and the button closes this activity.
				if (btnRegistrationPrevious.getText().toString().equals("Back"))
				{
					isR2 = false;
					pager.setCurrentItem(0, true);
					
					btnRegistrationNext.setText("Next");
					btnRegistrationPrevious.setText("Login");
				}
				else
				{
					finish();
				}

			}
		});

	}

	/**
	 * Page order matters: index 0 is r1 and index 1 is r2, matching the setCurrentItem calls
	 * elsewhere. Each newInstance call also replaces Registration2's static context with this
	 * activity.
	 */
	private List<Fragment> getFragments()
	{
		List<Fragment> fList = new ArrayList<Fragment>();

		r1 = Registration1.newInstance(this);
		r1.onValidateSuccess = this;

		r2 = Registration2.newInstance(this);
		r2.onValidateSuccess = this;
		r2.onBackPressed = this;
		fList.add(r1);
		fList.add(r2);

		return fList;
	}

	NutritionUser user;

	@Override
	public void validateSuccess(boolean isSuccess, NutritionUser _user)
	{
		// isR2 becomes true only in this branch, after page one's user is stored, so the else
		// branch always has a user to fill.
		if (!isR2)
		{
			isR2 = true;

			pager.setCurrentItem(1, true);

			user = _user;
			
			btnRegistrationNext.setText("Save");
			btnRegistrationPrevious.setText("Back");
		}
		else
		{
			user.setHeight_Ft(String.valueOf(_user.getHeight_Ft()));
			user.setHeight_In(String.valueOf(_user.getHeight_In()));
			user.setWeight(String.valueOf(_user.getWeight()));
			user.setGender(_user.getGender());
			user.setUserType(UserType.Normal);
			user.setSleepTime(_user.getSleepTime());
			user.setWakeupTime(_user.getWakeupTime());
			

			// Without a connection only a toast is shown. The user stays filled, so pressing Save
			// again retries.
			if (Utils.checkNetworkConnection(getApplicationContext()))
			{
				new insertUserDataTask().execute(user);
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.internetMessage), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	ProgressDialog prg;

	class insertUserDataTask extends
			AsyncTask<NutritionUser, Integer, String[]>
	{

		/**
		 * The dialog is kept in prg so that onPostExecute can close it.
		 */
		protected void onPreExecute()
		{
			prg = ProgressDialog.show(RegistrationActivity.this, "Saving data",
					"Please wait while saving your data");
		};

		@Override
		protected String[] doInBackground(NutritionUser... params)
		{

			return NutritionRxReminderApplication.Instance.insertUser(user);
		}

		protected void onPostExecute(String[] status)
		{
			prg.cancel();
			// A first status value of 1 starts the alarm and wake services, opens the main screen
			// and finishes this activity. Any other value shows an alert and leaves the form open.
			if (Integer.parseInt(status[0]) == 1)
			{
				startService(new Intent(RegistrationActivity.this,
						AlarmService.class));
				startService(new Intent(RegistrationActivity.this,
						WakefullService.class));
				
				Intent intent = new Intent(RegistrationActivity.this,
						FragmentChangeActivity.class);

				startActivity(intent);

				finish();
			}
			else
			{
				Crouton.makeText(RegistrationActivity.this,
						"Error Occurred", Style.ALERT).show();
			}
		};

	}
	
	@Override
	public void onBackPressed()
	{
		// On page one the normal back action runs. On page two back returns to page one, and the
		// button labels go back to "Next" and "Login".
		if (!isR2)
		{
			super.onBackPressed();	
		}
		
		// The two checks are separate, but super.onBackPressed does not change isR2, so a single
		// press never runs both blocks.
		if (isR2)
		{
			isR2 = false;
			pager.setCurrentItem(0,true);
			btnRegistrationNext.setText("Next");
			btnRegistrationPrevious.setText("Login");
		}
	}
}
