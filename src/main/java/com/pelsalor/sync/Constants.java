/*
 * String keys for the sync package; ACCOUNT_TYPE and AUTHTOKEN_TYPE hold the same value, alongside
 * a display label and three auth key names.
 */
package com.pelsalor.sync;

public class Constants {
    public final static String ACCOUNT_TYPE = "com.pelsalor.nutritionRxReminder.sync";
    public final static String AUTHTOKEN_TYPE = "com.pelsalor.nutritionRxReminder.sync";
    public static final String LABEL_TYPE = "Nutrition Rx Reminder";
    public final static String AUTH_ID = "authId";
    public final static String AUTH_NAME = "authName";
    public final static String AUTH_TYPE = "authType";
}
