/*
 * Stores each day's prescription diary as one XML row in TblPrescription. Diaries are serialized
 * with Simple XML's Persister into an in-memory buffer, then inserted or updated by date or by id.
 * getPrescriptionDiary parses a row back into a diary, and insertFromPreviousPrescriptions copies
 * the newest row to a new date. An IsSync value is written with each insert or update. buffer,
 * output and cursor are instance fields shared by every call, and open must run first.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.CurrentPrescriptionDiary;
import com.pelsalor.models.PrescriptionDiary;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PrescriptionDataSource {

	public static String	TAG					= SupplementDataSource.class.getSimpleName();
	Cursor					cursor;
	private DBHelper		dbHelper;
	private SQLiteDatabase	database;
	public boolean			isOpen				= false;
	private String[]		allColumns			= { "pkPrescriptionId", "PrescriptionData","CreatedDate" };
	/**
	 * Bytes are cast straight to char, so only single-byte characters survive. Each serialize call
	 * clears the buffer first, so output holds only that call's XML.
	 */
	private StringBuilder buffer = new StringBuilder();
	/**
	 * Collects serializer output into buffer one byte at a time; toString returns the collected
	 * text, which is how the XML is read back after a write.
	 */
	OutputStream output = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			buffer.append((char) b );
		}

		@Override
		public String toString() {
			return buffer.toString();
		}
	};

	public PrescriptionDataSource(Context context)
	{
		dbHelper = new DBHelper(context);
	}

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
		isOpen = true;
	}

	public void close()
	{
		dbHelper.close();
		isOpen = false;
	}

	/**
	 * Passes straight through to insertPrescriptionDiary with the same arguments.
	 */
	public long insertPrescriptionDiaryFromSync(long date, String xmlPrescriptionData, int IsSync)
	{
		return insertPrescriptionDiary(date, xmlPrescriptionData,IsSync);
	}

	public long insertPrescriptionDiary(long date, String xmlPrescriptionData, int IsSync)
	{
		ContentValues values = new ContentValues();
		values.put("IsSync", IsSync);
		values.put("PrescriptionData", xmlPrescriptionData);
		values.put("CreatedDate", date);
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		long result = database.insert("TblPrescription", null, values);
		return result;
	}

	public String insertPrescriptionDiary(CurrentPrescriptionDiary cpd, int IsSync)
	{

		Serializer serializer = new Persister();
		// Clearing the buffer first keeps XML from an earlier call on this instance out of this
		// one.
		buffer.setLength(0);
        try {
        	serializer.write(cpd.prescriptionDiary, output);
		} catch (Exception e) {
			// A write failure is only printed; whatever text is in the buffer at that point is
			// still saved and returned.
			e.printStackTrace();
		}
		String outPut = output.toString();
		
		// The row date comes from the diary's createdDate, not from the current date.
		insertPrescriptionDiary(cpd.createdDate, outPut, IsSync);
		
		return outPut;
	}

	public long updatePrescriptionDiary(long pkId ,String xmlPrescriptionData, int IsSync)
	{
		ContentValues values = new ContentValues();
		values.put("IsSync", IsSync);
		values.put("PrescriptionData", xmlPrescriptionData);
		// Returns the number of rows changed, which is 0 when the id is unknown.
		long result = database.update("TblPrescription", values, "pkPrescriptionId = " + pkId, null);
		return result;
	}
	
	public long updatePrescriptionDiarySyncStatus(long pkId , int IsSync)
	{
		ContentValues values = new ContentValues();
		values.put("IsSync", IsSync);
		// Changes only the sync flag and leaves the stored XML as it is.
		long result = database.update("TblPrescription", values, "pkPrescriptionId = " + pkId, null);
		return result;
	}
	
	public long deletePrescription(int pkId)
	{
		// Returns how many rows were deleted.
		long result = database.delete("TblPrescription", "pkPrescriptionId = " + pkId, null);
		return result;
	}
	
	public String updatePrescriptionDiary(int pkId, CurrentPrescriptionDiary cpd, int  IsSync)
	{
		Serializer serializer = new Persister();
		buffer.setLength(0);
        try {
        	serializer.write(cpd.prescriptionDiary, output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String outPut = output.toString();
		updatePrescriptionDiary(pkId,outPut, IsSync);
		return outPut;
	}

	public CurrentPrescriptionDiary getPrescriptionDiary(long date, String coloumnName)
	{
		CurrentPrescriptionDiary currentPrescriptionDiary = new CurrentPrescriptionDiary();
		// The column name is inserted into the SQL as given, and the date is compared as quoted
		// text with NOCASE; getAlarmsData passes "CreatedDate".
		cursor = database.rawQuery("SELECT * FROM TblPrescription WHERE " + coloumnName + " = '" + date
				+ "' COLLATE NOCASE", null);
		// Zero matches or several matches return the empty diary object, never null, so callers
		// have to check its fields.
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();

			Serializer serializer = new Persister();
			// The row id goes from long to text to int, so an id beyond int range throws
			// NumberFormatException.
			currentPrescriptionDiary.pkId = Integer.parseInt(String.valueOf(cursor.getLong(0)));
			try
			{
				// A parse failure is printed and leaves prescriptionDiary unset, while pkId and
				// createdDate are still filled in.
				currentPrescriptionDiary.prescriptionDiary = serializer.read(PrescriptionDiary.class, cursor.getString(1));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			currentPrescriptionDiary.createdDate = cursor.getLong(2);
		}
		cursor.close();
		return currentPrescriptionDiary;
	}

	public int checkTodayPrescription()
	{
		int count = 0;
		// COUNT(*) always yields one row.
		cursor = database.rawQuery("SELECT COUNT(*) FROM TblPrescription WHERE CreatedDate = " + Utils.getCurrentDateInt(), null);
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			// This is the number of rows dated today by Utils.getCurrentDateInt; 0 means there are
			// none.
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Copies the newest prescription XML to the given date. Element 0 holds the XML, or "" when
	 * there is none; element 1 holds the inserted row's id, or null.
	 */
	public String[] insertFromPreviousPrescriptions(int date)
	{
		CurrentPrescriptionDiary currentPrescriptionDiary = new CurrentPrescriptionDiary();
		String[] outPut = new String[2];
		outPut[0] = "";
		// Takes the newest row by CreatedDate, whatever the target date is.
		cursor = database.rawQuery("SELECT * FROM TblPrescription ORDER BY CreatedDate DESC LIMIT 1", null);
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			outPut[0] = cursor.getString(1);
			
			// The copy is inserted with the NotSync status.
			long pkId = insertPrescriptionDiary(date, outPut[0], SyncStatus.NotSync.getValue());
			// A failed insert returns -1, which leaves element 1 null.
			if(pkId>0)
			{
				currentPrescriptionDiary.pkId =  Integer.parseInt(String.valueOf(pkId));
				outPut[1] = String.valueOf(currentPrescriptionDiary.pkId);
				currentPrescriptionDiary.createdDate = date;
				
				try {
					Serializer serializer = new Persister();
					currentPrescriptionDiary.prescriptionDiary = serializer.read(PrescriptionDiary.class, cursor.getString(1));
				} catch (Exception e) {
					Logger.e(TAG+" insertFromPreviousPrescriptions", e);
				}
			}else
				Logger.d(TAG, "Insert previos prescription failed");
		}else
		{
			Logger.d(TAG, "No previous prescription record found");
		}
		cursor.close();
		return outPut;
	}
}
