/*
 * Static helpers that write and read single int, String or Boolean values in the shared
 * preferences held by NutritionRxReminderApplication.Instance, which must be set before any call.
 * Each setter opens an editor, stores one value and commits it synchronously before returning.
 */
package com.pelsalor.preferences;

import android.content.SharedPreferences;

import com.beldanex.MyNR.NutritionRxReminderApplication;

public class Preferences {
	
	
	public static void setPreference(String key,int value)
	{
		SharedPreferences.Editor edit=NutritionRxReminderApplication.Instance.spref.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	public static void setPreference(String key,String value)
	{
		SharedPreferences.Editor edit=NutritionRxReminderApplication.Instance.spref.edit();
		edit.putString(key, value);
		edit.commit();
	}
	public static void setPreference(String key,Boolean value)
	{
		SharedPreferences.Editor edit=NutritionRxReminderApplication.Instance.spref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	/**
	 * A missing key reads as false here, as an empty string from the String getter and as -1 from
	 * the int getter.
	 */
	public static Boolean getPreferenceValue(String key)
	{
		return NutritionRxReminderApplication.Instance.spref.getBoolean(key, false);
	}
	public static String getPreferenceValueString(String key)
	{
		return NutritionRxReminderApplication.Instance.spref.getString(key, "");
	}
	public static int getPreferenceValueInt(String key)
	{
		return NutritionRxReminderApplication.Instance.spref.getInt(key, -1);
	}
}
