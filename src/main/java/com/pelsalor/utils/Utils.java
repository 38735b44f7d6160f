/*
 * Static helpers shared across the app: converting dates and times between several
 * SimpleDateFormat patterns, yyyyMMdd integers and whole-day counts since the epoch; building a
 * FoodDiary whose meal and snack entries are spaced evenly between a wake-up time and a sleep
 * time; converting between dp and pixels; composing water-intake advice from the stored user;
 * showing sync results as Crouton messages; and converting text to and from Base64. All the
 * formatters are static fields, so every caller uses the same instances. The meal builders share
 * the static mealCalendar cursor. Each builder resets it to the wake-up time, and each entry it
 * makes, including those made in getSnacks, moves it forward by one interval, so the entries must
 * be built in order.
 */
package com.pelsalor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.pelsalor.models.Day;
import com.pelsalor.models.FoodDiary;
import com.pelsalor.models.FoodType;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.beldanex.MyNR.ActivityStart;
import com.beldanex.MyNR.NutritionRxReminderApplication;
import com.beldanex.MyNR.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class Utils {

	/**
	 * Prefix for the tags passed to Logger.e in the time parsers below.
	 */
	static String TAG = Utils.class.getSimpleName();
	public static String ACTION_UPDATE_NOTIFICATION_TIME = "com.nutritionreminder.UpdateNotifications";

	/**
	 * Used by asUTCDate and dateFromInt, so that day counts do not depend on the device's time
	 * zone.
	 */
	public static TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static SimpleDateFormat iOSDateFormat = new SimpleDateFormat(
			"yyyy-dd-MM hh:mm:ss");

	// date formatters
	public static SimpleDateFormat dateFormatSyncService = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MMM dd, yyyy");
	/**
	 * The key format for integer dates: the year, month and day digits read as one number, so a
	 * later day always gives a larger int.
	 */
	public static SimpleDateFormat db_dateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	public static SimpleDateFormat timer_dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd, hh:mm a");

	public static SimpleDateFormat timer_duedateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static SimpleDateFormat dateFormat_server = new SimpleDateFormat(
			"MM/dd/yyyy");

	public static SimpleDateFormat timer_dateFormat_test = new SimpleDateFormat(
			"yyyy-MM-dd, hh:mm:ss a");

	/**
	 * Four-digit 24-hour time with no separator; "1830" means half past six in the evening.
	 */
	public static SimpleDateFormat timeFormat_common = new SimpleDateFormat(
			"HHmm");

	/**
	 * 12-hour time with a zero-padded hour and an am/pm marker, whose text follows the default
	 * locale.
	 */
	public static SimpleDateFormat timeFormat_commonAMPM = new SimpleDateFormat(
			"hh:mm a");

	public static SimpleDateFormat timeFormat_withoutAMPM = new SimpleDateFormat(
			"h:mm");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	public static SimpleDateFormat timeFormat_notification = new SimpleDateFormat(
			"hh:mm");
	/**
	 * Short weekday name in the default locale; in English it yields the same names as getDays,
	 * which matchDayByDate and matchToday rely on.
	 */
	public static SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");

	// private
	private static Calendar currentDate;

	/**
	 * Cursor shared by the meal builders and getSnacks; it holds the time of the next entry to be
	 * made.
	 */
	static Calendar mealCalendar;

	/**
	 * Seven Day entries in order from Sunday to Saturday, each with an empty timer string, ready
	 * for a per-day time to be filled in.
	 */
	public static List<Day> getDays() {

		List<Day> days = new LinkedList<Day>();
		Day day = new Day();
		day.setName("Sun");
		day.setTimer("");
		days.add(day);

		day = new Day();
		day.setName("Mon");
		day.setTimer("");
		days.add(day);

		day = new Day();
		day.setName("Tue");
		day.setTimer("");
		days.add(day);

		day = new Day();
		day.setName("Wed");
		day.setTimer("");
		days.add(day);

		day = new Day();
		day.setName("Thu");
		day.setTimer("");
		days.add(day);

		day = new Day();
		day.setName("Fri");
		day.setTimer("");
		days.add(day);

		day = new Day();
		day.setName("Sat");
		day.setTimer("");
		days.add(day);

		return days;

	}

	/**
	 * date must be a yyyyMMdd integer. It is parsed, formatted back as a short weekday name and
	 * compared with day, ignoring case. A date that cannot be parsed gives false.
	 */
	public static boolean matchDayByDate(String day, int date) {

		boolean flag = false;
		Date d;
		try {
			d = db_dateFormat.parse(String.valueOf(date));

			String dayOfTheWeek = sdfDay.format(d);
			if (dayOfTheWeek.equalsIgnoreCase(day))
				flag = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return flag;

	}

	/**
	 * Same comparison as matchDayByDate, made against the device's current day.
	 */
	public static boolean matchToday(String day) {

		boolean flag = false;
		Date d;
		d = new Date();

		String dayOfTheWeek = sdfDay.format(d);
		if (dayOfTheWeek.equalsIgnoreCase(day))
			flag = true;
		return flag;

	}

	/**
	 * Formats the calendar's day as yyyyMMdd digits and parses them as a long, so the time of day
	 * is dropped.
	 */
	public static long formatDateAsLong(Calendar date) {

		return Long.parseLong(db_dateFormat.format(date.getTime()));

	}

	/**
	 * Inverse of formatDateAsLong. A value that does not parse as yyyyMMdd gives null, whether
	 * java.text.ParseException or the runtime android.net.ParseException is thrown, so callers
	 * must check for null.
	 */
	public static Calendar getCalendarFromFormattedLong(long date) {

		Calendar cal = null;
		try {
			cal = Calendar.getInstance();

			cal.setTime(db_dateFormat.parse(String.valueOf(date)));
		} catch (android.net.ParseException e) {
			cal = null;

		} catch (ParseException e) {
			e.printStackTrace();
			cal = null;
		}

		return cal;

	}

	/**
	 * Copies only the year, month and day into a cleared UTC calendar, so the result is midnight
	 * UTC of that calendar day whatever the zone and the time of day of the input.
	 */
	private static Calendar asUTCDate(Calendar date) {
		GregorianCalendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));

		return utc;
	}

	private static int asGMTDateInt(Calendar date) {
		Calendar utc = asUTCDate(date);
		// Milliseconds per day. Because asUTCDate returns an exact midnight, the division has no
		// remainder: the day after the epoch gives 86400000 / 86400000 = 1.
		return (int) (utc.getTimeInMillis() / 86400000L);
	}

	/**
	 * Returns a new Calendar set to now and also stores it in currentDate.
	 */
	public static Calendar getCurrentDate() {
		currentDate = Calendar.getInstance();

		return currentDate;
	}

	/**
	 * Today as a yyyyMMdd integer in the device's zone.
	 */
	public static int getCurrentDateInt() {
		return Integer
				.parseInt(db_dateFormat.format(getCurrentDate().getTime()));
	}

	public static String getCurrentDateForSyncService() {
		return dateFormatSyncService.format(getCurrentDate().getTime());
	}

	/**
	 * Calendar.add carries over month and year ends, so the last day of a month gives the first
	 * day of the next.
	 */
	public static int getNextDateInt() {
		Calendar c = getCurrentDate();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return Integer.parseInt(db_dateFormat.format(c.getTime()));
	}

	// number of whole days since the epoch for the given calendar date in UTC
	public static int getDateInt(Calendar date) {
		// Inverse of dateFromInt: getDateInt(dateFromInt(n)) gives n back.
		return (int) (asUTCDate(date).getTimeInMillis() / 86400000L);
	}

	/**
	 * Current local time as four-digit 24-hour text.
	 */
	public static String getCurrentTimeString() {
		return timeFormat_common.format(getCurrentDate().getTime());
	}

	/**
	 * Turns four-digit 24-hour text into 12-hour text, so "1830" gives "06:30 PM". If the text
	 * does not parse, date keeps its starting value, and the current time is formatted instead.
	 */
	public static String getTimeString(String time) {

		Date date = getCurrentDate().getTime();
		try {
			date = Utils.timeFormat_common.parse(time);
		} catch (ParseException e) {
			Logger.e(TAG + " getTimeString", e);
		}

		Calendar c = Calendar.getInstance();
		c.setTime(date);

		return Utils.timeFormat_commonAMPM.format(date);
	}

	/**
	 * Same parsing as getTimeString, but the output is a zero-padded 12-hour time with no marker,
	 * so "1830" gives "06:30".
	 */
	public static String getTimeStringWithoutAMPM(String time) {

		Date date = getCurrentDate().getTime();
		try {
			date = Utils.timeFormat_common.parse(time);
		} catch (ParseException e) {
			Logger.e(TAG + " getTimeString", e);
		}

		Calendar c = Calendar.getInstance();
		c.setTime(date);

		return Utils.timeFormat_notification.format(date);
	}

	/**
	 * Parses four-digit 24-hour text to a time on the epoch's first day in the default zone and
	 * returns its milliseconds. In a UTC zone "0130" gives 5400000. The result depends on the zone
	 * offset, and getTimeFromMillis turns it back into the same text. If the text does not parse,
	 * the current time is used.
	 */
	public static int getTimeInMillis(String time) {

		Date date = getCurrentDate().getTime();
		try {
			date = Utils.timeFormat_common.parse(time);
		} catch (ParseException e) {
			Logger.e(TAG + " getTimeInMillis", e);
		}

		Calendar c = Calendar.getInstance();
		c.setTime(date);

		return (int) c.getTimeInMillis();
	}

	/**
	 * Tries four-digit 24-hour text first, then "hh:mm a" text such as "06:30 PM". If both fail,
	 * the calendar holds the current time.
	 */
	public static Calendar getTimeInCalendar(String time) {

		Date date = getCurrentDate().getTime();
		try {
			date = Utils.timeFormat_common.parse(time);
		} catch (ParseException e) {
			Logger.e(TAG + " getTimeInMillis", e);

			try {
				date = Utils.timeFormat_commonAMPM.parse(time);
			} catch (ParseException e1) {
				Logger.e(TAG + " getTimeInMillis1", e1);
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal;
	}

	/**
	 * Inverse of getTimeInMillis: the value is read as epoch milliseconds and formatted as
	 * four-digit local 24-hour time, so 5400000 gives "0130" in a UTC zone. It moves the shared
	 * currentDate object to that instant.
	 */
	public static String getTimeFromMillis(int millis) {
		Calendar c = getCurrentDate();
		c.setTimeInMillis(millis);

		String strTime = Utils.timeFormat_common.format(c.getTime());

		return strTime;
	}

	/**
	 * Hour without padding and no am/pm marker, so 13:05 gives "1:05".
	 */
	public static String getTimeWithoutAMPM(int milliseconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		return Utils.timeFormat_withoutAMPM.format(calendar.getTime());
	}

	public static String getTimeWithAMPM(int time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		String timenew = Utils.timeFormat_commonAMPM.format(calendar.getTime());
		return timenew;
	}

	/**
	 * Inverse of getDateInt: a count of whole days since the epoch becomes a calendar at midnight
	 * UTC of that day, so 1 gives 86400000 ms.
	 */
	public static Calendar dateFromInt(int dateInt) {
		GregorianCalendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.setTime(new Date(86400000L * dateInt));
		return utc;
	}

	/**
	 * Turns a service date in yyyy-MM-dd form into a yyyyMMdd integer. Text that does not parse is
	 * logged, and 0 is returned.
	 */
	public static int dateFromService(String dateString) {
		int date = 0;
		try {

			date = Integer
					.parseInt(db_dateFormat.format(dateFormatSyncService.parse(
							dateString).getTime()));

		} catch (ParseException e) {
			Logger.e(TAG + " dateFromService", e);
		}
		return date;
	}

	public static boolean checkNetworkConnection(final Context ctx) {
		final ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// True only when there is an active network and it reports itself both connected and
		// available.
		return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork
				.isAvailable());
	}

	public static String getCurrentTimeIn12HourFormat() {
		return Utils.timeFormat.format(Utils.getCurrentDate().getTime());
	}

	/**
	 * time is read as epoch milliseconds and formatted as local "hh:mm a".
	 */
	public static String changeCurrentTimeIn12HourFormat(int time) {
		return Utils.timeFormat.format(new Date(time));
	}

	/**
	 * Turns a 24-hour hour into a 12-hour one: 0 becomes 12, 13 to 23 lose 12, and 1 to 12 are
	 * unchanged. No marker is added, so 13 and 5 give "1:05 " with the trailing space from the
	 * empty timeSet.
	 */
	public static String get12HourFormatTime(int hours, int mins) {
		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
		} else if (hours == 0) {
			hours += 12;
		}

		String minutes = "";
		if (mins < 10) {

			minutes = "0" + mins;

		} else {

			minutes = String.valueOf(mins);
		}

		// Append in a StringBuilder
		String aTime = new StringBuilder().append(hours).append(':')
				.append(minutes).append(" ").append(timeSet).toString();
		return aTime;
	}
	
	/**
	 * Same hour mapping as get12HourFormatTime, with a marker added: 0 and 7 give "12:07 AM", 12
	 * and 30 give "12:30 PM", and 18 and 45 give "6:45 PM". The hour is never zero-padded; minutes
	 * below 10 are.
	 */
	public static String get12HourTime(int hours, int mins) {
		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12) {
			timeSet = "PM";
		} else {
			timeSet = "AM";
		}

		String minutes = "";
		if (mins < 10) {
			minutes = "0" + mins;
		} else {
			minutes = String.valueOf(mins);
		}

		// Append in a StringBuilder
		String aTime = new StringBuilder().append(hours).append(':')
				.append(minutes).append(" ").append(timeSet).toString();
		return aTime;
	}

	/**
	 * Builds Breakfast, Lunch and Dinner entries, each followed by snacks, using a fixed layout
	 * for each count from 6 to 12 meals. wakeup and sleep are millisecond values such as
	 * getTimeInMillis returns. With wakeup at 7:00, sleep at 21:00 and 8 meals, the interval is 14
	 * h / 7 = 2 h, and the entries fall at 7, 9, 11, 13, 15, 17, 19 and 21.
	 */
	public static FoodDiary getMealsByNumber_old(int noOfMeals, int wakeup,
			int sleep) {
		FoodDiary fd = null;

		fd = new FoodDiary();
		fd.ListFoodDiary = new ArrayList<FoodType>();
		fd.UserId = 1;

		int timeDifference = sleep - wakeup;

		// A noOfMeals of 1 throws ArithmeticException from this integer division, which comes
		// before the try, so callers must pass at least 2.
		int timeGap = timeDifference / (noOfMeals - 1);
		// Resets the shared cursor to the wake-up time; everything below moves it forward from
		// here.
		mealCalendar = Calendar.getInstance();
		mealCalendar.setTimeInMillis(wakeup);
		SimpleDateFormat dt1 = new SimpleDateFormat("hh:mm:ss");
		try {
			double millisDiff = timeDifference;
			double durationInHours = millisDiff / (1000 * 60 * 60);

			// Gap between neighbouring entries: n entries span n - 1 gaps, so the last one lands
			// on sleep, apart from the milliseconds lost when each step is cast to int.
			double mealInterval = (double) timeDifference
					/ (double) (noOfMeals - 1);
			switch (noOfMeals) {
			case 9:
				// Keys are the pkIds of the main meals and values the pkIds of the snacks after
				// each one. LinkedHashMap keeps insertion order, so breakfast, lunch and dinner
				// are handled in the order the cursor needs.
				LinkedHashMap<Integer, List<Integer>> dic9 = new LinkedHashMap<Integer, List<Integer>>();
				dic9.put(1, Arrays.asList(2, 3));
				dic9.put(4, Arrays.asList(5, 6));
				dic9.put(7, Arrays.asList(8, 9));

				for (int ele : dic9.keySet()) {

					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						// The last argument is the first snack number, so names run on across the
						// blocks: two snacks after each meal give Snack 1–2, 3–4 and 5–6.
						fd.ListFoodDiary.addAll(getSnacks(dic9.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 4) {
						// The breakfast snacks have already moved the cursor, so one more interval
						// puts lunch right after the last of them.
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic9.get(ele),
								meal.Timer, mealInterval, 3));

					} else if (ele == 7) {

						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic9.get(ele),
								meal.Timer, mealInterval, 5));

					}

				}

				break;

			// One snack after each main meal, numbered Snack 1, 2 and 3.
			case 6:
				LinkedHashMap<Integer, List<Integer>> dic6 = new LinkedHashMap<Integer, List<Integer>>();
				dic6.put(1, Arrays.asList(2));
				dic6.put(3, Arrays.asList(4));
				dic6.put(5, Arrays.asList(6));

				for (int ele : dic6.keySet()) {

					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic6.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 3) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic6.get(ele),
								meal.Timer, mealInterval, 2));

					} else if (ele == 5) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();
						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic6.get(ele),
								meal.Timer, mealInterval, 3));

					}

				}

				break;

			// Two snacks after breakfast and one after lunch and after dinner: Snack 1–2, 3 and 4.
			case 7:
				LinkedHashMap<Integer, List<Integer>> dic7 = new LinkedHashMap<Integer, List<Integer>>();
				dic7.put(1, Arrays.asList(2, 3));
				dic7.put(4, Arrays.asList(5));
				dic7.put(6, Arrays.asList(7));

				for (int ele : dic7.keySet()) {
					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic7.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 4) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());
						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic7.get(ele),
								meal.Timer, mealInterval, 3));

					} else if (ele == 6) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic7.get(ele),
								meal.Timer, mealInterval, 4));

					}

				}

				break;
			// Two snacks after breakfast and after lunch, one after dinner: Snack 1–2, 3–4 and 5.
			case 8:
				LinkedHashMap<Integer, List<Integer>> dic8 = new LinkedHashMap<Integer, List<Integer>>();
				dic8.put(1, Arrays.asList(2, 3));
				dic8.put(4, Arrays.asList(5, 6));
				dic8.put(7, Arrays.asList(8));

				for (int ele : dic8.keySet()) {
					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic8.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 4) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());
						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic8.get(ele),
								meal.Timer, mealInterval, 3));

					} else if (ele == 7) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic8.get(ele),
								meal.Timer, mealInterval, 5));

					}

				}

				break;
			// Three snacks after breakfast, then two after lunch and after dinner: Snack 1–3, 4–5
			// and 6–7.
			case 10:
				LinkedHashMap<Integer, List<Integer>> dic10 = new LinkedHashMap<Integer, List<Integer>>();
				dic10.put(1, Arrays.asList(2, 3, 4));
				dic10.put(5, Arrays.asList(6, 7));
				dic10.put(8, Arrays.asList(9, 10));

				for (int ele : dic10.keySet()) {
					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic10.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 5) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic10.get(ele),
								meal.Timer, mealInterval, 4));

					} else if (ele == 8) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic10.get(ele),
								meal.Timer, mealInterval, 6));

					}

				}

				break;
			// Three snacks after breakfast and after lunch, two after dinner: Snack 1–3, 4–6 and
			// 7–8.
			case 11:
				LinkedHashMap<Integer, List<Integer>> dic11 = new LinkedHashMap<Integer, List<Integer>>();
				dic11.put(1, Arrays.asList(2, 3, 4));
				dic11.put(5, Arrays.asList(6, 7, 8));
				dic11.put(9, Arrays.asList(10, 11));

				for (int ele : dic11.keySet()) {
					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic11.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 5) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic11.get(ele),
								meal.Timer, mealInterval, 4));

					} else if (ele == 9) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic11.get(ele),
								meal.Timer, mealInterval, 7));

					}

				}

				break;
			// Three snacks after each main meal: Snack 1–3, 4–6 and 7–9.
			case 12:
				LinkedHashMap<Integer, List<Integer>> dic12 = new LinkedHashMap<Integer, List<Integer>>();
				dic12.put(1, Arrays.asList(2, 3, 4));
				dic12.put(5, Arrays.asList(6, 7, 8));
				dic12.put(9, Arrays.asList(10, 11, 12));

				for (int ele : dic12.keySet()) {
					FoodType meal = new FoodType();

					meal.pkId = ele;
					meal.IsWaterIntake = false;

					if (ele == 1) {

						meal.Name = "Breakfast";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic12.get(ele),
								meal.Timer, mealInterval, 1));

					} else if (ele == 5) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Lunch";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic12.get(ele),
								meal.Timer, mealInterval, 4));

					} else if (ele == 9) {
						mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

						meal.Name = "Dinner";
						meal.Timer = getTimeFromMillis((int) mealCalendar
								.getTime().getTime());

						meal.ListFood = new ArrayList<>();

						fd.ListFoodDiary.add(meal);
						fd.ListFoodDiary.addAll(getSnacks(dic12.get(ele),
								meal.Timer, mealInterval, 7));

					}

				}

				break;

			// Any other count, such as 5 or 13, leaves ListFoodDiary empty.
			default:
				break;

			}
		} catch (Exception ex) {
			// Any exception in the switch is printed, and the diary is returned with whatever
			// entries were added before it.
			ex.printStackTrace();

		}
		return fd;

	}
	
	/**
	 * Makes noOfMeals entries named "Meal 1" to "Meal n", spaced evenly from wakeup to sleep. With
	 * 6:00, 22:00 and 5 meals the interval is 16 h / 4 = 4 h, giving 6, 10, 14, 18 and 22. A
	 * noOfMeals of 1 throws ArithmeticException at the integer division below.
	 */
	public static FoodDiary getMealsByNumber(int noOfMeals, int wakeup,
			int sleep) {
		FoodDiary fd = null;

		fd = new FoodDiary();
		fd.ListFoodDiary = new ArrayList<FoodType>();
		fd.UserId = 1;

		int timeDifference = sleep - wakeup;

		int timeGap = timeDifference / (noOfMeals - 1);
		mealCalendar = Calendar.getInstance();
		mealCalendar.setTimeInMillis(wakeup);
		SimpleDateFormat dt1 = new SimpleDateFormat("hh:mm:ss");

		double millisDiff = timeDifference;
		double durationInHours = millisDiff / (1000 * 60 * 60);

		double mealInterval = (double) timeDifference
				/ (double) (noOfMeals - 1);

		for (int i = 1; i <= noOfMeals; i++) {
			FoodType meal = new FoodType();

			meal.pkId = i;
			meal.IsWaterIntake = false;

			meal.Name = "Meal " + String.valueOf(i);
			// Each entry gets the cursor's time as four-digit 24-hour text before the cursor moves
			// on.
			meal.Timer = getTimeFromMillis((int) mealCalendar.getTime()
					.getTime());

			meal.ListFood = new ArrayList<>();

			fd.ListFoodDiary.add(meal);

			mealCalendar.add(Calendar.MILLISECOND, (int) mealInterval);

		}

		return fd;
	}

	/**
	 * Makes one snack per id. The cursor moves forward before each one, so the snacks come one
	 * interval apart after the preceding main meal and leave the cursor on the last of them.
	 * current is the first snack number and goes up by one for each snack.
	 */
	private static ArrayList<FoodType> getSnacks(List<Integer> snackIds,
			String time, double timeGap, int current) {
		ArrayList<FoodType> lst = new ArrayList<FoodType>();
		for (int snackId : snackIds) {
			mealCalendar.add(Calendar.MILLISECOND, (int) timeGap);

			FoodType food = new FoodType();

			food.pkId = snackId;

			food.Name = "Snack " + String.valueOf(current);

			food.Timer = getTimeFromMillis((int) mealCalendar.getTime()
					.getTime());

			food.ListFood = new ArrayList<>();
			food.IsWaterIntake = false;
			lst.add(food);
			current++;
		}

		return lst;

	}

	/**
	 * This method convert dp unit to equivalent pixels,
	 * depending on device density.
	 * 
	 * @param dp A value in dp (density independent pixels) unit.
	 *        Which we need
     * to convert into pixels
     * @param context Context to get resources and device specific
	 *            display
     *        metrics
	 * 
     * @return A float value to represent px equivalent to dp depending on
	 *         device density
     */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi over 160 is the scale; at 480 dpi, 10 dp gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * This method convert device specific pixels to device independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into db
     * @param context Context to get resources and device specific
	 *            display
     *        metrics
	 * 
     * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * dp 到 px
	 * 
	 * @param dp
	 * @return
	 */
	public static int dpToPx(int dp) {
		// Uses the system's display metrics rather than an app context, and the cast truncates: 10
		// dp at density 2.625 is 26.25, which gives 26 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * px 到 dp
	 * 
	 * @param px
	 * @return
	 */
	public static int pxToDp(int px) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Truncates too, so 26 px at density 2.625 gives 9.9, which becomes 9, and a round trip
		// through dpToPx can lose a unit.
		return (int) (px / density);
	}

	/**
	 * Advice text built from the stored user's weight and meal count. Weight halved gives ounces;
	 * more than two days without an entry adds 20 oz. For a weight of 180 and 3 meals, 90 oz gives
	 * 7.5 glasses and 90 / 16.8 / 3 ≈ 1.8 bottles per meal. A value of 0 for noOfDaysNotAdded
	 * counts as 1 day.
	 */
	public static String getQuantiyOfWaterToBeTaken(int noOfDaysNotAdded) {
		int noOfDays = 1;
		if (noOfDaysNotAdded == 0) {
			noOfDays = 1;
		} else {
			noOfDays = noOfDaysNotAdded;
		}
		double qtyOfWaterInOz = 0;
		double bottlesNoOfWater = 0;
		double glassesNoOfWater = 0;
		String strDescription = "";
		// Reads the static user on the application class, which must be set before this is called.
		float myWeight = NutritionRxReminderApplication.user.getWeight();
		int myNoOfMeals = NutritionRxReminderApplication.user.getMeals();
		qtyOfWaterInOz = myWeight / 2;

		if (noOfDays <= 2) {
			glassesNoOfWater = qtyOfWaterInOz / 12; // glasses
			bottlesNoOfWater = qtyOfWaterInOz / 16.8; // bottles
			bottlesNoOfWater = bottlesNoOfWater / myNoOfMeals;
		} else {
			qtyOfWaterInOz = qtyOfWaterInOz + 20;
			glassesNoOfWater = qtyOfWaterInOz / 12; // glasses
			bottlesNoOfWater = qtyOfWaterInOz / 16.8; // bottles
			// The division is in double, so a meal count of 0 gives Infinity rather than an
			// exception, and the text then reads "Infinity".
			bottlesNoOfWater = bottlesNoOfWater / myNoOfMeals;
		}
		strDescription = String
				.format("Total Quantity of water intake should be as follows:\n\nTotal %.01f no. of glasses or %.01f bottles per meal with capacity of 16.8 ounces.",
						glassesNoOfWater, bottlesNoOfWater);
		return strDescription;
	}

	/**
	 * The status of a diary save that failed on this device: SyncError with the not-saved
	 * message, for showSyncedMessage.
	 */
	public static String[] getNotSavedStatus() {
		// The first element is the SyncError code as text, so showSyncedMessage parses it and
		// shows the not-saved message in the ALERT style.
		return new String[] { SyncStatus.SyncError.getValueString(),
				NutritionRxReminderApplication.Instance.getString(R.string.not_saved_message) };
	}

	/**
	 * result[0] holds a SyncStatus code as decimal text and result[1] the message to show. Each
	 * branch parses result[0] again, so text that is not a number throws NumberFormatException.
	 * Success codes show result[1] in the INFO style; SyncError, ServiceDelay and unknown codes
	 * show it in the ALERT style.
	 */
	public static void showSyncedMessage(Activity ctx, String[] result) {

		// Displaying Toast after success and failure of webservice calls
		if (Integer.parseInt(result[0]) == SyncStatus.InvalidDeviceId.getValue()) {
			// An invalid device id closes this screen with the close-all result and restarts
			// ActivityStart with the INVALID_DEVICE extra set to true.
			ctx.setResult(NutritionRxReminderApplication.RESULT_CLOSE_ALL);
			Intent i = new Intent(ctx, ActivityStart.class);
			i.putExtra(NutritionRxReminderApplication.INVALID_DEVICE, true);
			// CLEAR_TOP with SINGLE_TOP closes the activities above an existing ActivityStart,
			// which then receives this intent instead of being created again.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ctx.startActivity(i);
			ctx.finish();
		}
		else if (Integer.parseInt(result[0]) == SyncStatus.FoodDiarySynced.getValue()) {

			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.SleepDiarySynced
				.getValue()) {

			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.GymDiarySynced
				.getValue()) {

			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.SupplementDiarySynced
				.getValue()) {

			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.PrescriptionDiarySynced
				.getValue()) {

			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue()) {

			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, result[1], Style.ALERT).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.MealUpdatedSuccess.getValue()) {

			Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.ProfileUpdateSuccess.getValue()) {

			Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.ServiceDelay.getValue()) {

			Crouton.makeText(ctx, result[1], Style.ALERT).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.ForgotPwdEmailSentSuccess.getValue()) {

			Crouton.makeText(ctx, result[1], Style.INFO).show();

		} else if (Integer.parseInt(result[0]) == SyncStatus.NotSync.getValue()) {

			// NotSync ignores result[1] and shows the not_synced_message string resource.
			if (!TextUtils.isEmpty(result[0]))
				Crouton.makeText(ctx, ctx.getString(R.string.not_synced_message), Style.ALERT).show();

		} else
			Crouton.makeText(ctx, result[1], Style.ALERT).show();
	}

	/**
	 * 
	 * @param strOriginal
	 * @return Encoded string from original string passed to it.
	 */
	public static String encodeToBase64(String strOriginal) {
		byte[] data = null;
		try {
			data = strOriginal.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Base64.DEFAULT wraps the output every 76 characters and ends it with a newline, so "hi"
		// gives "aGk=\n".
		String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		return base64;
	}

	/**
	 * 
	 * @param strEncoded
	 * @return Decoded string from encoded string passed to it.
	 */
	public static String decodeBase64ToString(String strEncoded) {
		// The DEFAULT decoder skips the newlines that encodeToBase64 adds, so the two round-trip.
		// Input that is not valid Base64 throws IllegalArgumentException.
		byte[] data = Base64.decode(strEncoded, Base64.DEFAULT);
		String text = "";

		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * True when every element of subset is contained in superset; an empty subset always gives
	 * true. It stops at the first element that is missing, and each lookup costs whatever
	 * superset.contains costs, which is a linear scan for a list.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
     }
}
