/*
 * Stores a user's weekly sleep and wake-up schedule as a single XML text in TblSleepWakup, using
 * Simple XML's Persister to turn a SleepWakeupDiary into text and back. open must run first,
 * because it is the only place the database field is set, and close releases the helper.
 * insertDefaultData builds a seven-day diary from one pair of times, serializes it into buffer
 * through output, and inserts it. getSleepWakupDiary reads the row back and parses it. The object
 * overload of updateSleepWakupDiary serializes the same way and passes the text to the string
 * overload; both serializing methods share buffer, so each call overwrites the last one's XML.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.SleepWakeup;
import com.pelsalor.models.SleepWakeupDiary;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SleepWakupDataSource {
    String TAG = SleepWakupDataSource.class.getSimpleName();
    private SQLiteDatabase database;
    public boolean isOpen;
    private DBHelper dbHelper;
    Cursor cursor;
    /**
     * Maps day index to English name, from 0 for Sunday to 6 for Saturday; insertDefaultData makes
     * one diary entry per key and uses the key as that entry's pkId.
     */
    public Map<Byte, String> days = new HashMap<Byte, String>();
    // Each serialize call clears the buffer first, so output holds only that call's XML.
    private StringBuilder buffer = new StringBuilder();
    /**
     * Collects the serializer's output in buffer by casting each written byte to a char; toString
     * returns all text written since buffer was last cleared.
     */
    OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            buffer.append((char) b);
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    };

    public SleepWakupDataSource(Context context) {
        dbHelper = new DBHelper(context);
        days.put((byte) 0, "Sunday");
        days.put((byte) 1, "Monday");
        days.put((byte) 2, "Tuesday");
        days.put((byte) 3, "Wednesday");
        days.put((byte) 4, "Thursday");
        days.put((byte) 5, "Friday");
        days.put((byte) 6, "Saturday");
    }

    /**
     * Must be called before any read or write, because database stays null until it is set here.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        isOpen = true;
    }

    public void close() {
        dbHelper.close();
        isOpen = false;
    }

    public long insertSleepWakupDiaryFromSync(String xmlSleepWakupData, int IsSync) {
        return insertSleepWakupDiary(xmlSleepWakupData, IsSync);
    }

    /**
     * Every row is written with pkSleepWakupId 1, so the diary is kept under that one id;
     * CreatedDate is today's date number stored as text. Returns the new row ID, or -1 when SQLite
     * rejects the insert.
     */
    public long insertSleepWakupDiary(String xmlSleepWakupData, int IsSync) {
        long insertId = 0;
        ContentValues values = new ContentValues();
        values.put("IsSync", IsSync);
        values.put("pkSleepWakupId", 1);
        values.put("SleepWakupData", xmlSleepWakupData);
        values.put("CreatedDate", String.valueOf(Utils.getCurrentDateInt()));
        insertId = database.insert("TblSleepWakup", null, values);
        return insertId;
    }

    public long updateSleepWakupDiary(int pkId, String xmlSleepWakupData, int IsSync) {
        long rowCount = 0;
        ContentValues values = new ContentValues();
        values.put("IsSync", IsSync);
        values.put("SleepWakupData", xmlSleepWakupData);
        // Returns the number of rows changed, which is 0 when no row has that id.
        rowCount = database.update("TblSleepWakup", values, "pkSleepWakupId = " + pkId, null);
        return rowCount;
    }

    public SleepWakeupDiary getSleepWakupDiary() {
        SleepWakeupDiary currentSleepWakupDiary = new SleepWakeupDiary();
        cursor = database.rawQuery("SELECT * FROM TblSleepWakup", null);
        // Parses only when the table holds exactly one row. With zero or several rows, or XML that
        // fails to parse, the caller gets an empty new diary. Index 1 is the second column of
        // SELECT *, read as the XML text.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Serializer serializer = new Persister();
            try {
                currentSleepWakupDiary = serializer.read(SleepWakeupDiary.class, cursor.getString(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return currentSleepWakupDiary;
    }

    public String insertDefaultData(int pkUserId, String wakeupTime, String sleepTime, int IsSync) {
        String data = "";
        SleepWakeupDiary currentSleepWakeupDiary = new SleepWakeupDiary();
        currentSleepWakeupDiary.UserId = pkUserId;
        currentSleepWakeupDiary.ListSleepWakeupDiary = new ArrayList<SleepWakeup>();
        // Each entry gets the same sleep and wake-up times; only the day index and name differ.
        for (byte i : days.keySet()) {
            SleepWakeup s = new SleepWakeup();
            s.pkId = i;
            s.DayName = days.get(i);
            s.SleepTime = sleepTime;
            s.WakeupTime = wakeupTime;
            currentSleepWakeupDiary.ListSleepWakeupDiary.add(s);
        }
        Serializer serializer = new Persister();
        // Clearing first makes output hold only this diary's XML.
        buffer.setLength(0);
        try {
            serializer.write(currentSleepWakeupDiary, output);
            // The XML is returned only when the insert yields a row ID of 1 or more; a rejected
            // insert (-1) or an exception leaves the result empty.
            if (insertSleepWakupDiary(output.toString(), IsSync) >= 1) {
                data = output.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String updateSleepWakupDiary(int pkId, SleepWakeupDiary swDiary, int IsSync) {
        Serializer serializer = new Persister();
        String outPut = "";
        buffer.setLength(0);
        try {
            serializer.write(swDiary, output);
            outPut = output.toString();
            // The XML is returned even when the update matches no row; it stays empty only if
            // serializing throws.
            updateSleepWakupDiary(pkId, outPut, IsSync);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outPut;
    }

    /**
     * Unlike the other update methods, this one catches errors, logs them and returns 0.
     */
    public long updateSleepWakupDiarySyncStatus(int pkId, int IsSync) {
        long rowCount = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("IsSync", IsSync);
            rowCount = database.update("TblSleepWakup", values, "pkSleepWakupId = " + pkId, null);
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
        return rowCount;
    }
}
