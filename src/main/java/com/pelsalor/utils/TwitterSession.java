package com.pelsalor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in Twitter account: its access token, id and name, kept in their own preferences file
 * from sign-in until log out resets them.
 */
public class TwitterSession {

	private static final String PREFS_NAME = "TwitterSession";
	private static final String KEY_ACCESS_TOKEN = "AccessToken";
	private static final String KEY_USER_ID = "UserId";
	private static final String KEY_USER_NAME = "UserName";

	private SharedPreferences spref;

	public TwitterSession(Context context) {
		// The file holds only this session, so clear() in resetAccessToken removes nothing else.
		spref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(String accessToken, String userId, String userName) {
		SharedPreferences.Editor edit = spref.edit();
		edit.putString(KEY_ACCESS_TOKEN, accessToken);
		edit.putString(KEY_USER_ID, userId);
		edit.putString(KEY_USER_NAME, userName);
		// commit writes before returning, so the values are stored when the call ends.
		edit.commit();
	}

	public void resetAccessToken() {
		spref.edit().clear().commit();
	}

	/** Null when no account is signed in. */
	public String getAccessToken() {
		return spref.getString(KEY_ACCESS_TOKEN, null);
	}

	public String getUserId() {
		// Null when nothing is stored, as for the other getters.
		return spref.getString(KEY_USER_ID, null);
	}

	public String getUsername() {
		return spref.getString(KEY_USER_NAME, null);
	}
}
