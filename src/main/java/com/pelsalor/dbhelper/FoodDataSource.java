/*
 * Reads and writes food diary rows in DBHelper's food table, where each row holds one day's diary
 * as XML text with its date and sync flag. open must be called before any other method, since
 * every statement goes through the database field it assigns, and close releases the connection
 * through the helper. Diaries are serialized by the Simple XML Persister into one shared byte
 * buffer through the output stream at the end of the class, and parsed back from the cursor's data
 * column. Dates arrive as ints, such as the one Utils.getCurrentDateInt returns, and are stored as
 * their decimal text.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.Food;
import com.pelsalor.models.FoodDiary;
import com.pelsalor.models.FoodType;
import com.pelsalor.models.SyncFoodDiaryModel;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FoodDataSource
{
	String TAG = FoodDataSource.class.getSimpleName();
	// Database fields
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	private String[] allColumns = { DBHelper.FoodColumn_ID, DBHelper.FoodColumn_Data, DBHelper.FoodColumn_CreatedDate };
	/**
	 * Reassigned and closed by each query method before it returns, so no cursor stays open
	 * between calls.
	 */
	Cursor cursor;

	public FoodDataSource(Context context)
	{
		dbHelper = new DBHelper(context);
	}

	/**
	 * Until this runs, database is null and every other method fails; the first call may create or
	 * upgrade the schema through DBHelper.
	 */
	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the helper's connection; open must run again before further use.
	 */
	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Delegates unchanged to insertFoodDiary.
	 */
	public long insertFoodDiaryFromSync(String xmlFoodData, int date, int IsSync)
	{
		return insertFoodDiary(xmlFoodData, date, IsSync);
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails. Existing rows for the same
	 * date are not checked, so inserting one day twice stores two rows, and getFoodDiary then
	 * returns an empty diary for that day.
	 */
	public long insertFoodDiary(String xmlFoodData, int date, int IsSync)
	{
		ContentValues values = new ContentValues();
		values.put(DBHelper.IsSync, IsSync);
		values.put(DBHelper.FoodColumn_Data, xmlFoodData);
		// The int is stored as its decimal text, so date 7 is written as "7".
		values.put(DBHelper.FoodColumn_CreatedDate, String.valueOf(date));

		long result = database.insert(DBHelper.FoodTable_Name, null, values);
		return result;
	}

	/**
	 * Inserts every model inside one transaction and returns 1 once it is marked successful, even
	 * for an empty list; returns -1 if an SQLException escapes, in which case no row of this batch
	 * is kept.
	 */
	public long insertFoodDiaryFromSync(List<SyncFoodDiaryModel> lst, int IsSync)
	{
		try
		{
			database.beginTransaction();
			for (SyncFoodDiaryModel model : lst)
			{
				ContentValues values = new ContentValues();
				values.put(DBHelper.IsSync, IsSync);
				values.put(DBHelper.FoodColumn_Data, model.getData());
				values.put(DBHelper.FoodColumn_CreatedDate, String.valueOf(model.getCreatedDate()));
				database.insert(DBHelper.FoodTable_Name, null, values);
			}
			database.setTransactionSuccessful();
			return 1;
		}
		catch (SQLException e)
		{
			Logger.e(TAG, e);
			return -1;
		}
		finally
		{
			// Runs on both paths: commits if setTransactionSuccessful was reached, otherwise rolls
			// back.
			database.endTransaction();
		}
	}

	/**
	 * Removes every row stored under that day, not just one, and returns the number deleted, 0 if
	 * none.
	 */
	public long deleteFoodDiary(int date)
	{
		String where = DBHelper.FoodColumn_CreatedDate + " = " + String.valueOf(date);
		Logger.d(TAG, where);
		long result = database.delete(DBHelper.FoodTable_Name, where, null);
		return result;
	}

	/**
	 * Replaces the XML and sync flag of the row with that id and leaves its date alone; returns
	 * the number of rows changed, 0 if the id is absent.
	 */
	public long updateFoodDiary(long pkId, String xmlFoodData, int IsSync)
	{
		ContentValues values = new ContentValues();
		values.put(DBHelper.IsSync, IsSync);
		values.put(DBHelper.FoodColumn_Data, xmlFoodData);
		long result = database.update(DBHelper.FoodTable_Name, values, DBHelper.FoodColumn_ID + " = " + pkId, null);
		return result;
	}

	/**
	 * Changes only the sync flag; the XML and date stay as they are.
	 */
	public long updateFoodDiarySyncStatus(long pkId, int IsSync)
	{
		ContentValues values = new ContentValues();
		values.put(DBHelper.IsSync, IsSync);
		long result = database.update(DBHelper.FoodTable_Name, values, DBHelper.FoodColumn_ID + " = " + pkId, null);
		return result;
	}

	/**
	 * Returns the XML that was written. If serialization throws, whatever it had written to the
	 * buffer is stored instead.
	 */
	public String updateFoodDiary(long pkId, FoodDiary fd, int IsSync)
	{
		Serializer serializer = new Persister();
		// Clears XML left in the shared buffer by an earlier call so only this diary is stored.
		buffer.reset();
		try
		{
			serializer.write(fd, output);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		String outPut = output.toString();

		ContentValues values = new ContentValues();
		values.put(DBHelper.IsSync, IsSync);
		values.put(DBHelper.FoodColumn_Data, outPut);

		// The update's row count is discarded, so a missing id still returns the XML.
		database.update(DBHelper.FoodTable_Name, values, DBHelper.FoodColumn_ID + " = " + pkId, null);

		return outPut;
	}

	/**
	 * coloumnName is spliced into the SQL unquoted, so it must be a real column such as
	 * DBHelper.FoodColumn_CreatedDate. The result is filled only when exactly one row matches;
	 * with zero or several matches a new, unfilled CurrentFoodDiary is returned.
	 */
	public CurrentFoodDiary getFoodDiary(long date, String coloumnName)
	{
		CurrentFoodDiary currentFoodDiary = new CurrentFoodDiary();
		cursor = database.rawQuery("SELECT * FROM " + DBHelper.FoodTable_Name + " WHERE " + coloumnName + " = " + "'" + date + "'" + " COLLATE NOCASE", null);
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			Serializer serializer = new Persister();
			// The long id is narrowed through parseInt, which throws NumberFormatException for ids
			// beyond the int range.
			currentFoodDiary.pkId = Integer.parseInt(String.valueOf(cursor.getLong(0)));
			try
			{
				// If the XML cannot be parsed, the trace is printed and foodDiary keeps its
				// default while pkId and createdDate are still set.
				currentFoodDiary.foodDiary = serializer.read(FoodDiary.class, cursor.getString(1));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			currentFoodDiary.createdDate = cursor.getLong(2);
		}
		cursor.close();
		return currentFoodDiary;
	}

	/**
	 * Returns how many diary rows carry today's date int: 0 for none, above 1 when the same day
	 * was inserted more than once.
	 */
	public int checkTodayFoodDiary()
	{
		int i = 0;
		// A COUNT query always yields one row, so that branch is the normal path.
		cursor = database.rawQuery("SELECT COUNT(*) FROM " + DBHelper.FoodTable_Name + " WHERE " + DBHelper.FoodColumn_CreatedDate + " = " + Utils.getCurrentDateInt(), null);
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			i = cursor.getInt(0);
		}
		cursor.close();
		return i;
	}

	/**
	 * Stores a sample diary for user 1 under date -1 with two meals, Breakfast and Lunch, each
	 * holding four foods keyed 0 to 3. Carbs and fat scale with the key: key 3 gives 3 * 1.27 =
	 * 3.81 carbs and 3 * 0.2 = 0.6 fat, up to double rounding.
	 */
	public void insertTempData()
	{
		FoodDiary fd = new FoodDiary();
		fd.ListFoodDiary = new ArrayList<FoodType>();
		fd.UserId = 1;
		FoodType lst = new FoodType();
		lst.pkId = 1;
		lst.Name = "Breakfast";
		lst.Timer = Utils.getCurrentTimeString();
		lst.ListFood = new ArrayList<Food>();

		for (int i = 0; i < 4; i++)
		{
			Food food = new Food();
			food.Name = "Apple " + String.valueOf(i);
			food.Carbs = i * 1.27;
			food.Fat = i * 0.2;
			food.key = i;
			lst.ListFood.add(food);
		}
		fd.ListFoodDiary.add(lst);

		lst = new FoodType();
		// Both sample meals get pkId 1.
		lst.pkId = 1;
		lst.Name = "Lunch";
		lst.Timer = Utils.getCurrentTimeString();
		lst.ListFood = new ArrayList<Food>();

		for (int i = 0; i < 4; i++)
		{
			Food food = new Food();
			food.Name = "Banana " + String.valueOf(i);
			food.Carbs = i * 1.27;
			food.Fat = i * 0.2;
			food.key = i;
			lst.ListFood.add(food);
		}
		fd.ListFoodDiary.add(lst);

		Serializer serializer = new Persister();
		buffer.reset();
		try
		{
			serializer.write(fd, output);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		insertFoodDiary(output.toString(), -1, SyncStatus.NotSync.getValue());
	}

	/**
	 * Serializes the diary and inserts it as a new row for that date, returning the row id or -1;
	 * if serialization throws, whatever XML was written so far is stored.
	 */
	public long insertData(FoodDiary fd, int date, int IsSync)
	{
		Serializer serializer = new Persister();
		buffer.reset();
		try
		{
			serializer.write(fd, output);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return insertFoodDiary(output.toString(), date, IsSync);
	}

	/**
	 * One buffer is shared by every serialize call on this instance; each call clears it first, so
	 * output holds only that call's XML. The bytes are read back as the UTF-8 the serializer
	 * writes.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Adapter that lets the serializer write into buffer; its toString decodes every byte written
	 * since the last reset.
	 */
	OutputStream output = new OutputStream()
			{
		@Override
		public void write(int b) throws IOException
		{
			// Each byte the serializer emits is appended to the shared buffer.
			buffer.write(b);
		}

		@Override
		public String toString()
		{
			return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
		}
			};
}
