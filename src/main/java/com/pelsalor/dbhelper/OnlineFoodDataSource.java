/*
 * Stores and reads downloaded food categories and food names in TblFoodCategory and TblFoodName.
 * Each insert method replaces a whole table inside one transaction, and the getters read the rows
 * back into model lists. open must be called first to set the database handle.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.OnlineFoodCategoryModel;
import com.pelsalor.models.OnlineFoodModel;
import com.pelsalor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class OnlineFoodDataSource {

	String TAG = OnlineFoodDataSource.class.getSimpleName();
	Cursor cursor;
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	public boolean isOpen = false;
	
	public OnlineFoodDataSource(Context context)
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
	 * Returns 1 once the delete and the inserts are marked successful. On a SQLException it
	 * returns -1, and endTransaction runs without setTransactionSuccessful, so everything is
	 * rolled back, including the deletion of the old rows.
	 */
	public long insertOnlineFoodCategory(List<OnlineFoodCategoryModel> lst)
	{
		try {
			database.beginTransaction();
			// The ">=0" condition clears rows with any non-negative online id, so the incoming
			// list replaces the table.
			database.delete("TblFoodCategory", "pkFoodCategoryOnlineId>=0", null);
			for(OnlineFoodCategoryModel model:lst)
			{
				ContentValues values = new ContentValues();
				values.put("FoodCategoryName", model.getCategoryName());
				// The online id is stored as its decimal text.
				values.put("pkFoodCategoryOnlineId", String.valueOf(model.getfkOnlineId()));
				
				database.insert("TblFoodCategory", null, values);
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
	
	public long insertOnlineFood(List<OnlineFoodModel> lst)
	{
		try {
			database.beginTransaction();
			// Food names are cleared and rewritten the same way, independently of the categories.
			database.delete("TblFoodName", "fkFoodCategoryOnlineId>=0", null);
			for(OnlineFoodModel model:lst)
			{
				ContentValues values = new ContentValues();
				values.put("FoodName", model.getFoodName());
				values.put("fkFoodCategoryOnlineId", String.valueOf(model.getfkOnlineFoodCategoryId()));
				
				database.insert("TblFoodName", null, values);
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
	
	public List<OnlineFoodCategoryModel> getFoodCategories() {
		List<OnlineFoodCategoryModel> lst = new ArrayList<OnlineFoodCategoryModel>();
		// Rows come back in whatever order SQLite returns them; the shared cursor field is
		// reassigned and then closed here.
		cursor = database.rawQuery("SELECT pkFoodCategoryOnlineId, FoodCategoryName FROM TblFoodCategory", null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do{
				OnlineFoodCategoryModel m = new OnlineFoodCategoryModel();
				m.setfkOnlineId(cursor.getInt(0));
				m.setCategoryName(cursor.getString(1));
				lst.add(m);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return lst;
	}
	
	public List<OnlineFoodModel> getFoodNames(int categoryId) {
		List<OnlineFoodModel> lst = new ArrayList<OnlineFoodModel>();
		// The id is compared as quoted text with NOCASE, and the names are sorted; an unknown
		// category gives an empty list.
		cursor = database.rawQuery("SELECT fkFoodCategoryOnlineId,FoodName FROM TblFoodName WHERE fkFoodCategoryOnlineId = '" + categoryId
                + "' COLLATE NOCASE ORDER BY FoodName", null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do{
				OnlineFoodModel m = new OnlineFoodModel();
				m.setfkOnlineFoodCategoryId(cursor.getInt(0));
				m.setFoodName(cursor.getString(1));
				lst.add(m);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return lst;
	}
}
