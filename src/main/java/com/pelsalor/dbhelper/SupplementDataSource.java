/*
 * Keeps one XML-serialized supplement diary per row of TblSupplement, and each row carries a
 * CreatedDate number and a sync flag. Callers open the source first. The object methods serialize
 * a SupplementDiary with Simple XML into the shared buffer through output, then hand the text to
 * the matching raw insert or update. getSupplementDiary and insertFromPreviousSupplements go the
 * other way: they read a row by column position and parse its XML into a SupplementDiary.
 * checkTodaySupplements lets a caller see whether today already has a row, and
 * insertFromPreviousSupplements copies the newest row forward to a new date as not synced.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.Supplement;
import com.pelsalor.models.SupplementDiary;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SupplementDataSource {
    public static String TAG = SupplementDataSource.class
            .getSimpleName();
    private SQLiteDatabase database;
    public boolean isOpen;
    private DBHelper dbHelper;
    /**
     * Lists the columns in the order getSupplementDiary reads them by position from SELECT *: 0
     * id, 1 XML, 2 date.
     */
    private String[] allColumns = {"pkSupplementId", "SupplementData",
            "CreatedDate"};
    Cursor cursor;
    // Each serialize call clears the buffer first, so output holds only that call's XML.
    private StringBuilder buffer = new StringBuilder();
    /**
     * Turns each written byte into a char in buffer; toString returns the text written since the
     * last clear.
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

    public SupplementDataSource(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Must run before any other method, because database is null until it is set here.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        isOpen = true;
    }

    public void close() {
        dbHelper.close();
        isOpen = false;
    }

    public long insertSupplementDiaryFromSync(long date,
                                              String xmlSupplementData, int IsSync) {
        return insertSupplementDiary(date,
                xmlSupplementData, IsSync);
    }

    /**
     * CreatedDate takes the caller's date unchanged. Returns the new row ID, or -1 when SQLite
     * rejects the row.
     */
    public long insertSupplementDiary(long date,
                                      String xmlSupplementData, int IsSync) {
        long insertId = 0;
        ContentValues values = new ContentValues();
        values.put("IsSync", IsSync);
        values.put("SupplementData", xmlSupplementData);
        values.put("CreatedDate", date);
        insertId = database.insert("TblSupplement", null, values);
        return insertId;
    }

    /**
     * Serializes csd.supplementDiary, stores it under csd.createdDate, and returns the XML text
     * whatever the insert returns.
     */
    public String insertSupplementDiary(CurrentSupplementDiary csd, int IsSync) {
        Serializer serializer = new Persister();
        String outPut = "";
        buffer.setLength(0);
        try {
            serializer.write(csd.supplementDiary, output);

        } catch (Exception e) {
            e.printStackTrace();
        }
        outPut = output.toString();
        insertSupplementDiary(csd.createdDate, outPut, IsSync);
        return outPut;
    }

    /**
     * Changes only IsSync and returns the number of rows updated.
     */
    public long updateSupplementDiarySyncStatus(long pkId, int IsSync) {
        long rowCount = 0;
        ContentValues values = new ContentValues();
        values.put("IsSync", IsSync);
        rowCount = database.update("TblSupplement", values, "pkSupplementId = "
                + pkId, null);
        return rowCount;
    }

    public long updateSupplementDiary(long pkId, String xmlSupplementData,
                                      int IsSync) {
        long rowCount = 0;
        ContentValues values = new ContentValues();
        values.put("IsSync", IsSync);
        values.put("SupplementData", xmlSupplementData);
        rowCount = database.update("TblSupplement", values, "pkSupplementId = "
                + pkId, null);
        return rowCount;
    }

    /**
     * Returns the number of rows deleted, which is 0 when pkId matches none.
     */
    public long deleteSupplement(int pkId) {
        return database.delete("TblSupplement", "pkSupplementId = " + pkId,
                null);
    }

    /**
     * Follows the same flow as the object insert but rewrites the row with pkId; the XML is
     * returned even if no row matched.
     */
    public String updateSupplementDiary(int pkId, CurrentSupplementDiary csd,
                                        int IsSync) {
        Serializer serializer = new Persister();
        String outPut = "";
        buffer.setLength(0);
        try {
            serializer.write(csd.supplementDiary, output);

        } catch (Exception e) {
            e.printStackTrace();
        }
        outPut = output.toString();
        updateSupplementDiary(pkId, outPut, IsSync);
        return outPut;
    }

    public CurrentSupplementDiary getSupplementDiary(long date, String coloumnName) {
        CurrentSupplementDiary currentSupplementDiary = new CurrentSupplementDiary();
        // coloumnName is placed into the SQL as given, and date is compared as quoted text without
        // regard to case; for example, CreatedDate with 7 gives WHERE CreatedDate = '7'.
        cursor = database.rawQuery("SELECT * FROM TblSupplement WHERE " + coloumnName + " = '"
                + date + "' COLLATE NOCASE", null);
        // The result is filled only on exactly one match; otherwise the caller gets a new diary
        // with default fields.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Serializer serializer = new Persister();
            // The long id is turned into decimal text and parsed as an int, so 42 becomes 42; a
            // value beyond int range throws NumberFormatException.
            currentSupplementDiary.pkId = Integer.parseInt(String.valueOf(cursor
                    .getLong(0)));
            try {
                currentSupplementDiary.supplementDiary = serializer.read(
                        SupplementDiary.class, cursor.getString(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // createdDate is set even when the XML fails to parse.
            currentSupplementDiary.createdDate = cursor.getLong(2);
        }
        cursor.close();
        return currentSupplementDiary;
    }

    public int checkTodaySupplements(){
        int i=0;
        // COUNT(*) always yields one row, so the result is the number of rows dated today, or 0
        // when there are none.
        cursor = database.rawQuery(
                "SELECT COUNT(*) FROM TblSupplement WHERE CreatedDate = " + Utils.getCurrentDateInt(), null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            i=cursor.getInt(0);
        }
        cursor.close();
        return i;
    }


    /**
     * Returns a pair: [0] is the copied XML and [1] is the new row ID as text. With no earlier
     * row, [0] is empty and [1] is null; if the insert returns -1, [0] is reset to empty.
     */
    public String[] insertFromPreviousSupplements(int date) {
        CurrentSupplementDiary currentSupplementDiary = new CurrentSupplementDiary();
        String[] outPut = new String[2];
        outPut[0] = "";
        // Takes the row with the highest CreatedDate, so the latest supplement list is carried
        // forward to date.
        cursor = database.rawQuery("SELECT * FROM TblSupplement ORDER BY CreatedDate DESC LIMIT 1", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            outPut[0] = cursor.getString(1);
            long pkId = insertSupplementDiary(date, outPut[0],
                    SyncStatus.NotSync.getValue());
            if (pkId > 0) {
                currentSupplementDiary.pkId = Integer.parseInt(String.valueOf(pkId));
                outPut[1] = String.valueOf(currentSupplementDiary.pkId);
                currentSupplementDiary.createdDate = date;
                try {
                    Serializer serializer = new Persister();
                    currentSupplementDiary.supplementDiary = serializer.read(
                            SupplementDiary.class, cursor.getString(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d(TAG, "Insert previos failed");
                outPut[0] = "";
            }
        } else {
            Logger.d(TAG, "No previos supplement record found");
        }
        cursor.close();
        return outPut;
    }

    /**
     * Inserts a sample diary for user 1, dated today, with four supplements whose ids run 1 to 4
     * and whose names run Supplement 0 to Supplement 3.
     */
    public void insertTempData() {
        SupplementDiary sd = new SupplementDiary();
        sd.UserId = 1;
        sd.ListSupplementDiary = new ArrayList<Supplement>();

        for (int i = 0; i < 4; i++) {
            Supplement s = new Supplement();
            s.pkId = i + 1;
            s.Name = "Supplement " + String.valueOf(i);
            sd.ListSupplementDiary.add(s);
        }
        Serializer serializer = new Persister();
        buffer.setLength(0);
        try {
            serializer.write(sd, output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        insertSupplementDiary(Utils.getCurrentDateInt(), output.toString(), SyncStatus.NotSync.getValue());
    }
}
