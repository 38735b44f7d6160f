/*
 * Shows and edits the signed-in user's profile on one screen. onCreateView fills the form from the
 * application-wide user, and the update button runs Saripaar validation over the annotated fields.
 * On success a new NutritionUser is built from the form and its values are copied into a map. If
 * the network is up, updateProfileTask posts them to the service's UpdateUserInfo endpoint and
 * parses ResultStatus and ResultMessage from the XML reply. Only on the success status does it
 * write the map into the local user table and reload the shared user. The static ctx, set in
 * onCreateView, is the context the task later uses for its dialog and database.
 */
package com.beldanex.MyNR;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.NutritionUser;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ManageProfile1 extends SherlockFragment implements
		Validator.ValidationListener {
	
	/**
	 * Log tag used when printing the raw service reply.
	 */
	String TAG = ManageProfile1.class.getSimpleName();
	/**
	 * Static, so every instance shares it and it holds the last inflater context from
	 * onCreateView; the background task reads it for the progress dialog and for UserDataSource.
	 */
	static Context ctx;
	iOnValidateSuccess onValidateSuccess;

	Validator validator;
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	@Required(message = "Please enter first name", order = 1)
	EditText txtFirstName;

	@Required(message = "Please enter cell phone", order = 4)
	EditText txtCellPhone;

	@Required(message = "Please enter  email", order = 5)
	@Email(message = "Invalid email format", order = 5)
	EditText txtPersonalEmail;
	EditText txtWorkEmail;
	@Required(message = "Please enter height", order = 1)
	EditText txtHeight_Ft;
	EditText txtHeight_In;

	@Required(message = "Please enter weight", order = 2)
	EditText txtWeight;
	RadioButton rbFeMale;
	RadioButton rbMale;

	Button buttonUpdate;
	NutritionUser _user;
	DatePickerDialog dt;
	/**
	 * Set by the date dialog's buttons: false after Done, true after Cancel.
	 */
	boolean isDateCanceled;
	ProgressDialog prg;
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Date last set through the picker; the month is zero-based, as Calendar and DatePicker use
	 * it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * The context argument is not kept here; ctx is assigned in onCreateView instead.
	 */
	public static final ManageProfile1 newInstance(Context _ctx) {
		ManageProfile1 fragment = new ManageProfile1();
		Bundle bdl = new Bundle(1);
		fragment.setArguments(bdl);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the shared user, so the form starts from whatever the application last loaded or
		// stored after a successful update.
		_user = NutritionRxReminderApplication.user;
		ctx = inflater.getContext();
		View rootView = inflater.inflate(R.layout.manage_profile1, container,
				false);
		// The root view is tagged 0; the second profile page tags its root 1.
		rootView.setTag(0);

		BaseActivity act = (BaseActivity) getActivity();
		ActionBar actionBar = act.getSupportActionBar();
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction))
				.setVisibility(View.GONE);

		txtFirstName = (EditText) rootView.findViewById(R.id.txtFirstName);
		txtCellPhone = (EditText) rootView.findViewById(R.id.txtCellPhone);

		txtPersonalEmail = (EditText) rootView
				.findViewById(R.id.txtPersonalEmail);
		txtWorkEmail = (EditText) rootView.findViewById(R.id.txtWorkEmail);

		txtHeight_Ft = (EditText) rootView.findViewById(R.id.txtHeight_Ft);
		txtHeight_In = (EditText) rootView.findViewById(R.id.txtHeight_In);

		txtWeight = (EditText) rootView.findViewById(R.id.txtWeight);
		rbFeMale = (RadioButton) rootView.findViewById(R.id.rbFemale);
		rbMale = (RadioButton) rootView.findViewById(R.id.rbMale);
		buttonUpdate = (Button) rootView.findViewById(R.id.buttonUpdate);

		// The Validator inspects this fragment's @Required and @Email fields, so these EditText
		// fields must be assigned before validate() runs.
		validator = new Validator(this);
		validator.setValidationListener(this);

		txtFirstName.setText(_user.getName());
		txtCellPhone.setText(_user.getCellPhone());
		txtPersonalEmail.setText(_user.getPersonalEmail());
		txtWorkEmail.setText(_user.getWorkEmail());
		txtHeight_Ft.setText(String.valueOf(_user.getHeight_Ft()));
		txtHeight_In.setText(String.valueOf(_user.getHeight_In()));

		txtWeight.setText(String.valueOf(_user.getWeightString()));

		// Gender code 2 checks the female button; any other value falls back to male.
		if (_user.getGender() == 2) {
			rbFeMale.setChecked(true);
		} else {
			rbMale.setChecked(true);
		}
		Calendar calendar = Calendar.getInstance();
		// The picker opens twenty years before today, on today's month and day.
		mYear = calendar.get(Calendar.YEAR) - 20;
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplay();
			}
		};

		dt = new DatePickerDialog(inflater.getContext(), mDateSetListener,
				mYear, mMonth, mDay);

		// Replaces the dialog's own buttons: Done only clears the cancel flag, and Cancel sets it
		// and closes the dialog.
		dt.setButton(DatePickerDialog.BUTTON_POSITIVE, "Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == DatePickerDialog.BUTTON_POSITIVE) {
							isDateCanceled = false;
						}

					}
				});
		dt.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == DatePickerDialog.BUTTON_NEGATIVE) {
							isDateCanceled = true;
							dialog.cancel();
						}
					}
				});

		buttonUpdate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Results arrive through onValidationSucceeded or onValidationFailed, not as a
				// return value.
				validate();

			}
		});

		txtHeight_In.addTextChangedListener(editTextWatcher);
		return rootView;
	}

	/**
	 * Last inches value the watcher below accepted; it is put back when a larger number is typed.
	 */
	int in = 0;
	// Keeps the inches field at 12 or below by restoring the last valid value
	private TextWatcher editTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// Example: with 5 stored, typing 52 gives 52 > 12, so the text goes back to 5;
				// that setText fires this method again with 5, which is stored. Empty text throws
				// NumberFormatException, which is ignored, leaving the field empty and in
				// unchanged.
				if ((Integer.parseInt(s.toString())) > 12) {
					txtHeight_In.setText(String.valueOf(in));
				} else {
					in = Integer.parseInt(s.toString());
				}
			} catch (NumberFormatException e) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void updateDisplay() {
	}

	public void validate() {
		validator.validate();
	}

	@Override
	public void onValidationSucceeded() {

		// A fresh object rather than the shared user, so the shared user changes only after the
		// server confirms the update.
		_user = new NutritionUser();
		_user.setName(txtFirstName.getText().toString().trim());
		// Address and date of birth are not on this form and are stored as empty strings.
		_user.setAddress("");
		_user.setDOB("");
		_user.setCellPhone(txtCellPhone.getText().toString().trim());
		_user.setPersonalEmail(txtPersonalEmail.getText().toString().trim());
		_user.setWorkEmail(txtWorkEmail.getText().toString().trim());

		_user.setHeight_Ft(txtHeight_Ft.getText().toString().trim());
		_user.setHeight_In(txtHeight_In.getText().toString().trim());

		_user.setWeight(txtWeight.getText().toString().trim());

		// On success, updateUser writes this map to the local database; its keys differ from the
		// parameter names posted to the server.
		Map<String, String> data = new HashMap<String, String>();
		// Male maps to 1 and anything else to 2, matching the check used when loading the form.
		if (rbMale.isChecked()) {
			_user.setGender(1);
		} else {
			_user.setGender(2);
		}
		data.put("Name", _user.getName());
		data.put("Gender", String.valueOf(_user.getGender()));
		data.put("CellPhone", _user.getCellPhone());
		data.put("PersonalEmail", _user.getPersonalEmail());
		data.put("WorkEmail", _user.getWorkEmail());
		data.put("Height", _user.getHeight());

		data.put("Weight", String.valueOf(_user.getWeight()));
		// Stored as String.valueOf of the Date taken from the current Calendar, which is the
		// Date's text form.
		data.put("ModifiedDate", String.valueOf(Utils.getCurrentDate()
				.getTime()));

		
		// Without a connection nothing is sent or saved; the user only sees an info Crouton, and
		// the form keeps its values.
		if (Utils.checkNetworkConnection(getSherlockActivity()))
		{
			new updateProfileTask().execute(data);
		}
		else
		{
			Crouton.makeText(getSherlockActivity(), getString(R.string.internetMessage), Style.INFO).show();
		}
		
	}

	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		// Saripaar calls this with the first failing rule, so one error is shown per attempt.
		String message = failedRule.getFailureMessage();

		if (failedView instanceof EditText) {
			// Focuses the field and shows the rule's message as its inline error; any other view
			// gets a toast instead.
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(failedView.getContext(), message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs the profile update off the UI thread and returns a two-element array of status code and
	 * message for display.
	 */
	class updateProfileTask extends AsyncTask<Map, Integer, String[]> {
		protected void onPreExecute() {
			// Uses the static ctx, which onCreateView must already have set.
			prg = ProgressDialog.show(ctx, "Updating profile",
					"Please wait while updating your profile");
		}

		protected String[] doInBackground(Map... params) {
			String[] status = new String[2];
		

			try {
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpPost httppost = new HttpPost(NutritionRxReminderApplication.NutritionService
						+ "/UpdateUserInfo");
				
				// Capacity 9 matches the nine pairs added below.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						9);
				// Identity comes from the shared user's access token and id, while the profile
				// values come from the edited _user.
				nameValuePairs.add(new BasicNameValuePair("deviceid",
						NutritionRxReminderApplication.user.getAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("UserId",
						String.valueOf(NutritionRxReminderApplication.user
								.getpkUserId())));
				nameValuePairs.add(new BasicNameValuePair("FName",
						_user.getName()));
				nameValuePairs.add(new BasicNameValuePair("PhoneNumber",
						_user.getCellPhone()));
				nameValuePairs.add(new BasicNameValuePair("WorkEmail",
						_user.getWorkEmail()));
				nameValuePairs.add(new BasicNameValuePair("PersonalEmail",
						_user.getPersonalEmail()));
				nameValuePairs.add(new BasicNameValuePair("Height",
						_user.getHeight()));
				nameValuePairs.add(new BasicNameValuePair("Weight", String
						.valueOf(_user.getWeight())));
				// This screen always sends a goal weight of 0.
				nameValuePairs.add(new BasicNameValuePair("GoalWeight", "0"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				// Releases the request body after sending; the response entity is read separately
				// below.
				httppost.getEntity().consumeContent();

				String xmlString = EntityUtils.toString(response.getEntity());
				Logger.d(TAG, xmlString);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);

				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(xmlString));

				int eventType = xpp.getEventType();

				// Holds the most recent text node, which an end tag copies, so
				// <ResultStatus>1</ResultStatus> leaves status[0] = "1".
				String text = "";

				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagname = xpp.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tagname.equalsIgnoreCase("token")) {

						}
						break;

					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equalsIgnoreCase("token")) {

						}
						if (xpp.getName().equalsIgnoreCase(
								"ResultStatus")) {
							status[0] = text;

						}
						if (xpp.getName().equalsIgnoreCase(
								"ResultMessage")) {
							status[1] = text;

						}
						break;
					}
					eventType = xpp.next();
				}

				// A missing ResultStatus leaves status[0] null, and parseInt then throws into the
				// catch below.
				if (Integer.parseInt(status[0]) == SyncStatus.ProfileUpdateSuccess.getValue()) {
					UserDataSource uds = new UserDataSource(ctx);
					uds.open();
					// Writes the submitted map for the current user id, then reloads the shared
					// user from the database so later screens see the new values.
					uds.updateUser(
							NutritionRxReminderApplication.user.getpkUserId(),
							params[0]);
					NutritionRxReminderApplication.user = uds.getUser();
					uds.close();
				}
			} catch (Exception e) {
				status[0] = SyncStatus.ServiceDelay.getValueString();
				status[1] = e.getMessage();

			}
			return status;
		}

		protected void onPostExecute(String[] result) {
			// A screen left or rotated meanwhile took its dialog with it and has no place for
			// the message.
			if (getSherlockActivity() == null)
				return;
			// Closes the dialog opened in onPreExecute before showing the result message.
			prg.dismiss();
			Utils.showSyncedMessage(getSherlockActivity(), result);

		}
	}

}
