/*
 * Carries one scheduled reminder: its id, a type id passed on to the app screen, its alarm type,
 * name, clock time and last-meal flag. getDateDue turns the alarm time into a Calendar for today
 * and caches it. isCompleted compares that time with the present, and AlarmService uses the result
 * to decide whether to re-arm the alarm.
 */
package com.pelsalor.services;

import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

public class NutritionTask {
	private int dateDue = 0;
	private Calendar dateDueCal;
	private String name;
	private int hours;
	private int minutes;
	private String description;
	private boolean isCompleted;
	private int id;
	private int typeId;
	private AlarmType alarmType;
	private String alarmTime;
	private boolean isLastMeal;
	
	/**
	 * The alarm broadcast and the notification's activity intent share these extra keys.
	 */
	public static final String EXTRA_TASK_ID = "com.pelsalor.NUTRITION_ID";
	public static final String EXTRA_TASK_NAME = "com.pelsalor.NUTRITION_TASK";
	public static final String EXTRA_TASK_TYPE = "com.pelsalor.NUTRITION_TYPE";
	
	public static final int MINUTES = 0;
	public static final int HOURS = 1;
	public static final int DAYS = 2;
	public static final int WEEKS = 3;
	public static final int MONTHS = 4;
	public static final int YEARS = 5;
	
	public boolean getIsLastMeal(){
		return isLastMeal;
	}
	public void setIsLastMeal(boolean _isLastMeal){
		isLastMeal = _isLastMeal;
	}
	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String _alarmTime) {
		alarmTime = _alarmTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeid) {
		this.typeId = typeid;
	}

	/**
	 * The result is cached on the first call, so a later change to alarmTime, or to the day, does
	 * not move it.
	 */
	public Calendar getDateDue() throws ParseException {
		if (dateDueCal != null)
			return dateDueCal;
		String taskTime = Utils.getTimeString(getAlarmTime());
		dateDueCal = Calendar.getInstance();
		// The date part is today's date in timer_duedateFormat. The clock time from Utils is
		// appended after a comma and the whole string is parsed with timer_dateFormat, so the due
		// time falls on the day of the first call.
		String currentDate = Utils.timer_duedateFormat.format(dateDueCal.getTime().getTime());
		currentDate +=", " + taskTime;
		Calendar c = Calendar.getInstance();
		c.setTime(Utils.timer_dateFormat.parse(currentDate));
		dateDueCal = c;
		return dateDueCal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAlarmType(AlarmType _alarmType){
		this.alarmType = _alarmType;
	}
	
	public AlarmType getAlarmType(){
		return alarmType;
	}
	public int getAlarmTypeInt(){
		return alarmType.getValue();
	}
	public boolean isCompleted() throws ParseException {
		long due = getDateDue().getTimeInMillis();
		long curr = Calendar.getInstance().getTimeInMillis();
		Logger.d("Due date",Utils.timer_dateFormat.format(due));
		Logger.d("Current date",Utils.timer_dateFormat.format(curr));
		// The answer is also stored in the field. A task due at 08:00 checked at 09:00 counts as
		// completed; one due at 10:00 does not.
		isCompleted = due <= curr;
		return isCompleted;
	}
}
