package com.pelsalor.utils;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker the app's screens open; a plain TimePickerDialog under the app's name.
 */
public class NutritionTimePickerDialog extends TimePickerDialog {

	public NutritionTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		// Arguments pass straight through. hourOfDay is 0–23 whether or not is24HourView is set.
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
