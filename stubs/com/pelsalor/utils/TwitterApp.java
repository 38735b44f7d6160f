// Stands in for the app's Twitter sign-in (Twitter's OAuth web page through a Twitter client
// library), which is not rebuilt here: no network; the account name is asked in a plain prompt.
package com.pelsalor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.beldanex.MyNR.TwitterAuthListener;

import java.util.UUID;

public class TwitterApp {

	private Activity mActivity;
	private TwitterSession mSession;
	private TwitterAuthListener mListener;

	public TwitterApp(Activity activity) {
		mActivity = activity;
		mSession = new TwitterSession(activity);
	}

	public void setListener(TwitterAuthListener listener) {
		mListener = listener;
	}

	/**
	 * With a stored access token reports that account at once; otherwise asks for the account name
	 * (an EditText and OK), keeps a new token with an id that follows from the name (the same name
	 * gives the same id on any device) and reports the name. Cancel or an empty name is an error.
	 */
	public void authorize() {
		if (mSession.getAccessToken() != null) {
			mListener.onComplete(mSession.getUsername());
			return;
		}
		final EditText input = new EditText(mActivity);
		new AlertDialog.Builder(mActivity)
				.setTitle("Twitter")
				.setMessage("Account name")
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						if (name.length() == 0) {
							mListener.onError("No account name given");
							return;
						}
						mSession.storeAccessToken(UUID.randomUUID().toString(),
								String.valueOf(name.hashCode() & 0x7fffffff), name);
						mListener.onComplete(name);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mListener.onError("Twitter sign-in cancelled");
					}
				})
				.show();
	}

	public String getUserId() {
		return mSession.getUserId();
	}

	public String getUsername() {
		return mSession.getUsername();
	}
}
