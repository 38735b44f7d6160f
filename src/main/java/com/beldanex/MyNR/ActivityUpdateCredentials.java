/*
 * Fragment that validates a password-change form with Saripaar, checks the current password
 * against the user held in memory, then posts the new password from a background task. A tap on
 * Update calls validator.validate(), which calls back onValidationSucceeded or onValidationFailed.
 * On success, updatePasswordTask starts only when a network connection is available. The task
 * shares the progress dialog field prg with the fragment, and it reads and writes the static
 * NutritionRxReminderApplication.user. That user must therefore be set before this form is used.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.UserDataSource;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.io.StringReader;
import java.util.ArrayList;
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

/**
 * Change Password of a Normal user: the current password must match the stored one; the new one is
 * sent to the web service and, on ProfileUpdateSuccess, stored in TblUser and in the user in memory.
 */
public class ActivityUpdateCredentials extends SherlockFragment implements
		Validator.ValidationListener {

	String TAG = ActivityUpdateCredentials.class.getSimpleName();

	/**
	 * The order values make Saripaar check the fields top to bottom, current password first.
	 * onValidationFailed receives one failed view at a time.
	 */
	@Required(order = 1, message = "Please enter current password")
	EditText txtCurrentPassword;

	@Password(order = 2, message = "Please enter new password")
	@Required(order = 2, message = "Please enter new password")
	EditText txtPassword;

	@ConfirmPassword(order = 3, message = "Confirm password not matched")
	@Required(order = 3, message = "Please enter confirm password")
	EditText txtConfirmPassword;

	Button buttonUpdate;
	Validator validator;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of updatePasswordTask.
	 */
	ProgressDialog prg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.update_credentials, container,
				false);

		BaseActivity act = (BaseActivity) getActivity();
		ActionBar actionBar = act.getSupportActionBar();
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction))
				.setVisibility(View.GONE);

		txtCurrentPassword = (EditText) rootView.findViewById(R.id.txtCurrentPwd);
		txtPassword = (EditText) rootView.findViewById(R.id.txtPwd);
		txtConfirmPassword = (EditText) rootView.findViewById(R.id.txtConfirmPwd);
		buttonUpdate = (Button) rootView.findViewById(R.id.buttonUpdate);

		// The Validator reads the annotated fields of this fragment, so they must be assigned, as
		// they are just above, before validate() can run.
		validator = new Validator(this);
		validator.setValidationListener(this);

		buttonUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validator.validate();
			}
		});
		return rootView;
	}

	@Override
	public void onValidationSucceeded() {
		// Passwords are trimmed as Registration1 trims them before they are stored.
		if (!txtCurrentPassword.getText().toString().trim()
				.equals(NutritionRxReminderApplication.user.getPassword())) {
			txtCurrentPassword.requestFocus();
			txtCurrentPassword.setError(getString(R.string.wrong_current_password));
			return;
		}

		// Without a connection, no task starts. The user sees a Crouton instead and the fields
		// keep their text.
		if (Utils.checkNetworkConnection(getSherlockActivity())) {
			// The trimmed new password becomes params[0] in doInBackground.
			new updatePasswordTask().execute(txtPassword.getText().toString().trim());
		} else {
			Crouton.makeText(getSherlockActivity(), getString(R.string.internetMessage), Style.INFO).show();
		}
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();

		// An EditText shows the rule's message as its error and takes focus. Any other view gets a
		// short Toast.
		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(failedView.getContext(), message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Posts the new password; result[0] is the ResultStatus, result[1] the ResultMessage, or
	 * ServiceDelay and the error when the call fails.
	 */
	class updatePasswordTask extends AsyncTask<String, Integer, String[]> {
		/**
		 * Taken in onPreExecute on the main thread, so doInBackground has a database context even
		 * if the fragment is detached by then.
		 */
		Context ctx;

		protected void onPreExecute() {
			ctx = getSherlockActivity().getApplicationContext();
			prg = ProgressDialog.show(getSherlockActivity(), "Changing password",
					"Please wait while changing your password");
		}

		protected String[] doInBackground(String... params) {
			// Both slots stay null if the reply lacks the tags. Integer.parseInt(null) then throws
			// and is caught, which yields ServiceDelay.
			String[] status = new String[2];
			String password = params[0];

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(NutritionRxReminderApplication.NutritionService
						+ "UpdatePassword");

				// The form carries the access token as deviceid, the user's key as UserId and the
				// new password, URL-encoded as UTF-8.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("deviceid",
						NutritionRxReminderApplication.user.getAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("UserId",
						String.valueOf(NutritionRxReminderApplication.user.getpkUserId())));
				nameValuePairs.add(new BasicNameValuePair("Password", password));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				httppost.getEntity().consumeContent();

				String xmlString = EntityUtils.toString(response.getEntity());
				Logger.d(TAG, xmlString);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(xmlString));

				// text holds the latest TEXT event. A closing ResultStatus or ResultMessage tag,
				// in any letter case, takes it. For example, <ResultMessage>Done</ResultMessage>
				// sets status[1] to "Done".
				String text = "";
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.TEXT) {
						text = xpp.getText();
					} else if (eventType == XmlPullParser.END_TAG) {
						if (xpp.getName().equalsIgnoreCase("ResultStatus"))
							status[0] = text;
						if (xpp.getName().equalsIgnoreCase("ResultMessage"))
							status[1] = text;
					}
					eventType = xpp.next();
				}

				// On success the password is written to the database first, then to the user in
				// memory, so both agree. A non-numeric status throws here and ends in the catch.
				if (Integer.parseInt(status[0]) == SyncStatus.ProfileUpdateSuccess.getValue()) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("Password", password);
					UserDataSource uds = new UserDataSource(ctx);
					uds.open();
					uds.updateUser(NutritionRxReminderApplication.user.getpkUserId(), data);
					uds.close();
					NutritionRxReminderApplication.user.setPassword(password);
				}
			} catch (Exception e) {
				// Any failure in the request, the parsing or the database update becomes
				// ServiceDelay, with the exception's message, which may be null.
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
			prg.dismiss();
			// The fields are cleared only on success, so after a failure the user can retry
			// without retyping.
			if (Integer.parseInt(result[0]) == SyncStatus.ProfileUpdateSuccess.getValue()) {
				txtCurrentPassword.setText("");
				txtPassword.setText("");
				txtConfirmPassword.setText("");
			}
			Utils.showSyncedMessage(getSherlockActivity(), result);
		}
	}
}
