// Stands in for the Facebook SDK's com.facebook.Session (sign-in), which is not rebuilt here: no
// network; opening asks for the account name in a plain prompt and yields an id and that name.
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class Session {

	/** Called once the session is open. */
	public interface StatusCallback {
		void call(Session session);
	}

	private static Session activeSession = new Session();

	private String userId;
	private String userName;

	/**
	 * This is never null here, unlike the Facebook SDK, where getActiveSession gives null until a
	 * session is set.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Asks for the account name (an EditText and OK); a name makes a new active session, open, whose
	 * id follows from the name, so the same name gives the same id on any device. Cancel or an empty
	 * name opens nothing.
	 */
	public static void openActiveSession(Activity activity, final StatusCallback callback) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity)
				.setTitle("Facebook")
				.setMessage("Account name")
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						if (name.length() == 0)
							return;
						Session session = new Session();
						session.userName = name;
						session.userId = String.valueOf(name.hashCode() & 0x7fffffff);
						activeSession = session;
						callback.call(session);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public boolean isClosed() {
		return userId == null;
	}

	public void closeAndClearTokenInformation() {
		userId = null;
		userName = null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
