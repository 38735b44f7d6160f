/*
 * Reads and writes the app user's profile in TblUser through a writable database that open sets
 * up. insertUser stores a profile row under the given key. The access-token methods and updateUser
 * change columns in place, and the token methods always target the row with pkUserId 1. getUser
 * reads the first row back into a NutritionUser, maps columns by position, and splits the stored
 * height text into feet and inches.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.NutritionUser;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.UserType;

import java.util.Map;
import java.util.Set;

public class UserDataSource {
    String TAG = UserDataSource.class.getSimpleName();
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public boolean isOpen;
    Cursor cursor;

    public UserDataSource(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Must be called before any other method, because database stays null until it is set here.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        isOpen = true;
    }

    public void close() {
        dbHelper.close();
        isOpen = false;
    }


    /**
     * Insert errors are caught and 0 is returned, while SQLiteDatabase.insert returns -1 when it
     * rejects a row without throwing, so any result below 1 means no row was added.
     */
    public long insertUser(int pkUserId, String Name, int Gender, String UserName, String Password, String Address, String DOB, String CellPhone,
                           String PersonalEmail, String WorkEmail, String Height, float Weight, int UserType, String SleepTime, String WakeupTime
            , float ModifiedWeight, int ActivityDate, String AccessToken, int meals, int CreatedDate, int ModifiedDate) {
        long insertId = 0;

        ContentValues values = new ContentValues();
        values.put("pkUserId", pkUserId);
        values.put("Name", Name);
        values.put("Gender", Gender);
        values.put("UserName", UserName);
        values.put("Password", Password);
        values.put("Address", Address);
        values.put("DOB", DOB);
        values.put("CellPhone", CellPhone);
        values.put("PersonalEmail", PersonalEmail);
        values.put("WorkEmail", WorkEmail);
        values.put("Height", Height);
        values.put("Weight", Weight);
        values.put("UserType", UserType);
        values.put("ModifiedWeight", ModifiedWeight);
        values.put("ActivityDate", ActivityDate);
        values.put("AccessToken", AccessToken);
        values.put("Meals", meals);
        values.put("CreatedDate", CreatedDate);
        values.put("ModifiedDate", ModifiedDate);
        try {
            insertId = database.insert("TblUser", null,
                    values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return insertId;
    }

    public long insertAccessToken(String accessToken) {
        long rowCount = 0;
        ContentValues values = new ContentValues();
        values.put("AccessToken", accessToken);
        // Updates only the row with pkUserId 1 and returns the rows changed, which is 0 when that
        // user is absent.
        rowCount = database.update("TblUser", values, "pkUserId = 1", null);
        return rowCount;
    }

    public long deleteAccessToken() {
        long rowCount = 0;
        ContentValues values = new ContentValues();
        // Clears the token on row 1 by writing an empty string rather than null.
        values.put("AccessToken", "");
        rowCount = database.update("TblUser", values, "pkUserId = 1", null);
        return rowCount;
    }

    /**
     * Each map key is used as a column name and its value is stored as text; for example,
     * {"Meals": "3"} sets Meals to "3". An empty map leaves contentValues empty, which
     * SQLiteDatabase.update rejects with IllegalArgumentException.
     */
    public long updateUser(int pkId, Map<String, String> values) {
        long rowCount = 0;
        ContentValues contentValues = new ContentValues();

        Set<String> keys = values.keySet();
        for (String key : keys) {
            contentValues.put(key, values.get(key));
        }
        rowCount = database.update("TblUser", contentValues, "pkUserId = " + pkId, null);
        return rowCount;
    }

    public NutritionUser getUser() {
        NutritionUser user = null;
        // The positional reads below follow this select list, which runs from pkUserId at index 0
        // to UserType at index 18.
        Cursor cursor = database.rawQuery("select pkUserId " +
                ",Name " +
                ",Gender " +
                ",UserName " +
                ",Password " +
                ",Address " +
                ",DOB " +
                ",CellPhone " +
                ",PersonalEmail " +
                ",WorkEmail " +
                ",Height " +
                ",Weight " +
                ",ModifiedWeight " +
                ",ActivityDate " +
                ",AccessToken " +
                ",Meals " +
                ",CreatedDate " +
                ",ModifiedDate, " +
                "UserType  from TblUser", null);
        // Only the first row is read even when more exist; with no rows, null is returned.
        if (cursor.getCount() >= 1) {
            Logger.d(TAG, String.valueOf(cursor.getCount()));
            cursor.moveToFirst();
            user = new NutritionUser();
            user.setpkUserId(cursor.getInt(0));
            user.setName(cursor.getString(1));
            user.setGender(cursor.getInt(2));
            user.setUserName(cursor.getString(3));
            user.setPassword(cursor.getString(4));
            user.setAddress(cursor.getString(5));
            user.setDOB(cursor.getString(6));
            user.setCellPhone(cursor.getString(7));
            user.setPersonalEmail(cursor.getString(8));
            user.setWorkEmail(cursor.getString(9));
            // Height is kept aside and split into feet and inches once the other columns are read.
            String height = cursor.getString(10);
            user.setWeight(cursor.getString(11));
            user.setModifiedWeight(cursor.getString(12));
            user.setActivityDate(cursor.getInt(13));
            user.setAccessToken(cursor.getString(14));
            user.setMeals(cursor.getInt(15));
            user.setCreatedDate(cursor.getInt(16));
            user.setModifiedDate(cursor.getInt(17));
            user.setUserType(UserType.toUserType(cursor.getInt(18)));

            // Height is stored as "feet-inches"
            String[] h = height.split("-");
            user.setHeight_Ft(h[0].trim());
            // For example, "5-10" gives 5 feet and 10 inches, while "6" or "5-10-2" gives feet
            // from the first part and inches "0".
            if (h.length == 2) {
                user.setHeight_In(h[1].trim());
            } else {
                user.setHeight_In("0");
            }
            user.setpkUserId(cursor.getInt(0));
        }
        cursor.close();
        return user;
    }

    public void inserTempData() {
    }
}
