package com.beldanex.MyNR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.pelsalor.sync.Constants;
import com.pelsalor.utils.TwitterApp;
import com.pelsalor.utils.UserType;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Start screen of a new or signed-out user: Register opens the registration pages above this
 * screen; Facebook and Twitter sign in and open Registration_Facebook_Twitter with the account.
 * Started with INVALID_DEVICE it tells that this device is no longer valid for the account.
 */
public class ActivityStart extends Activity {

	TextView txtInvalidDevice;
	TwitterApp mTwitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// Found before showInvalidDevice, which sets its visibility on every start.
		txtInvalidDevice = (TextView) findViewById(R.id.txtInvalidDevice);
		// Covers a fresh start. onNewIntent repeats this when an existing screen is reused.
		showInvalidDevice(getIntent());

		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityStart.this, RegistrationActivity.class));
			}
		});

		findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback opens registration with whatever id and name the session holds when
				// it is called.
				Session.openActiveSession(ActivityStart.this, new Session.StatusCallback() {
					@Override
					public void call(Session session) {
						openRegistration(session.getUserId(), session.getUserName(), UserType.Facebook);
					}
				});
			}
		});

		// Assigned before its listener is set, because onComplete reads mTwitter for the user id.
		mTwitter = new TwitterApp(this);
		mTwitter.setListener(new TwitterAuthListener() {
			@Override
			public void onError(String errorMessage) {
				Crouton.makeText(ActivityStart.this, errorMessage, Style.ALERT).show();
			}

			@Override
			public void onComplete(String value) {
				// The listener's value becomes the account name. The id comes from mTwitter.
				openRegistration(mTwitter.getUserId(), value, UserType.Twitter);
			}
		});
		findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTwitter.authorize();
			}
		});
	}

	// Reached when an invalid device brings an ActivityStart already on the stack to the top
	// (CLEAR_TOP | SINGLE_TOP).
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent the screen was created with, so later getIntent calls see the newest
		// extras.
		setIntent(intent);
		showInvalidDevice(intent);
	}

	private void showInvalidDevice(Intent intent) {
		// A missing extra counts as a valid device and hides the notice.
		boolean invalid = intent.getBooleanExtra(NutritionRxReminderApplication.INVALID_DEVICE, false);
		txtInvalidDevice.setVisibility(invalid ? View.VISIBLE : View.GONE);
	}

	private void openRegistration(String authId, String authName, UserType authType) {
		Intent intent = new Intent(this, Registration_Facebook_Twitter.class);
		intent.putExtra(Constants.AUTH_ID, authId);
		intent.putExtra(Constants.AUTH_NAME, authName);
		// The type travels as its string value, not as the enum.
		intent.putExtra(Constants.AUTH_TYPE, authType.getValueString());
		startActivity(intent);
	}
}
