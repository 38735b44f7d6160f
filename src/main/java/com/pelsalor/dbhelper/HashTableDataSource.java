/*
 * Keeps the bookkeeping for syncing local SQLite tables with a server. One path compares the
 * per-table hash values stored in tblHashTable with an online list to decide which tables need
 * reloading, and updates or seeds the stored hashes as it goes. Another path finds rows flagged
 * IsSync = NotSync in five diary tables and returns them as SyncModel lists of id, XML data and
 * created date. Every query uses this instance's database handle, so open() must be called first;
 * the other data sources opened around each query do not supply it.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.OnlineHashTableModel;
import com.pelsalor.models.SyncModel;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HashTableDataSource {

	/**
	 * Log tag passed to Logger.e when an SQLException is caught.
	 */
	String TAG = HashTableDataSource.class.getSimpleName();
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	/**
	 * Shared cursor field, reassigned by each query method rather than kept across calls.
	 */
	Cursor cursor;

	public boolean isOpen;

	public HashTableDataSource(Context context) {
		dbHelper = new DBHelper(context);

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
	 * Runs one DELETE per table in sequence outside any transaction, so an exception partway
	 * leaves the earlier tables already emptied. Emptying tblHashTable makes the next
	 * checkOnlineHashTables take its empty-table branch and reseed the hashes.
	 */
	public void deleteAllData() {
		String deleteSQL_GymTable = "DELETE FROM TblGym";
		String deleteSQL_Prescription = "DELETE FROM TblPrescription";
		String deleteSQL_SupplementTable = "DELETE FROM TblSupplement";
		String deleteSQL_SleepWakupTable = "DELETE FROM TblSleepWakup";
		String deleteSQL_FoodTable = "DELETE FROM TblFood";
		String deleteSQL_RegistrationTable = "DELETE FROM TblUser";
		String deleteSQL_AlarmTable = "DELETE FROM TblAlarm";
		String deleteSQL_FoodCategoryTable = "DELETE FROM TblFoodCategory";
		String deleteSQL_FoodNameTable = "DELETE FROM TblFoodName";
		String deleteSQL_SupplementCategoryTable = "DELETE FROM TblSupplementCategory";
		String deleteSQL_SupplementNameTable = "DELETE FROM TblSupplementName";
		String deleteSQL_HashTable = "DELETE FROM tblHashTable";
		String deleteSQL_AlarmTable_Name = "DELETE FROM TblAlarm";
		database.execSQL(deleteSQL_GymTable);
		database.execSQL(deleteSQL_Prescription);
		database.execSQL(deleteSQL_SupplementTable);
		database.execSQL(deleteSQL_SleepWakupTable);
		database.execSQL(deleteSQL_FoodTable);
		database.execSQL(deleteSQL_RegistrationTable);
		database.execSQL(deleteSQL_AlarmTable);
		database.execSQL(deleteSQL_FoodCategoryTable);
		database.execSQL(deleteSQL_FoodNameTable);
		database.execSQL(deleteSQL_SupplementCategoryTable);
		database.execSQL(deleteSQL_SupplementNameTable);
		database.execSQL(deleteSQL_HashTable);
		database.execSQL(deleteSQL_AlarmTable_Name);

	}

	/**
	 * tblName is bound as a ? argument and the hash is stored as text. Returns 1 whenever the
	 * update runs without an SQLException, even when no row has that name, and -1 otherwise.
	 */
	public long updateOnlineHashTables(String tableName, int hashValue) {
		long returnValue = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("tblName", tableName);
			values.put("HashValue", String.valueOf(hashValue));
			database.update("tblHashTable", values,
					"tblName = ?", new String[] { tableName });
			returnValue = 1;
		} catch (SQLException ex) {
			Logger.e(TAG, ex);
		}

		return returnValue;
	}

	/**
	 * Inserts every model inside one transaction, which is marked successful only if the loop
	 * finishes. If an SQLException is caught, the method returns -1 and the inserts are rolled
	 * back.
	 */
	public long insertOnlineHashTables(List<OnlineHashTableModel> lst) {
		try {
			database.beginTransaction();
			for (OnlineHashTableModel model : lst) {

				ContentValues values = new ContentValues();
				values.put("tblName", model.getTblName());
				values.put("HashValue",
						String.valueOf(model.getHashValue()));

				database.insert("tblHashTable", null, values);

			}

			database.setTransactionSuccessful();
			return 1;
		} catch (SQLException ex) {
			Logger.e(TAG, ex);
		} finally {
			// Runs on both paths; without setTransactionSuccessful it discards the inserts.
			database.endTransaction();
		}

		return -1;

	}

	// Returns the names of the tables whose online hash differs from the stored one
	public String[] checkOnlineHashTables(List<OnlineHashTableModel> Onlinelst) {

		// Four slots, one per table that may need reloading; unused slots stay "". An empty online
		// list returns all four empty.
		String[] table = new String[] { "", "", "", "" };
		if (Onlinelst.size() != 0) {
			int index = 0;

			List<OnlineHashTableModel> localLst = new ArrayList<OnlineHashTableModel>();
			cursor = database.rawQuery("SELECT tblName, HashValue FROM tblHashTable",
					null);

			// Stored hashes exist, so compare them with the online ones.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					OnlineHashTableModel m = new OnlineHashTableModel();
					m.setTblName(cursor.getString(0));
					m.setHashValue(cursor.getInt(1));
					localLst.add(m);
				} while (cursor.moveToNext());

				// Only the first four entries of each list are compared, so both lists need at
				// least four entries or get throws IndexOutOfBoundsException. Example: online A=5,
				// B=7 and local A=5, B=9, with the other two names equal, give {"B","","",""}, and
				// B's stored hash becomes 7.
				for (int count = 0; count <= 3; count++) {
					OnlineHashTableModel onlineModel = Onlinelst.get(count);

					for (int count1 = 0; count1 <= 3; count1++) {
						OnlineHashTableModel localModel = localLst.get(count1);
						// Names match ignoring case, and the local spelling is the one that goes
						// into the result.
						if (localModel.getTblName().equalsIgnoreCase(
								onlineModel.getTblName())) {
							if (localModel.getHashValue() != onlineModel
									.getHashValue()) {
								table[index] = localModel.getTblName();
								index += 1;
								updateOnlineHashTables(localModel.getTblName(),
										onlineModel.getHashValue());
							}
						}
					}
				}
				cursor.close();
			} else {
				table[0] = "tblFoodCategory";
				table[1] = "tblFood";
				table[2] = "";
				table[3] = "";
				cursor.close();

				insertOnlineHashTables(Onlinelst);
			}

		}
		return table;

	}

	/**
	 * True when the table has at least one row whose IsSync equals NotSync. moveToFirst returns
	 * false on an empty result, so getInt is not reached then.
	 */
	private boolean getCount(String table) {
		cursor = database.rawQuery("SELECT COUNT(*) FROM " + table
				+ " WHERE IsSync = " + SyncStatus.NotSync.getValueString(),
				null);

		boolean hasRows = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return hasRows;
	}

	/**
	 * Returns five fixed slots, each holding the table name if that table has unsynced rows and ""
	 * if not: 0 gym, 1 prescription, 2 supplement, 3 sleep/wakeup, 4 food. Each data source is
	 * opened and closed around its count, but the count itself runs on this instance's database.
	 */
	public String[] checkDataForSync(Context ctx) {
		String[] table = new String[] { "", "", "", "", "" };

		GymDataSource gds = new GymDataSource(ctx);
		gds.open();
		if (getCount("TblGym")) {
			table[0] = "TblGym";
		}
		gds.close();

		PrescriptionDataSource pds = new PrescriptionDataSource(ctx);
		pds.open();
		if (getCount("TblPrescription")) {
			table[1] = "TblPrescription";
		}
		pds.close();
		SupplementDataSource sds = new SupplementDataSource(ctx);
		sds.open();
		if (getCount("TblSupplement")) {
			table[2] = "TblSupplement";
		}
		sds.close();

		SleepWakupDataSource swds = new SleepWakupDataSource(ctx);
		swds.open();
		if (getCount("TblSleepWakup")) {
			table[3] = "TblSleepWakup";
		}
		swds.close();
		FoodDataSource fds = new FoodDataSource(ctx);
		fds.open();
		if (getCount("TblFood")) {
			table[4] = "TblFood";
		}
		fds.close();

		return table;
	}

	/**
	 * Fills each SyncModel by column position in SELECT order: id as int, XML data, and created
	 * date read as text, which matches how GymDataSource writes it.
	 */
	public LinkedList<SyncModel> getGymDataForSync(Context ctx) {
		LinkedList<SyncModel> lst = new LinkedList<SyncModel>();
		GymDataSource gds = new GymDataSource(ctx);
		gds.open();
		cursor = database.rawQuery("SELECT pkGymId,GymData, CreatedDate FROM TblGym"
				+ " Where IsSync = "
				+ SyncStatus.NotSync.getValueString(), null);

		// Every matching row is collected; none gives an empty list.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				SyncModel model = new SyncModel();
				model.pkId = cursor.getInt(0);
				model.Data = cursor.getString(1);
				model.CreatedDate = cursor.getString(2);
				lst.add(model);
			} while (cursor.moveToNext());
		}

		gds.close();
		return lst;
	}

	/**
	 * Same shape as getGymDataForSync, reading TblPrescription.
	 */
	public LinkedList<SyncModel> getPrescriptionDataForSync(Context ctx) {
		LinkedList<SyncModel> lst = new LinkedList<SyncModel>();

		PrescriptionDataSource pds = new PrescriptionDataSource(ctx);
		pds.open();
		cursor = database.rawQuery(
				"SELECT pkPrescriptionId,PrescriptionData, CreatedDate FROM TblPrescription"
						+ " WHERE IsSync = "
						+ SyncStatus.NotSync.getValueString(), null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				SyncModel model = new SyncModel();
				model.pkId = cursor.getInt(0);
				model.Data = cursor.getString(1);
				model.CreatedDate = cursor.getString(2);
				lst.add(model);
			} while (cursor.moveToNext());
		}
		pds.close();
		return lst;
	}

	/**
	 * Same pattern for TblSupplement.
	 */
	public LinkedList<SyncModel> getSupplementDataForSync(Context ctx) {
		LinkedList<SyncModel> lst = new LinkedList<SyncModel>();

		SupplementDataSource sds = new SupplementDataSource(ctx);
		sds.open();
		cursor = database.rawQuery(
				"SELECT pkSupplementId,SupplementData, CreatedDate FROM TblSupplement"
						+ " WHERE IsSync = "
						+ SyncStatus.NotSync.getValueString(), null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				SyncModel model = new SyncModel();
				model.pkId = cursor.getInt(0);
				model.Data = cursor.getString(1);
				model.CreatedDate = cursor.getString(2);
				lst.add(model);
			} while (cursor.moveToNext());
		}
		sds.close();
		return lst;
	}

	/**
	 * Same shape as getGymDataForSync, reading TblSleepWakup.
	 */
	public LinkedList<SyncModel> getSleepWakupDataForSync(Context ctx) {
		LinkedList<SyncModel> lst = new LinkedList<SyncModel>();
		SleepWakupDataSource swds = new SleepWakupDataSource(ctx);
		swds.open();
		cursor = database.rawQuery("SELECT pkSleepWakupId, SleepWakupData, CreatedDate FROM TblSleepWakup"
				+ " WHERE IsSync = " + SyncStatus.NotSync.getValueString(), null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				SyncModel model = new SyncModel();
				model.pkId = cursor.getInt(0);
				model.Data = cursor.getString(1);
				model.CreatedDate = cursor.getString(2);
				lst.add(model);
			} while (cursor.moveToNext());
		}
		swds.close();
		return lst;
	}

	/**
	 * Same shape as getGymDataForSync, reading TblFood.
	 */
	public LinkedList<SyncModel> getFoodDataForSync(Context ctx) {
		LinkedList<SyncModel> lst = new LinkedList<SyncModel>();
		FoodDataSource fds = new FoodDataSource(ctx);
		fds.open();
		cursor = database.rawQuery("SELECT pkFoodId,FoodData, CreatedDate FROM TblFood"
				+ " WHERE IsSync = " + SyncStatus.NotSync.getValueString(),
				null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				SyncModel model = new SyncModel();
				model.pkId = cursor.getInt(0);
				model.Data = cursor.getString(1);
				model.CreatedDate = cursor.getString(2);
				lst.add(model);
			} while (cursor.moveToNext());
		}
		fds.close();
		return lst;
	}

}
