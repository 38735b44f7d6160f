package com.pelsalor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.beldanex.MyNR.NutritionRxReminderApplication;

public class Logger {

	static public void e(String tag, Exception exception){
		e(tag, null, exception);
	}
	
	/**
	 * Throws IllegalArgumentException on null exception; logs the message, when given, before the
	 * exception's message (its class name when it has none).
	 */
	static public void e(String tag, String message, Exception exception){
		if (exception == null)
			throw new IllegalArgumentException("Exception parameter can't be null");
		String exceptionMessage = exception.getMessage();
		if (TextUtils.isEmpty(exceptionMessage))
			exceptionMessage = exception.toString();
		Log.e(tag, message == null ? exceptionMessage : message + ": " + exceptionMessage);
		// Stack traces print only when the application's debug flag is set.
		if (NutritionRxReminderApplication.isDebugOn)
			exception.printStackTrace();
	}
	
	static public void d(String tag, String message){
		Log.d(tag, message);
	}
}
