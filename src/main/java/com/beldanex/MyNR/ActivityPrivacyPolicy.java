package com.beldanex.MyNR;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the terms and privacy text, opened from the terms line of the registration pages; Back
 * returns to them.
 */
public class ActivityPrivacyPolicy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.privacy_policy_title);
		// Static text only: nothing is read from the intent that opened this screen.
		setContentView(R.layout.activity_privacy_policy);
	}
}
