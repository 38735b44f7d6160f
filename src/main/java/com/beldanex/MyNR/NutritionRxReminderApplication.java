/*
 * Holds process-wide state for the reminder app in static fields (current user, device id, service
 * URLs, the Instance handle) and runs its daily data setup and its exchanges with the web
 * services. Local tables are reached through data-source objects that each method opens and closes
 * around its own reads and writes. checkUser loads the stored user and, through checkTodaysData,
 * copies supplement, prescription and meal rows forward for today, pushes new rows to the server
 * with syncData and resets alarms. Every server call is a form-encoded HTTP POST whose XML reply
 * is walked with a pull parser that remembers the last text node and acts on closing tags.
 * Background work runs in AsyncTask subclasses and fields, several of which share the one prg
 * progress dialog, while tickReceiver shows due notifications each minute and starts the day's
 * setup at midnight.
 */
package com.beldanex.MyNR;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelsalor.dbhelper.FoodDataSource;
import com.pelsalor.dbhelper.GymDataSource;
import com.pelsalor.dbhelper.HashTableDataSource;
import com.pelsalor.dbhelper.NotificationDataSource;
import com.pelsalor.dbhelper.OnlineFoodDataSource;
import com.pelsalor.dbhelper.OnlineSupplementDataSource;
import com.pelsalor.dbhelper.PrescriptionDataSource;
import com.pelsalor.dbhelper.SleepWakupDataSource;
import com.pelsalor.dbhelper.SupplementDataSource;
import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.CurrentPrescriptionDiary;
import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.FoodDiary;
import com.pelsalor.models.NutritionUser;
import com.pelsalor.models.OnlineFoodCategoryModel;
import com.pelsalor.models.OnlineFoodModel;
import com.pelsalor.models.OnlineHashTableModel;
import com.pelsalor.models.OnlineSupplementCategoryModel;
import com.pelsalor.models.OnlineSupplementModel;
import com.pelsalor.models.Prescription;
import com.pelsalor.models.SleepWakeup;
import com.pelsalor.models.SleepWakeupDiary;
import com.pelsalor.models.Supplement;
import com.pelsalor.models.SyncModel;
import com.pelsalor.receivers.OnInvalidDeviceReceiver;
import com.pelsalor.services.AlarmService;
import com.pelsalor.services.NotificationHelper;
import com.pelsalor.services.NutritionAlarm;
import com.pelsalor.services.NutritionTask;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * As the Application subclass there is one instance per process; it also implements
 * Thread.UncaughtExceptionHandler so it can be given to a thread as that thread's crash handler.
 */
public class NutritionRxReminderApplication extends Application implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Log tag shared by all Logger calls here; several call sites append a suffix such as " Sync"
	 * or " GetHashValues" to tell their messages apart.
	 */
	public String TAG = NutritionRxReminderApplication.class.getSimpleName();
	public static boolean isValidDeviceId = false;

	/**
	 * Current user, shared by every method and task. checkUser and getUser_2 fill it from the
	 * local database, and insertUser replaces it after a successful registration. Most server
	 * calls read its access token and id without a null check, and insertNewMeals writes its
	 * wake-up and sleep times, so it has to be loaded before those run.
	 */
	public static NutritionUser user;
	/**
	 * Android ID read in onCreate. checkDevice and insertUser send it as the "deviceid" form
	 * field, whereas syncData, checkOnlineData and sendActivitydateTask send the user's access
	 * token under that same field name.
	 */
	public static String deviceId;
	/**
	 * Default preferences, assigned in onCreate; the notification-id getter and setter need
	 * onCreate to have run first.
	 */
	public SharedPreferences spref;

	public Prescription prescriptionEdit;
	public Supplement supplementEdit;

	/**
	 * Preference key under which getNutritionTask stores the id of the last notification it
	 * posted.
	 */
	public static String PREF_LAST_NOTIFICATION_ID = "PREF_LAST_NOTIFICATION_ID";
	public static CurrentFoodDiary currentFoodDiary;

	/**
	 * Root of every service URL. A JVM system property named mynr.baseurl replaces the built-in
	 * default when it is set. The value must end with a slash because the service paths below are
	 * appended to it directly.
	 */
	public static String BaseURL = System.getProperty("mynr.baseurl", "http://app.mealplanner.example/webservices/");
	/**
	 * The three service roots are computed once during class initialization, so reassigning
	 * BaseURL later leaves them pointing at the old root. syncData appends the method name
	 * directly, for example SyncService plus "UpdateFoodDiary".
	 */
	public static String SyncService = BaseURL + "SynService.asmx/";
	public static String NutritionService = BaseURL + "NutritionSerices.asmx/";
	public static String ManageFoodService = BaseURL + "ManageFood.asmx/";
	/**
	 * Diary most recently loaded by getMeals; it is static, so every caller sees the last result.
	 */
	public static CurrentFoodDiary cfd;
	/**
	 * Set in the constructor, so it is available even before onCreate runs; checkUser, insertUser
	 * and the tasks use it to reach the running application.
	 */
	public static NutritionRxReminderApplication Instance;

	public static int RESULT_CLOSE_ALL = 8345;
	public static String INVALID_DEVICE = "INVALID_DEVICE";
	/**
	 * Forced to true again in onCreate; read through the static isDebugOn().
	 */
	public static boolean isDebugOn = true;

	public NutritionRxReminderApplication() {
		Instance = this;
	}

	public void onCreate() {
		super.onCreate();
		// Preferences have to be ready before any notification id is read or written.
		spref = PreferenceManager.getDefaultSharedPreferences(this);
		isDebugOn = true;
		// ANDROID_ID is read once per process and kept in the static deviceId.
		deviceId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public int getLastNotificationId() {
		// -1 means no notification id has been stored yet.
		return spref.getInt(PREF_LAST_NOTIFICATION_ID, -1);
	}

	public void setLastNotificationId(int id) {
		SharedPreferences.Editor editor = spref.edit();
		editor.putInt(PREF_LAST_NOTIFICATION_ID, id);
		// commit writes synchronously on the calling thread; getNutritionTask calls this from
		// onPostExecute, which runs on the main thread.
		editor.commit();
	}

	public void broadcastNotificationTimeChanged() {
		try {
			// Send broadcast
			Intent intent = new Intent();
			// Implicit broadcast with no extras; receivers listening for
			// Utils.ACTION_UPDATE_NOTIFICATION_TIME pick it up, and any failure only prints a
			// stack trace.
			intent.setAction(Utils.ACTION_UPDATE_NOTIFICATION_TIME);
			sendBroadcast(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cancels the alarm of the notification with the given id and alarm type
	 */
	public void deleteNotification(int pkId, AlarmType aType) {
		NotificationDataSource nds = new NotificationDataSource(
				getApplicationContext());
		try {
			nds.open();
			// The task is looked up by primary key and alarm type, and NutritionAlarm cancels the
			// alarm that task identifies. The finally block closes the source again only while
			// isOpen still reports it open, which covers exceptions thrown before the explicit
			// close.
			NutritionTask task = nds.getDeletedNutritionTask(pkId, aType);
			NutritionAlarm nAlarm = new NutritionAlarm();
			nAlarm.cancelAlarm(getApplicationContext(), task);
			nds.close();
		} catch (Exception e) {
			Logger.e(TAG, e);
		} finally {
			if (nds.isOpen)
				nds.close();
		}
	}

	/**
	 * Each check returns 1 when rows for today already exist; any other value makes the matching
	 * insert copy earlier rows forward to today. Example: food returns 1, prescription returns 0
	 * and supplements return 1, so only insertNewPrescription runs, isUpdate becomes true and
	 * alarms are reset once. The supplement insert runs while sds is still open, and
	 * insertNewSupplements opens a second SupplementDataSource of its own.
	 */
	public void checkTodaysData() {
		FoodDataSource fds = new FoodDataSource(getApplicationContext());
		fds.open();
		int foodData = fds.checkTodayFoodDiary();
		fds.close();
		boolean isUpdate = false;
		PrescriptionDataSource pds = new PrescriptionDataSource(
				getApplicationContext());
		pds.open();
		int prescriptiondata = pds.checkTodayPrescription();
		pds.close();
		SupplementDataSource sds = new SupplementDataSource(getApplicationContext());
		sds.open();
		if (sds.checkTodaySupplements() != 1) {
			insertNewSupplements(Utils.getCurrentDateInt());
			isUpdate = true;
		}
		sds.close();
		if (prescriptiondata != 1) {
			insertNewPrescription(Utils.getCurrentDateInt());
			isUpdate = true;
		}
		if (foodData != 1) {
			insertNewMeals(Utils.getCurrentDateInt());
			isUpdate = true;
		}
		// Alarms are rebuilt only when something was inserted, so a day that is already set up
		// does not restart AlarmService.
		if (isUpdate)
			updateNotifications(Utils.getCurrentDateInt());
	}

	/**
	 * Loads the diary for date by CreatedDate and stores it in the static cfd before returning it.
	 * Only today is filled on demand: when today has no diary, default meals are inserted and the
	 * diary is read again, while any other date without rows comes back with a null foodDiary.
	 * getFoodDiary has to return a non-null object, since its foodDiary field is read straight
	 * away.
	 */
	public CurrentFoodDiary getMeals(int date) {
		FoodDataSource fds = new FoodDataSource(getApplicationContext());
		fds.open();
		cfd = fds.getFoodDiary(date, "CreatedDate");
		if (cfd.foodDiary == null && date == Utils.getCurrentDateInt()) {
			insertNewMeals(date);
			cfd = fds.getFoodDiary(Utils.getCurrentDateInt(), "CreatedDate");
		}
		fds.close();
		return cfd;
	}

	/**
	 * Builds a meal plan and inserts it for date with NotSync status. The weekday comes from the
	 * current clock, not from date: DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and after
	 * the decrement the value 0 to 6 is matched against each SleepWakeup pkId, so a Wednesday (4)
	 * selects pkId 3. The matching row's wake-up and sleep times are written into the static user,
	 * which therefore must be loaded. Any exception is logged and the remaining steps are skipped.
	 */
	public void insertNewMeals(int date) {
		try {
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_WEEK);
			day--;
			SleepWakupDataSource swds = new SleepWakupDataSource(
					getApplicationContext());
			swds.open();
			SleepWakeupDiary swd = swds.getSleepWakupDiary();
			// The first matching row wins; when none matches, user keeps the times it already had.
			for (SleepWakeup sw : swd.ListSleepWakeupDiary) {
				if (sw.pkId == day) {
					user.setWakeupTime(sw.WakeupTime);
					user.setSleepTime(sw.SleepTime);
					break;
				}
			}
			swds.close();
			FoodDataSource fds = new FoodDataSource(getApplicationContext());
			fds.open();
			// The first meal time is one hour (3,600,000 ms) after the wake-up value read as epoch
			// milliseconds, so a wake-up value of 25,200,000 becomes 28,800,000. The result is
			// cast to int, which only holds values below 2,147,483,648.
			Calendar calendar = Utils.getCurrentDate();
			calendar.setTimeInMillis(user.getWakeupTimeInt());
			calendar.add(Calendar.HOUR, 1);
			FoodDiary fd = Utils.getMealsByNumber(user.getMeals(),
					(int) calendar.getTimeInMillis(), user.getSleepTimeInt());
			// The return value of insertData is only written to the debug log.
			Logger.d(TAG, String.valueOf(fds.insertData(fd, date, SyncStatus.NotSync.getValue())));
			fds.close();
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
	}

	/**
	 * Loads the stored user into the static field and, when one exists, makes sure today's rows
	 * are present; the data source is closed in finally even when open or the query throws.
	 */
	public void checkUser() {
		UserDataSource uds = new UserDataSource(getApplicationContext());
		try {
			uds.open();
			user = uds.getUser();
			if (user != null) {
				Instance.checkTodaysData();
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		} finally {
			uds.close();
		}
	}

	/**
	 * Returns the cached user without touching the database; only a null cache triggers a read. If
	 * the read fails, the source is closed, the error is logged and the current value, possibly
	 * still null, is returned.
	 */
	public NutritionUser getUser_2() {
		UserDataSource uds = new UserDataSource(getApplicationContext());
		try {
			if (user != null)
				return user;
			else {
				uds.open();
				user = uds.getUser();
				uds.close();
			}
		} catch (Exception e) {
			if (uds.isOpen)
				uds.close();
			Logger.e(TAG, e);
		}
		return user;
	}

	/**
	 * Copies the previous supplement rows forward to date, reads the resulting diary and pushes
	 * the new rows to the server. insertFromPreviousSupplements returns the payload to send in
	 * data[0] and the new diary row id in data[1]. The row is marked Sync only when the server
	 * answers with SupplementDiarySynced; any other reply leaves it unsynced. syncData does
	 * blocking network I/O on the calling thread. Exceptions close the source without logging and
	 * return whatever diary was read so far, or a new empty one.
	 */
	public CurrentSupplementDiary insertNewSupplements(int date) {
		CurrentSupplementDiary csd = new CurrentSupplementDiary();
		SupplementDataSource sds = new SupplementDataSource(
				getApplicationContext());
		try {
			sds.open();
			String[] data = sds.insertFromPreviousSupplements(date);
			csd = sds.getSupplementDiary(date, "CreatedDate");
			// An empty payload means nothing was copied, so no request is made.
			if (!data[0].equals("")) {
				String[] status = syncData(SyncType.Supplement, data[0],
						String.valueOf(date));
				if (Integer.parseInt(status[0]) == SyncStatus.SupplementDiarySynced
						.getValue()) {
					sds.updateSupplementDiarySyncStatus(Integer
							.parseInt(data[1]), SyncStatus.Sync.getValue());
				}
			}
			sds.close();
		} catch (Exception e) {
			if (sds.isOpen)
				sds.close();
		}
		return csd;
	}

	/**
	 * Same steps as insertNewSupplements for prescriptions, with PrescriptionDiarySynced as the
	 * success code; here exceptions are logged and the source is closed in finally on every path.
	 */
	public CurrentPrescriptionDiary insertNewPrescription(int date) {
		CurrentPrescriptionDiary cpd = new CurrentPrescriptionDiary();
		PrescriptionDataSource pds = new PrescriptionDataSource(
				getApplicationContext());
		try {
			pds.open();
			String[] data = pds.insertFromPreviousPrescriptions(date);
			cpd = pds.getPrescriptionDiary(date, "CreatedDate");
			if (!data[0].equals("")) {
				String[] status = syncData(SyncType.Prescription, data[0],
						String.valueOf(date));
				if (Integer.parseInt(status[0]) == SyncStatus.PrescriptionDiarySynced
						.getValue()) {
					pds.updatePrescriptionDiarySyncStatus(Integer
							.parseInt(data[1]), SyncStatus.Sync.getValue());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		} finally {
			pds.close();
		}
		return cpd;
	}

	/**
	 * Resets the stored alarms for date, then stops and starts AlarmService so a running instance
	 * is replaced by a freshly started one. A failure anywhere only prints a stack trace.
	 */
	public void updateNotifications(int date) {
		try {
			NotificationDataSource nds = new NotificationDataSource(
					getApplicationContext());
			nds.open();
			nds.resetAlarms(date);
			nds.close();

			Intent i = new Intent(this, AlarmService.class);
			stopService(i);
			startService(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Toast needs a thread with a Looper, so a new thread prepares one, queues the toast and then
	 * loops for the life of that thread to keep processing it. The message is also logged under
	 * the tag EX.
	 */
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(getApplicationContext(), ex.getMessage(),
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		Log.e("EX", ex.getMessage());
	}

	public static boolean isDebugOn() {
		return isDebugOn;
	}

	/**
	 * On each ACTION_TIME_TICK, which the system sends once a minute, it starts getNutritionTask
	 * for id 0 and logs the current time. At exactly 00:00 it also starts insertDayDataTask to set
	 * up the new day; a tick at 00:01 does not.
	 */
	public BroadcastReceiver tickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// compareTo returning 0 means the action string equals ACTION_TIME_TICK exactly.
			if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				String hours = String.valueOf(hour);

				int minute = Calendar.getInstance().get(Calendar.MINUTE);
				String mins = String.valueOf(minute);

				new getNutritionTask(getApplicationContext())
						.execute(0);

				Logger.d(TAG + " tickReceiver", hours + ":" + mins);

				if (hour == 0 && minute == 0) {
					// Insert data for the new day
					new insertDayDataTask().execute(0);
				}
			}
		}
	};

	class deleteNotificationTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}

	/**
	 * Downloads the food category list and stores it locally. Because it is a single AsyncTask
	 * object held in a field, it can be executed only once; a second execute throws
	 * IllegalStateException.
	 */
	public AsyncTask<String, String, String> mGetOnlineFoodCategoryTask = new AsyncTask<String, String, String>() {

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the shared prg field, which onPostExecute cancels.
			prg = ProgressDialog.show(getApplicationContext(),
					"Food Category", "Please wait while downloading food categories");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(ManageFoodService
					+ "/GetFoodCategories");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			// The server identifies the caller by the access token, so user must be loaded before
			// this task runs.
			nameValuePairs.add(new BasicNameValuePair("Token", user
					.getAccessToken()));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse r = httpclient.execute(httppost);

				// Releases the request entity once the request has been sent; the reply is read
				// from the response entity next.
				httppost.getEntity().consumeContent();

				HttpEntity r_entity = r.getEntity();
				String xmlString = EntityUtils.toString(r_entity);
				Logger.d(TAG, xmlString);

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(xmlString));
				int eventType = xpp.getEventType();
				String text = "";
				OnlineFoodCategoryModel foodCategoryModel = null;
				List<OnlineFoodCategoryModel> lst = new ArrayList<OnlineFoodCategoryModel>();
				// The loop keeps the most recent TEXT value in text and uses it at closing tags.
				// For
				// <FoodCategory><Name>Fruit</Name><pkCategoryId>3</pkCategoryId></FoodCategory>,
				// the opening FoodCategory creates a model, the closing Name stores "Fruit", the
				// closing pkCategoryId stores 3 and the closing FoodCategory appends the model to
				// lst. Whitespace between elements also arrives as TEXT, but each field's closing
				// tag follows its own content directly, so it still reads the right value.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName is null for TEXT and document events; tagname is only used for
					// START_TAG, where it is set.
					String tagname = xpp.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (tagname.equalsIgnoreCase("FoodCategory")) {
							foodCategoryModel = new OnlineFoodCategoryModel();
						}
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equalsIgnoreCase("Name")) {
							foodCategoryModel.setCategoryName(text);
						}
						if (xpp.getName().equalsIgnoreCase("pkCategoryId")) {
							foodCategoryModel.setfkOnlineId(Integer
									.parseInt(text));
						}
						if (xpp.getName().equalsIgnoreCase("FoodCategory")) {
							lst.add(foodCategoryModel);
						}
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					}
					eventType = xpp.next();
				}
				OnlineFoodDataSource ofds = new OnlineFoodDataSource(
						getApplicationContext());
				ofds.open();
				// The whole parsed list is handed over in one call after parsing ends; a caught
				// network or parse error skips storage entirely.
				ofds.insertOnlineFoodCategory(lst);
				ofds.close();
				return "";
			} catch (UnsupportedEncodingException e) {
				Logger.e(TAG, e);
			} catch (ClientProtocolException e) {
				Logger.e(TAG, e);
			} catch (IOException e) {
				Logger.e(TAG, e);
			} catch (XmlPullParserException e) {
				Logger.e(TAG, e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			prg.cancel();
			if (result.contains("true")) {

			} else {
			}
		}
	};

	/**
	 * Same flow as the category task, for the food list: each FoodModel element becomes one
	 * OnlineFoodModel with FoodName and fkCategoryId, and the list is stored with
	 * insertOnlineFood.
	 */
	public AsyncTask<String, String, String> mGetOnlineFoodTask = new AsyncTask<String, String, String>() {

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(getApplicationContext(), "Food",
					"Please wait while downloading food");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(ManageFoodService + "/GetFoodList");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("Token", user
					.getAccessToken()));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse r = httpclient.execute(httppost);

				httppost.getEntity().consumeContent();

				HttpEntity r_entity = r.getEntity();
				String xmlString = EntityUtils.toString(r_entity);
				Logger.d(TAG, xmlString);

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(xmlString));
				int eventType = xpp.getEventType();
				String text = "";
				OnlineFoodModel foodModel = null;
				List<OnlineFoodModel> lst = new ArrayList<OnlineFoodModel>();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagname = xpp.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (tagname.equalsIgnoreCase("FoodModel")) {
							foodModel = new OnlineFoodModel();
						}
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equalsIgnoreCase("FoodName")) {
							foodModel.setFoodName(text);
						}
						if (xpp.getName().equalsIgnoreCase("fkCategoryId")) {
							foodModel.setfkOnlineFoodCategoryId(Integer
									.parseInt(text));
						}

						if (xpp.getName().equalsIgnoreCase("FoodModel")) {
							lst.add(foodModel);
						}
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					}
					eventType = xpp.next();
				}
				OnlineFoodDataSource ofds = new OnlineFoodDataSource(
						getApplicationContext());
				ofds.open();
				ofds.insertOnlineFood(lst);
				ofds.close();
				return "";
			} catch (UnsupportedEncodingException e) {
				Logger.e(TAG, e);
			} catch (ClientProtocolException e) {
				Logger.e(TAG, e);
			} catch (IOException e) {
				Logger.e(TAG, e);
			} catch (XmlPullParserException e) {
				Logger.e(TAG, e);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			prg.cancel();
			Log.i(TAG + " result", result);
			if (result.contains("true")) {

			} else {
			}
		}

	};

	/**
	 * Posts the token to GetSupplementCategories and returns the raw reply body without parsing or
	 * storing it; onPostExecute logs it. Any caught I/O failure yields an empty string.
	 */
	public AsyncTask<String, String, String> mGetSupplementCategoriesTask_No_Need = new AsyncTask<String, String, String>() {

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(getApplicationContext(),
					"Supplement Category", "Please wait while downloading supplement categories");
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			// The URL is built from BaseURL plus the service path rather than from
			// ManageFoodService.
			HttpPost httppost = new HttpPost(BaseURL
					+ "ManageFood.asmx/GetSupplementCategories");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("Token", user
					.getAccessToken()));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse r = httpclient.execute(httppost);
				httppost.getEntity().consumeContent();
				HttpEntity r_entity = r.getEntity();
				String s = EntityUtils.toString(r_entity);
				Logger.d(TAG, s);
				return s;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			prg.cancel();
			Log.i(TAG + " result", result);
			if (result.contains("true")) {

			} else {
			}
		}

	};

	/**
	 * Same as the category variant, for GetSupplementItems: the raw reply is returned and logged,
	 * and nothing is stored.
	 */
	public AsyncTask<String, String, String> mGetSupplementTask_No_Need = new AsyncTask<String, String, String>() {

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(getApplicationContext(), "Supplement",
					"Please wait while downloading supplements");
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(BaseURL
					+ "ManageFood.asmx/GetSupplementItems");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("Token", user
					.getAccessToken()));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse r = httpclient.execute(httppost);
				httppost.getEntity().consumeContent();
				HttpEntity r_entity = r.getEntity();
				String s = EntityUtils.toString(r_entity);
				Logger.d(TAG, s);
				return s;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			prg.cancel();
			Log.i(TAG + " result", result);
			if (result.contains("true")) {

			} else {
			}
		}

	};

	public void checkOnlineData(Context ctx) {
		// Each call creates a new task, so it can be run repeatedly; ctx must be able to host the
		// progress dialog.
		new checkOnlineDataTask(ctx).execute(0);
	}

	/**
	 * Fetches the server's per-table hash list synchronously. Each tblHashTable element yields one
	 * model with tblName and an integer HashValue. The access token is sent in the "deviceid"
	 * field. On any caught failure the models parsed so far are returned, so the result is never
	 * null but may be empty.
	 */
	List<OnlineHashTableModel> checkOnlineData() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ManageFoodService + "/GetHashValues");
		List<OnlineHashTableModel> lst = new ArrayList<OnlineHashTableModel>();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("deviceid", user
				.getAccessToken()));

		try {
			// Assign the NameValuePair list to the HttpPost item
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse r = httpclient.execute(httppost);

			httppost.getEntity().consumeContent();

			HttpEntity r_entity = r.getEntity();
			String xmlString = EntityUtils.toString(r_entity);
			Logger.d(TAG, xmlString);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			String text = "";
			OnlineHashTableModel hashModel = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("tblHashTable")) {
						hashModel = new OnlineHashTableModel();
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equalsIgnoreCase("tblName")) {
						hashModel.setTblName(text);
					}
					if (xpp.getName().equalsIgnoreCase("HashValue")) {
						hashModel.setHashValue(Integer.parseInt(text));
					}
					if (xpp.getName().equalsIgnoreCase("tblHashTable")) {
						lst.add(hashModel);
					}
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
				}
				eventType = xpp.next();
			}
			return lst;
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG + " GetHashValues", e);
		} catch (ClientProtocolException e) {
			Logger.e(TAG + " GetHashValues", e);
		} catch (IOException e) {
			Logger.e(TAG + " GetHashValues", e);
		} catch (XmlPullParserException e) {
			Logger.e(TAG + " GetHashValues", e);
		}
		return lst;
	}

	ProgressDialog prg;

	/**
	 * Compares the server's hash values with the local ones off the main thread while a dialog is
	 * shown; onPostExecute closes the dialog.
	 */
	public class checkOnlineDataTask extends AsyncTask<Integer, Integer, String[]> {
		Context _ctx;

		public checkOnlineDataTask(Context ctx) {
			_ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			// The dialog goes into the shared prg field; _ctx has to be a context that can show a
			// dialog.
			prg = ProgressDialog.show(_ctx, "Checking latest content", "Please wait while checking latest content");
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			List<OnlineHashTableModel> onlineHashvalues = checkOnlineData();
			HashTableDataSource htds = new HashTableDataSource(
					getApplicationContext());
			htds.open();
			// checkOnlineHashTables receives the fetched list and returns table names;
			// performLocalDataUpdates uses those names as the tables to download again.
			String[] hashValues = htds.checkOnlineHashTables(onlineHashvalues);
			htds.close();
			return hashValues;
		}

		@Override
		protected void onPostExecute(String[] result) {
			prg.cancel();
			if (result != null) {
				int length = result.length;
			}
		}
	}

	/**
	 * Runs synchronously on the calling thread: fetches the server's hash values, asks
	 * HashTableDataSource which local tables differ, then downloads and stores each named table.
	 * Names are matched ignoring case. tblFoodCategory and tblFood are stored through
	 * OnlineFoodDataSource, and the two names ending in _No_Need go to OnlineSupplementDataSource.
	 * Because one try wraps the whole loop, a caught error in one table stops the rest. htds stays
	 * open for the whole run and is closed at the end.
	 */
	public void performLocalDataUpdates() {
		List<OnlineHashTableModel> onlineHashvalues = checkOnlineData();
		HashTableDataSource htds = new HashTableDataSource(
				getApplicationContext());
		htds.open();
		String[] hashValues = htds.checkOnlineHashTables(onlineHashvalues);
		// A null or empty array means nothing to refresh; htds is still closed afterwards.
		if (hashValues != null) {
			try {
				if (hashValues.length > 0) {
					// Tables are handled in array order: for {"tblFood", "tblFoodCategory"} the
					// food list is fetched first, then the categories, and a name matching no
					// branch is passed over.
					for (String tbl : hashValues) {
						// Same request and parse as mGetOnlineFoodCategoryTask, done inline and
						// without a dialog.
						if (tbl.equalsIgnoreCase("tblFoodCategory")) {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(ManageFoodService
									+ "/GetFoodCategories");
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
									1);
							nameValuePairs.add(new BasicNameValuePair("Token",
									user.getAccessToken()));

							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, HTTP.UTF_8));
							HttpResponse r = httpclient.execute(httppost);

							httppost.getEntity().consumeContent();

							HttpEntity r_entity = r.getEntity();
							String xmlString = EntityUtils.toString(r_entity);
							Logger.d(TAG, xmlString);

							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();

							xpp.setInput(new StringReader(xmlString));
							int eventType = xpp.getEventType();
							String text = "";
							OnlineFoodCategoryModel foodCategoryModel = null;
							List<OnlineFoodCategoryModel> lst = new ArrayList<OnlineFoodCategoryModel>();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								String tagname = xpp.getName();
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if (tagname
											.equalsIgnoreCase("FoodCategory")) {
										foodCategoryModel = new OnlineFoodCategoryModel();
									}
									break;
								case XmlPullParser.END_TAG:
									if (xpp.getName().equalsIgnoreCase(
											"Name")) {
										foodCategoryModel
												.setCategoryName(text);
									}
									if (xpp.getName().equalsIgnoreCase(
											"pkCategoryId")) {
										foodCategoryModel
												.setfkOnlineId(Integer
														.parseInt(text));
									}
									if (xpp.getName().equalsIgnoreCase(
											"FoodCategory")) {
										lst.add(foodCategoryModel);
									}
									break;
								case XmlPullParser.TEXT:
									text = xpp.getText();
									break;
								}
								eventType = xpp.next();
							}

							OnlineFoodDataSource ofds = new OnlineFoodDataSource(
									getApplicationContext());
							ofds.open();
							ofds.insertOnlineFoodCategory(lst);
							ofds.close();
						}

						// update tblFood
						else if (tbl.equalsIgnoreCase("tblFood")) {
							// Same request and parse as mGetOnlineFoodTask, stored with
							// insertOnlineFood.
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(ManageFoodService
									+ "/GetFoodList");
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
									1);
							nameValuePairs.add(new BasicNameValuePair("Token",
									user.getAccessToken()));

							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, HTTP.UTF_8));
							HttpResponse r = httpclient.execute(httppost);

							httppost.getEntity().consumeContent();

							HttpEntity r_entity = r.getEntity();
							String xmlString = EntityUtils.toString(r_entity);
							Logger.d(TAG, xmlString);

							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();

							xpp.setInput(new StringReader(xmlString));
							int eventType = xpp.getEventType();
							String text = "";
							OnlineFoodModel foodModel = null;
							List<OnlineFoodModel> lst = new ArrayList<OnlineFoodModel>();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								String tagname = xpp.getName();
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if (tagname
											.equalsIgnoreCase("FoodModel")) {
										foodModel = new OnlineFoodModel();
									}
									break;
								case XmlPullParser.END_TAG:
									if (xpp.getName().equalsIgnoreCase(
											"FoodName")) {
										foodModel.setFoodName(text);
									}
									if (xpp.getName().equalsIgnoreCase(
											"fkCategoryId")) {
										foodModel
												.setfkOnlineFoodCategoryId(Integer
														.parseInt(text));
									}

									if (xpp.getName().equalsIgnoreCase(
											"FoodModel")) {
										lst.add(foodModel);
									}
									break;
								case XmlPullParser.TEXT:
									text = xpp.getText();
									break;
								}
								eventType = xpp.next();
							}
							OnlineFoodDataSource ofds = new OnlineFoodDataSource(
									getApplicationContext());
							ofds.open();
							ofds.insertOnlineFood(lst);
							ofds.close();

						} else if (tbl
								.equalsIgnoreCase("tblSupplementCategory_No_Need")) {
							// Each SupplementCategory element yields a model from
							// SupplementCategoryName and pkSupplementCategoyId; the list is stored
							// with insertOnlineSupplementCategory.
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(ManageFoodService
									+ "/GetSupplementCategories");

							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
									1);
							nameValuePairs.add(new BasicNameValuePair("Token",
									user.getAccessToken()));

							// Assign the NameValuePair list to the HttpPost
							// item
							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, HTTP.UTF_8));

							HttpResponse r = httpclient.execute(httppost);

							httppost.getEntity().consumeContent();

							HttpEntity r_entity = r.getEntity();
							String xmlString = EntityUtils.toString(r_entity);
							Logger.d(TAG, xmlString);

							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();

							xpp.setInput(new StringReader(xmlString));
							int eventType = xpp.getEventType();
							String text = "";
							OnlineSupplementCategoryModel supplemenyCategoryModel = null;
							List<OnlineSupplementCategoryModel> lst = new ArrayList<OnlineSupplementCategoryModel>();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								String tagname = xpp.getName();
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if (tagname
											.equalsIgnoreCase("SupplementCategory")) {
										supplemenyCategoryModel = new OnlineSupplementCategoryModel();
									}
									break;
								case XmlPullParser.END_TAG:
									if (xpp.getName().equalsIgnoreCase(
											"SupplementCategoryName")) {
										supplemenyCategoryModel
												.setCategoryName(text);
									}
									if (xpp.getName().equalsIgnoreCase(
											"pkSupplementCategoyId")) {
										supplemenyCategoryModel
												.setfkOnlineId(Integer
														.parseInt(text));
									}

									if (xpp.getName().equalsIgnoreCase(
											"SupplementCategory")) {
										lst.add(supplemenyCategoryModel);
									}
									break;
								case XmlPullParser.TEXT:
									text = xpp.getText();
									break;
								}
								eventType = xpp.next();
							}
							OnlineSupplementDataSource osds = new OnlineSupplementDataSource(
									getApplicationContext());
							osds.open();
							osds.insertOnlineSupplementCategory(lst);
							osds.close();
						}

						else if (tbl.equalsIgnoreCase("tblSupplement_No_Need")) {
							// Each SupplementModel element yields a model from SupplementName and
							// fkSupplementCategoryId; the list is stored with
							// insertOnlineSupplementNames.
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(ManageFoodService
									+ "/GetSupplementItems");
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
									1);
							nameValuePairs.add(new BasicNameValuePair("Token",
									user.getAccessToken()));

							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, HTTP.UTF_8));
							HttpResponse r = httpclient.execute(httppost);

							httppost.getEntity().consumeContent();

							HttpEntity r_entity = r.getEntity();
							String xmlString = EntityUtils.toString(r_entity);
							Logger.d(TAG, xmlString);

							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();

							xpp.setInput(new StringReader(xmlString));
							int eventType = xpp.getEventType();
							String text = "";
							OnlineSupplementModel supplemenyModel = null;
							List<OnlineSupplementModel> lst = new ArrayList<OnlineSupplementModel>();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								String tagname = xpp.getName();
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if (tagname
											.equalsIgnoreCase("SupplementModel")) {
										supplemenyModel = new OnlineSupplementModel();
									}
									break;
								case XmlPullParser.END_TAG:
									if (xpp.getName().equalsIgnoreCase(
											"SupplementName")) {
										supplemenyModel
												.setSupplementName(text);
									}
									if (xpp.getName().equalsIgnoreCase(
											"fkSupplementCategoryId")) {
										supplemenyModel
												.setfkOnlineSupplementCategoryId(Integer
														.parseInt(text));
									}

									if (xpp.getName().equalsIgnoreCase(
											"SupplementModel")) {
										lst.add(supplemenyModel);
									}
									break;
								case XmlPullParser.TEXT:
									text = xpp.getText();
									break;
								}
								eventType = xpp.next();
							}

							OnlineSupplementDataSource osds = new OnlineSupplementDataSource(
									getApplicationContext());
							osds.open();
							osds.insertOnlineSupplementNames(lst);
							osds.close();
						}

					}
				}
			} catch (UnsupportedEncodingException e) {
				Logger.e(TAG + " performLocalDataUpdates", e);
			} catch (ClientProtocolException e) {
				Logger.e(TAG + " performLocalDataUpdates", e);
			} catch (IOException e) {
				Logger.e(TAG + " performLocalDataUpdates", e);
			} catch (XmlPullParserException e) {
				Logger.e(TAG + " performLocalDataUpdates", e);
			}
		}
		htds.close();
	}

	/**
	 * Pushes every unsynced local row to the server while a dialog shows which kind is being sent.
	 * checkDataForSync lists the tables that have pending rows. For each of TblPrescription,
	 * TblGym, TblSleepWakup, TblFood and TblSupplement, compared case-sensitively, the pending
	 * rows are read, sent one by one through syncData and marked Sync when the reply carries that
	 * table's own success code. Any exception ends the whole pass; the result is null on every
	 * path.
	 */
	class getSyncDataTask extends AsyncTask<Integer, Integer, String[]> {
		Context _ctx;

		public getSyncDataTask(Context ctx) {
			_ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			// Shows the dialog in the caller's context and stores it in the shared prg field that
			// onProgressUpdate and onPostExecute use.
			prg = ProgressDialog.show(_ctx, "Checking content for sync", "Please wait while checking content for sync");
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			HashTableDataSource hds = new HashTableDataSource(_ctx);
			try {
				hds.open();
				String[] data = hds.checkDataForSync(_ctx);

				// status holds the reply to the most recent syncData call.
				String[] status = new String[2];
				for (String table : data) {
					// Blank entries in the table list are skipped.
					if (!TextUtils.isEmpty(table)) {

						Logger.d(TAG
								+ " getSyncDataTask", table);

						if (table.equals("TblPrescription")) {
							LinkedList<SyncModel> lst = hds
									.getPrescriptionDataForSync(_ctx);
							// Progress is published once per table and only when it has pending
							// rows, so the dialog is retitled before that table's requests start.
							// Example: three pending food rows give one publishProgress(Food)
							// followed by three syncData calls.
							if (lst.size() > 0) {
								publishProgress(SyncType.Prescription.getValue());
							}
							PrescriptionDataSource pds = new PrescriptionDataSource(
									_ctx);
							pds.open();
							for (SyncModel model : lst) {
								status[0] = String.valueOf(SyncStatus.SyncError.getValue());
								status = syncData(SyncType.Prescription,
										model.Data, model.CreatedDate);
								// Only the prescription-specific success code counts; any other
								// reply, such as NotSync or InvalidDeviceId, leaves the row
								// unsynced.
								if (Integer.parseInt(status[0]) == SyncStatus.PrescriptionDiarySynced
										.getValue()) {
									pds.updatePrescriptionDiarySyncStatus(
											model.pkId, SyncStatus.Sync.getValue());
								}
							}
							pds.close();
						}

						if (table.equals("TblGym")) {
							LinkedList<SyncModel> lst = hds
									.getGymDataForSync(_ctx);
							if (lst.size() > 0) {
								publishProgress(SyncType.Gym.getValue());
							}
							GymDataSource gds = new GymDataSource(_ctx);
							gds.open();
							for (SyncModel model : lst) {
								status[0] = String.valueOf(SyncStatus.SyncError.getValue());
								status = syncData(SyncType.Gym, model.Data,
										model.CreatedDate);
								if (Integer.parseInt(status[0]) == SyncStatus.GymDiarySynced
										.getValue()) {
									gds.updateGymDiarySyncStatus(model.pkId,
											SyncStatus.Sync.getValue());
								}
							}
							gds.close();
						}

						if (table.equals("TblSleepWakup")) {
							LinkedList<SyncModel> lst = hds
									.getSleepWakupDataForSync(_ctx);
							if (lst.size() > 0)
								publishProgress(SyncType.SleepDiary.getValue());
							SleepWakupDataSource swds = new SleepWakupDataSource(
									_ctx);
							swds.open();
							for (SyncModel model : lst) {
								status[0] = String.valueOf(SyncStatus.SyncError.getValue());
								status = syncData(SyncType.SleepDiary,
										model.Data, model.CreatedDate);
								if (Integer.parseInt(status[0]) == SyncStatus.SleepDiarySynced
										.getValue()) {
									swds.updateSleepWakupDiarySyncStatus(model.pkId,
											SyncStatus.Sync.getValue());
								}
							}
							swds.close();
						}

						if (table.equals("TblFood")) {
							LinkedList<SyncModel> lst = hds
									.getFoodDataForSync(_ctx);
							if (lst.size() > 0)
								publishProgress(SyncType.Food.getValue());
							FoodDataSource fds = new FoodDataSource(_ctx);
							fds.open();
							for (SyncModel model : lst) {
								status[0] = String.valueOf(SyncStatus.SyncError.getValue());
								status = syncData(SyncType.Food, model.Data,
										model.CreatedDate);
								if (Integer.parseInt(status[0]) == SyncStatus.FoodDiarySynced
										.getValue()) {
									fds.updateFoodDiarySyncStatus(model.pkId,
											SyncStatus.Sync.getValue());
								}
							}
							fds.close();
						}

						if (table.equals("TblSupplement")) {
							LinkedList<SyncModel> lst = hds
									.getSupplementDataForSync(_ctx);
							if (lst.size() > 0)
								publishProgress(SyncType.Supplement.getValue());
							SupplementDataSource sds = new SupplementDataSource(
									_ctx);
							sds.open();
							for (SyncModel model : lst) {
								status[0] = String.valueOf(SyncStatus.SyncError.getValue());
								status = syncData(SyncType.Supplement,
										model.Data, model.CreatedDate);
								if (Integer
										.parseInt(status[0]) == SyncStatus.SupplementDiarySynced
										.getValue()) {
									sds.updateSupplementDiarySyncStatus(model.pkId,
											SyncStatus.Sync.getValue());
								}
							}
							sds.close();
						}

					}
				}
			} catch (Exception ex) {
				return null;
			} finally {
				if (hds.isOpen)
					hds.close();
			}
			return null;
		}

		/**
		 * Runs on the main thread and retitles the shared dialog to match the SyncType value
		 * published by doInBackground; a value that matches none of the five leaves the dialog as
		 * it is.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == SyncType.Prescription.getValue()) {
				prg.setTitle("Syncing Prescription Reminder");
				prg.setMessage("please wait while syncing prescription reminder");
			}

			if (values[0] == SyncType.Gym.getValue()) {
				prg.setTitle("Syncing Gym Reminder");
				prg.setMessage("please wait while syncing gym reminder");
			}

			if (values[0] == SyncType.SleepDiary.getValue()) {
				prg.setTitle("Syncing Sleep Wakeup time");
				prg.setMessage("please wait while syncing sleep wakeup time");
			}

			if (values[0] == SyncType.Food.getValue()) {
				prg.setTitle("Syncing Food Reminder");
				prg.setMessage("please wait while syncing food reminder");
			}

			if (values[0] == SyncType.Supplement.getValue()) {
				prg.setTitle("Syncing Supplement Reminder");
				prg.setMessage("please wait while syncing supplement reminder");
			}

		}

		@Override
		protected void onPostExecute(String[] result) {
			// Dismisses the dialog whether or not the pass succeeded.
			prg.dismiss();
		}
	}

	/**
	 * Sends one diary payload to the sync service and returns {status, message} from the XML
	 * reply. The method name comes from sType, so Food posts to SyncService plus
	 * "UpdateFoodDiary"; a type outside the five leaves the name empty. The form carries the token
	 * as deviceid, the user id, the payload and its CreatedDate. status[0] starts as NotSync, so
	 * no network, a failed request or a reply without ResultStatus returns NotSync, and status[1]
	 * stays null unless ResultMessage is present. The request blocks the calling thread.
	 */
	public String[] syncData(SyncType sType, String data,
			String date) {

		String[] status = new String[2];
		status[0] = String.valueOf(SyncStatus.NotSync.getValue());
		// Without a connection no request is made.
		if (Utils.checkNetworkConnection(getApplicationContext())) {
			try {
				// The request needs the user's token and id, so the user is read from the database
				// when none is cached.
				if (user == null) {
					// Get user from DB
					getUser_2();
				}

				String methodName = "";
				if (sType == SyncType.Food) {
					methodName = "UpdateFoodDiary";
				} else if (sType == SyncType.Gym) {
					methodName = "UpdateGymDiary";
				} else if (sType == SyncType.Prescription) {
					methodName = "UpdatePrescription";
				} else if (sType == SyncType.Supplement) {
					methodName = "UpdateSupplementDiary";
				} else if (sType == SyncType.SleepDiary) {
					methodName = "UpdateSleepDiary";
				}

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(SyncService + methodName);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4);
				nameValuePairs.add(new BasicNameValuePair("deviceid", user
						.getAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("UserId", String
						.valueOf(user.getpkUserId())));
				nameValuePairs.add(new BasicNameValuePair("Data", data));
				nameValuePairs.add(new BasicNameValuePair("CreatedDate", date));

				// Assign the NameValuePair list to the HttpPost item
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				HttpResponse r = httpclient.execute(httppost);

				httppost.getEntity().consumeContent();

				HttpEntity r_entity = r.getEntity();
				String xmlString = EntityUtils.toString(r_entity);
				Logger.d(TAG, xmlString);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(xmlString));
				int eventType = xpp.getEventType();
				String text = "";
				// Only closing tags matter: </ResultStatus> copies the last text into status[0]
				// and </ResultMessage> into status[1], and a later element with the same name
				// overwrites an earlier one.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equalsIgnoreCase("ResultStatus")) {
							status[0] = text;
						}
						if (xpp.getName().equalsIgnoreCase("ResultMessage")) {
							status[1] = text;
						}
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					}
					eventType = xpp.next();
				}
			} catch (UnsupportedEncodingException e) {
				Logger.e(
						TAG + " Sync",
						e);
			} catch (ClientProtocolException e) {
				Logger.e(
						TAG + " Sync",
						e);
			} catch (IOException e) {
				Logger.e(
						TAG + " Sync",
						e);
			} catch (XmlPullParserException e) {
				Logger.e(
						TAG + " Sync",
						e);
			}
		}

		// Runs for every outcome, including the offline NotSync case. When the server reports
		// InvalidDeviceId, an implicit broadcast with OnInvalidDeviceReceiver.ACTION_FILTER is
		// sent before the status is returned.
		if (Integer.parseInt(status[0]) == SyncStatus.InvalidDeviceId.getValue()) {
			Intent intent = new Intent();
			intent.setAction(OnInvalidDeviceReceiver.ACTION_FILTER);
			sendBroadcast(intent);
		}

		return status;
	}

	public void checkDataForSync(Context ctx) {
		// Starts a fresh getSyncDataTask; ctx must be able to host its progress dialog.
		new getSyncDataTask(ctx).execute(0);
	}

	public void updateActivity() {
		// Starts a fresh sendActivitydateTask, which reports activity to the server in the
		// background.
		new sendActivitydateTask().execute(0);
	}

	/**
	 * Asks the server whether userName may use this device, sending the ANDROID_ID. Returns the
	 * integer ResultStatus from the reply, or 0 when the request fails or no ResultStatus is
	 * present. When the status equals InvalidDeviceId, the invalid-device broadcast is sent as in
	 * syncData. Runs synchronously on the calling thread.
	 */
	public int checkDevice(String userName) {
		int status = 0;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(NutritionService
					+ "ValidateUserDevice");
			// Add two entries to the NameValuePair list.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("UserName", userName));
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceId));

			// Assign the NameValuePair list to the HttpPost item
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse r = httpclient.execute(httppost);

			httppost.getEntity().consumeContent();

			HttpEntity r_entity = r.getEntity();
			String xmlString = EntityUtils.toString(r_entity);
			Logger.d(TAG, xmlString);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			String text = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("ResultClass")) {

					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equalsIgnoreCase("ResultStatus")) {
						// A non-numeric ResultStatus throws, the catch below logs it, and status
						// keeps its previous value.
						status = Integer.parseInt(text);
					}
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
				}
				eventType = xpp.next();
			}

			if (status == SyncStatus.InvalidDeviceId.getValue()) {
				Intent intent = new Intent();
				intent.setAction(OnInvalidDeviceReceiver.ACTION_FILTER);
				sendBroadcast(intent);
			}

			return status;
		} catch (Exception ex) {
			Logger.e(TAG, ex);
		}
		return status;
	}

	/**
	 * Registers user with the server and, on success, sets up the local account. The meal count is
	 * forced to 6 before the form is built. The reply's token, UserId, ResultStatus and
	 * ResultMessage are copied into user and result. Only a status of 1 leads to local setup; any
	 * other status returns the server's status and message unchanged, and an exception returns
	 * ServiceDelay with the exception's message.
	 */
	public String[] insertUser(NutritionUser user) {
		String[] result = new String[2];
		try {
			int status = 0;
			user.setMeals(6);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(NutritionService + "Register");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(17);
			nameValuePairs.add(new BasicNameValuePair("FName", user.getName()));
			// Last name, address, modified weight and goal weight are sent as fixed empty or zero
			// values.
			nameValuePairs.add(new BasicNameValuePair("LName", ""));
			nameValuePairs.add(new BasicNameValuePair("UserName", user
					.getUserName()));
			nameValuePairs.add(new BasicNameValuePair("Password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("Address", ""));
			nameValuePairs.add(new BasicNameValuePair("PhoneNumber", user
					.getCellPhone()));
			nameValuePairs.add(new BasicNameValuePair("PersonalEmail", user
					.getPersonalEmail()));
			nameValuePairs.add(new BasicNameValuePair("WorkEmail", user
					.getWorkEmail()));
			nameValuePairs.add(new BasicNameValuePair("Height", user
					.getHeight()));
			nameValuePairs.add(new BasicNameValuePair("Weight", String
					.valueOf(user.getWeight())));
			nameValuePairs.add(new BasicNameValuePair("ModifiedWeight", "0"));
			nameValuePairs.add(new BasicNameValuePair("GoalWeight", "0"));
			nameValuePairs.add(new BasicNameValuePair("Gender", String
					.valueOf(user.getGender())));
			nameValuePairs.add(new BasicNameValuePair("Meals", String
					.valueOf(user.getMeals())));
			nameValuePairs
					.add(new BasicNameValuePair("AuthId", user.getAuthId()));
			nameValuePairs.add(new BasicNameValuePair("AuthName", user
					.getAuthName()));
			nameValuePairs.add(new BasicNameValuePair("AuthType", user
					.getUserType().getValueString()));
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceId));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse r = httpclient.execute(httppost);

			httppost.getEntity().consumeContent();

			HttpEntity r_entity = r.getEntity();
			// The response carries the access token, so it is not logged
			String xmlString = EntityUtils.toString(r_entity);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			String text = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("ResultClass")) {

					}
					break;
				case XmlPullParser.END_TAG:
					// The token and UserId from the reply are written into user, so the local row
					// saved below carries them.
					if (xpp.getName().equalsIgnoreCase("token")) {
						user.setAccessToken(text);
					}
					if (xpp.getName().equalsIgnoreCase("ResultStatus")) {
						status = Integer.parseInt(text);
						result[0] = text;
					}
					if (xpp.getName().equalsIgnoreCase("ResultMessage")) {
						result[1] = text;
					}
					if (xpp.getName().equalsIgnoreCase("UserId")) {
						user.setpkUserId(Integer.parseInt(text));

					}
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
				}
				eventType = xpp.next();
			}
			// Local setup order: save the user row, publish the user in the static field, insert
			// default sleep and wake-up rows, send them to UpdateSleepDiary, then build today's
			// meals, refresh the online reference tables and reset alarms.
			if (status == 1) {
				UserDataSource uds = new UserDataSource(getApplicationContext());
				uds.open();
				// Creation and date fields are all stamped with today's date as an int.
				uds
						.insertUser(user.getpkUserId(), user.getName(), user
								.getGender(), user.getUserName(), user
								.getPassword(), user.getAddress(), user.getDOB(),
								user.getCellPhone(), user.getPersonalEmail(),
								user.getWorkEmail(), user.getHeight(), user
										.getWeight(), user.getUserType()
										.getValue(), user.getSleepTime(), user
										.getWakeupTime(), 0.0F, Utils
										.getCurrentDateInt(), user
										.getAccessToken(), user.getMeals(), Utils
										.getCurrentDateInt(), Utils
										.getCurrentDateInt());
				uds.close();

				// The parameter named user shadows the static field, so the assignment is
				// qualified with the class name. It has to happen before getMeals below, because
				// insertNewMeals reads and writes the static user.
				NutritionRxReminderApplication.user = user;

				Calendar calendar = Utils.getCurrentDate();
				calendar.setTimeInMillis(user.getWakeupTimeInt());
				calendar.add(Calendar.HOUR, 1);

				SleepWakupDataSource swds = new SleepWakupDataSource(
						getApplicationContext());
				swds.open();
				// insertDefaultData returns the payload that is posted to UpdateSleepDiary next.
				String swData = swds.insertDefaultData(user.getpkUserId(), user
						.getWakeupTime(), user.getSleepTime(),
						SyncStatus.NotSync.getValue());
				swds.close();
				// update sync data
				HttpClient httpclient1 = new DefaultHttpClient();
				HttpPost httppost1 = new HttpPost(SyncService
						+ "UpdateSleepDiary");

				List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(
						4);
				nameValuePairs1.add(new BasicNameValuePair("UserId", String
						.valueOf(user.getpkUserId())));
				nameValuePairs1.add(new BasicNameValuePair("Data", swData));
				nameValuePairs1.add(new BasicNameValuePair("deviceid", user
						.getAccessToken()));

				// Assign the NameValuePair list to the HttpPost item
				httppost1.setEntity(new UrlEncodedFormEntity(nameValuePairs1,
						HTTP.UTF_8));

				HttpResponse r1 = httpclient1.execute(httppost1);

				httppost1.getEntity().consumeContent();

				HttpEntity r_entity1 = r1.getEntity();
				xmlString = EntityUtils.toString(r_entity1);
				Logger.d(TAG, xmlString);

				NutritionRxReminderApplication.Instance
						.getMeals(Utils.getCurrentDateInt());

				// performLocalDataUpdates uses the static user's token, which was set above.
				NutritionRxReminderApplication.Instance.performLocalDataUpdates();
				NutritionRxReminderApplication.Instance
						.updateNotifications(Utils.getCurrentDateInt());
				return result;
			}
		} catch (Exception ex) {
			Logger.e(TAG, ex);
			// ServiceDelay marks a failed exchange; the message is the exception's own text, which
			// may be null.
			result[0] = SyncStatus.ServiceDelay.getValueString();
			result[1] = ex.getMessage();
		}
		return result;
	}

	/**
	 * Loads the nutrition task for the given id and shows its notification
	 */
	class getNutritionTask extends AsyncTask<Integer, Integer, NutritionTask> {
		/**
		 * Context used for the database and for posting the notification.
		 */
		Context _ctx;

		public getNutritionTask(Context ctx) {
			_ctx = ctx;
		}

		@Override
		protected NutritionTask doInBackground(Integer... params) {
			NotificationDataSource nds = new NotificationDataSource(_ctx);
			try {
				nds.open();
				// Reads the nutrition task with id params[0], and tickReceiver always passes 0.
				// Any exception closes the source and yields null, which onPostExecute passes
				// over.
				NutritionTask nutritionTask = nds.getNutritionTask(params[0]);
				nds.close();
				return nutritionTask;
			} catch (Exception e) {
				if (nds.isOpen)
					nds.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(NutritionTask task) {
			// For a found task the notification is posted and its id is stored as the last
			// notification id.
			if (task != null) {
				NotificationHelper notification = new NotificationHelper();
				notification.sendBasicNotification(_ctx, task);
				Instance.setLastNotificationId(task.getId());
				task.getIsLastMeal();
			}
		}
	}

	/**
	 * Insert data for next day to the database
	 */
	class insertNextDayDataTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs the same inserts as the midnight setup, but for Utils.getNextDateInt():
			// supplements, meals, prescriptions, then an alarm reset for that date. insertNewMeals
			// still picks sleep times by today's weekday. The task returns 1 in every case.
			try {
				insertNewSupplements(Utils.getNextDateInt());
				insertNewMeals(Utils.getNextDateInt());
				insertNewPrescription(Utils.getNextDateInt());
				updateNotifications(Utils.getNextDateInt());

			} catch (Exception e) {
				Logger.e(TAG
						+ " insertNextDayDataTask", e);
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}

	/**
	 * Reports the user's activity to UpdateActivityDate with the token and user id; the reply is
	 * only logged. The outer catch swallows every other exception, including a missing user, and
	 * the task always returns 1.
	 */
	public class sendActivitydateTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (user == null) {
					// Get user from DB
					getUser_2();
				}

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(NutritionService
						+ "/UpdateActivityDate");

				// Add two entries to the NameValuePair list.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("deviceid", user
						.getAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("UserId", String
						.valueOf(user.getpkUserId())));

				try {
					// Assign the NameValuePair list to the HttpPost item
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));

					HttpResponse r = httpclient.execute(httppost);

					httppost.getEntity().consumeContent();

					HttpEntity r_entity = r.getEntity();
					String xmlString = EntityUtils.toString(r_entity);
					Logger.d(TAG, xmlString);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {

			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}

	/**
	 * Insert data for the current day to the database
	 */
	class insertDayDataTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Sets up the current day at midnight: copies supplements, meals and prescriptions
			// forward, resets today's alarms, then refreshes the online reference tables. The
			// inner methods catch most of their own errors, anything else is logged, and the
			// result is always 1.
			try {
				insertNewSupplements(Utils.getCurrentDateInt());
				insertNewMeals(Utils.getCurrentDateInt());
				insertNewPrescription(Utils.getCurrentDateInt());
				updateNotifications(Utils.getCurrentDateInt());
				performLocalDataUpdates();
			} catch (Exception e) {
				Logger.e(TAG
						+ " insertNextDayDataTask", e);
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}

}
