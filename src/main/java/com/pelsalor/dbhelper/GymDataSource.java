/*
 * Keeps one gym diary as XML in row 1 of TblGym, using the Simple XML Persister to turn GymDiary
 * objects into text and back. open() must run before any read or write, since they all use the
 * database handle it sets, and close() releases the helper. The serializing methods share one byte
 * buffer, which is reset before each write and read back through the output stream's toString().
 * Each write also sets the row's IsSync flag, which HashTableDataSource later queries to find
 * unsent rows.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.Gym;
import com.pelsalor.models.GymDiary;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GymDataSource {

	private SQLiteDatabase database;
	private DBHelper dbHelper;
	Cursor cursor;
	public boolean isOpen;
	/**
	 * Day names keyed by index, from 0 for Sunday to 6 for Saturday; insertTempData turns each
	 * entry into one Gym entry.
	 */
	Map<Byte,String> days=new HashMap<Byte,String>();

	public GymDataSource(Context context) {
		dbHelper = new DBHelper(context);
		days.put((byte)0, "Sunday");
		days.put((byte)1, "Monday");
		days.put((byte)2, "Tuesday");
		days.put((byte)3, "Wednesday");
		days.put((byte)4, "Thursday");
		days.put((byte)5, "Friday");
		days.put((byte)6, "Saturday");
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		isOpen = true;
	}

	public void close() {
		dbHelper.close();
		isOpen = false;
	}

	/**
	 * Writes the XML as row 1 with the caller's sync flag, and stores today's date from
	 * Utils.getCurrentDateInt() as text. Returns the new row id, or -1 when SQLiteDatabase.insert
	 * fails.
	 */
	public long insertGymDiaryFromSync(String xmlGymData, int IsSync) {
		ContentValues values = new ContentValues();
		values.put("pkGymId", 1);
		values.put("GymData", xmlGymData);
		values.put("IsSync", IsSync);
		values.put("CreatedDate", String.valueOf(Utils.getCurrentDateInt()));
		
		long id = database.insert("TblGym", null, values);
		return id;
	}

	/**
	 * Same as insertGymDiaryFromSync with IsSync fixed at NotSync, marking the row as not yet sent.
	 */
	public long insertGymDiary(String xmlGymData) {
		ContentValues values = new ContentValues();
		values.put("GymData", xmlGymData);
		values.put("pkGymId", 1);
		values.put("IsSync", SyncStatus.NotSync.getValue());
		values.put("CreatedDate", String.valueOf(Utils.getCurrentDateInt()));
		long id = database.insert("TblGym", null, values);
		return id;
	}
	
	/**
	 * Changes only the sync flag of row 1 and leaves the XML as it is; returns the number of rows
	 * updated.
	 */
	private long updateGymSyncStatus(int status) {
		ContentValues values = new ContentValues();
		values.put("IsSync", status);
		long i = database.update("TblGym", values,
				"pkGymId = 1", null);
		return i;
	}

	/**
	 * pkId is concatenated into the WHERE clause, so only the row with that id changes; returns
	 * the count of rows changed, 0 if none matches.
	 */
	private long updateGymDiary(long pkId, String xmlGymData, int syncStatus) {
		ContentValues values = new ContentValues();
		values.put("GymData", xmlGymData);
		values.put("IsSync", syncStatus);
		long i = database.update("TblGym", values,
				"pkGymId = " + pkId, null);
		return i;
	}
	
	
	public long updateGymDiarySyncStatus(long pkId, int IsSync) {
		ContentValues values = new ContentValues();
		values.put("IsSync", IsSync);
		long i = database.update("TblGym", values,
				"pkGymId = " + pkId, null);
		return i;
	}

	/**
	 * Serializes gd into the shared buffer and stores the XML with the given flag on row pkId.
	 * Returns the same text, so the caller can send it without reading it back.
	 */
	public String updateGymDiary(long pkId, GymDiary gd, int syncStatus) {
		Serializer serializer = new Persister();
		String xml = "";
		// Without the reset, the new XML would be appended after bytes left over from an earlier
		// serialize call.
		buffer.reset();
		try {
			// A serializer failure is only printed, and whatever it had written is still stored.
			serializer.write(gd, output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		xml = output.toString();
		updateGymDiary(pkId, xml, syncStatus);
		return xml;
	}

	/**
	 * Reads row 1; if the count is not 1, the returned object keeps its default fields. Columns
	 * are read by position, so TblGym must keep id, XML and created date as its first three
	 * columns.
	 */
	public CurrentGymDiary getGymDiary() {
		CurrentGymDiary currentGymDiary=new CurrentGymDiary();
		cursor = database.rawQuery("SELECT * FROM TblGym Where pkGymId = 1",
				null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			Serializer serializer = new Persister();
			// The long id passes through its decimal text into an int, so an id beyond int range
			// would throw NumberFormatException.
			currentGymDiary.pkId=Integer.parseInt(String.valueOf(cursor.getLong(0)));
			try {
				currentGymDiary.gymDiary=serializer.read(GymDiary.class,cursor.getString(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentGymDiary.createdDate=cursor.getLong(2);
		}
		cursor.close();
		return currentGymDiary;
	}
	// Collects the serialized bytes so the XML can be read back with toString(), as the UTF-8 the
	// serializer writes; each serialize call clears the buffer first.
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	OutputStream output = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			// Every byte the serializer writes goes into buffer, so output holds no state of its
			// own.
			buffer.write(b);
		}

		@Override
		public String toString() {
			return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
		}
	};
	/**
	 * Seeds row 1 with a diary for user 1 holding one Gym per day. Each has pkId equal to the day
	 * index and Timer "-1", and the row is stored as not yet synced.
	 */
	public void insertTempData() {
		GymDiary g = new GymDiary();
		g.UserId = 1;
		g.ListGymDiary = new ArrayList<Gym>();
		for (Byte key : days.keySet()) {
			Gym s = new Gym();
			s.pkId = key;
			s.Day = days.get(key);
			s.Timer = "-1";
			g.ListGymDiary.add(s);
		}
		Serializer serializer = new Persister();
		buffer.reset();
		try {
			serializer.write(g, output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		insertGymDiary(output.toString());
	}
	
}
