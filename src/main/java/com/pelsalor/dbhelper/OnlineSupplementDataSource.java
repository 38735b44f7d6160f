/*
 * Keeps downloaded supplement categories and supplement names in TblSupplementCategory and
 * TblSupplementName. The two insert methods each wipe and refill one table in a single
 * transaction. The two getters return the stored rows sorted by name, with names filtered by
 * category id. open must run before any other call.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.OnlineSupplementCategoryModel;
import com.pelsalor.models.OnlineSupplementModel;
import com.pelsalor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class OnlineSupplementDataSource {

	public static String TAG = SupplementDataSource.class.getSimpleName();
	Cursor cursor;
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	public boolean isOpen = false;
	
	public OnlineSupplementDataSource(Context context)
	{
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
	 * Returns 1 when the transaction commits. A SQLException returns -1, and the finally block
	 * ends the transaction unmarked, so the earlier delete is undone too.
	 */
	public long insertOnlineSupplementCategory(List<OnlineSupplementCategoryModel> lst)
	{
		try {
			database.beginTransaction();
			// Removes every row with a non-negative online id, so the incoming list becomes the
			// whole table.
			database.delete("TblSupplementCategory", "pkSupplementCategoryOnlineId>=0", null);
			for(OnlineSupplementCategoryModel model:lst)
			{
				ContentValues values = new ContentValues();
				values.put("SupplementCategoryName", model.getCategoryName());
				// The category id is written as text produced by String.valueOf.
				values.put("pkSupplementCategoryOnlineId", String.valueOf(model.getfkOnlineId()));
				database.insert("TblSupplementCategory", null, values);
			}
			
			database.setTransactionSuccessful();
			return 1;
		} catch (SQLException e) {
			Logger.e(TAG, e);
			return -1;
		}
		finally
		{
			database.endTransaction();
		}
	}
	
	public long insertOnlineSupplementNames(List<OnlineSupplementModel> lst)
	{
		try {
			database.beginTransaction();
			// Names are replaced for all categories at once, not per category; a list holding one
			// category's names leaves only those names in the table.
			database.delete("TblSupplementName", "fkSupplementCategoryOnlineId>=0", null);
			for(OnlineSupplementModel model:lst)
			{
				ContentValues values = new ContentValues();
				values.put("SupplementName", model.getSupplementName());
				values.put("fkSupplementCategoryOnlineId", String.valueOf(model.getfkOnlineSupplementCategoryId()));
				database.insert("TblSupplementName", null, values);
			}
			
			database.setTransactionSuccessful();
			return 1;
		} catch (SQLException e) {
			Logger.e(TAG, e);
			return -1;
		}
		finally
		{
			database.endTransaction();
		}
	}
	
	public List<OnlineSupplementCategoryModel> getOnlineSupplementCategory()
	{
		List<OnlineSupplementCategoryModel> lst = new ArrayList<OnlineSupplementCategoryModel>();
		// A local cursor is used here rather than the field; an empty table returns an empty list.
		Cursor cursor = database.rawQuery("select pkSupplementCategoryOnlineId,SupplementCategoryName from TblSupplementCategory Order by SupplementCategoryName", null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do{
				OnlineSupplementCategoryModel model = new OnlineSupplementCategoryModel();
				model.setfkOnlineId(cursor.getInt(0));
				model.setCategoryName(cursor.getString(1));
				
				lst.add(model);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return lst;
	}
	
	public List<OnlineSupplementModel> getOnlineSupplementNames(int onlineCategoryId)
	{
		List<OnlineSupplementModel> lst = new ArrayList<OnlineSupplementModel>();
		// The category id is concatenated unquoted into the SQL; results are sorted by supplement
		// name, and an unknown id gives an empty list.
		Cursor cursor = database.rawQuery("select fkSupplementCategoryOnlineId,SupplementName from TblSupplementName where fkSupplementCategoryOnlineId="+ String.valueOf(onlineCategoryId)+" Order by SupplementName", null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do{
				OnlineSupplementModel model = new OnlineSupplementModel();
				model.setfkOnlineSupplementCategoryId(cursor.getInt(0));
				model.setSupplementName(cursor.getString(1));
				
				lst.add(model);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return lst;
	}
}
