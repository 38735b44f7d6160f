/*
 * Rebuilds and reads a table of alarm rows (TblAlarm) drawn from a day's supplement, food, gym and
 * prescription entries. insertAlarmDiary, called directly or through resetAlarms, clears the table
 * and refills it with the tasks that getAlarmsData gathers. getAlarmsData opens each of the four
 * diary data sources in turn to collect them. The read methods map rows to NutritionTask by column
 * position. getNutritionTask also asks getLastNutritionTask whether its row is the latest type-0
 * alarm. open must run before any other call, because every method uses the database field it
 * sets.
 */
package com.pelsalor.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.CurrentPrescriptionDiary;
import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.FoodType;
import com.pelsalor.models.Gym;
import com.pelsalor.models.Prescription;
import com.pelsalor.models.Supplement;
import com.pelsalor.services.NutritionTask;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationDataSource
{

	String					TAG		= NotificationDataSource.class.getSimpleName();
	Cursor					cursor;
	private DBHelper		dbHelper;
	private SQLiteDatabase	database;
	/**
	 * A flag set only by open and close; none of the methods here check it before querying.
	 */
	public boolean			isOpen	= false;
	Context					ctx		= null;

	public NotificationDataSource(Context context)
	{
		// The context is kept because getAlarmsData builds the four other data sources from it.
		ctx = context;
		dbHelper = new DBHelper(ctx);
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

	public void resetAlarms(int date)
	{
		insertAlarmDiary(date);
	}

	public List<NutritionTask> getAlarms()
	{
		// Columns are read by position: 0 id, 1 type id, 2 alarm type value, 3 name, 4
		// description, 5 alarm time.
		Cursor cursor = database.rawQuery("select * from TblAlarm", null);
		List<NutritionTask> lstTask = new ArrayList<NutritionTask>();
		// The count check is needed because the do-while reads the first row before it tests
		// moveToNext; an empty table yields an empty list.
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do
			{
				NutritionTask nt = new NutritionTask();
				nt.setAlarmType(AlarmType.toAlarmType(cursor.getInt(2)));
				nt.setAlarmTime(cursor.getString(5));
				nt.setDescription(cursor.getString(4));
				nt.setId(cursor.getInt(0));
				nt.setName(cursor.getString(3));
				nt.setTypeId(cursor.getInt(1));

				lstTask.add(nt);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return lstTask;
	}
	
	public List<NutritionTask> getAlarmsForNotification()
	{
		// Uses the same column mapping as getAlarms, but leaves out rows whose AlarmDate equals
		// -1.
		Cursor cursor = database.rawQuery("select * from TblAlarm where AlarmDate!=-1", null);
		List<NutritionTask> lstTask = new ArrayList<NutritionTask>();
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do
			{
				NutritionTask nt = new NutritionTask();
				nt.setAlarmType(AlarmType.toAlarmType(cursor.getInt(2)));
				nt.setAlarmTime(cursor.getString(5));
				nt.setDescription(cursor.getString(4));
				nt.setId(cursor.getInt(0));
				nt.setName(cursor.getString(3));
				nt.setTypeId(cursor.getInt(1));

				lstTask.add(nt);
			} while (cursor.moveToNext());

		}
		cursor.close();

		return lstTask;
	}
	
	public NutritionTask getNutritionTask(int id)
	{
		Cursor cursor = database.rawQuery("select * from TblAlarm where pkAlarmId=" + id, null);
		NutritionTask nTask = null;
		// Any count other than one, including zero, leaves the result null, and the last-meal
		// check below is then skipped.
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			nTask = new NutritionTask();
			nTask.setAlarmType(AlarmType.toAlarmType(cursor.getInt(2)));
			nTask.setAlarmTime(cursor.getString(5));
			nTask.setDescription(cursor.getString(4));
			nTask.setId(cursor.getInt(0));
			nTask.setName(cursor.getString(3));
			nTask.setTypeId(cursor.getInt(1));
		}
		cursor.close();
		/* check is last meal */

		NutritionTask nTaskLast = getLastNutritionTask();
		// The flag is true only when this row has the same id as the type-0 alarm with the
		// greatest AlarmDate. For example, ids 7 and 7 give true, and ids 7 and 9 give false.
		if (nTask != null)
		{
			if (nTaskLast == null || nTaskLast.getId() != nTask.getId())
				nTask.setIsLastMeal(false);
			else
				nTask.setIsLastMeal(true);
		}

		return nTask;
	}

	public NutritionTask getDeletedNutritionTask(int typeId, AlarmType type)
	{
		// Looks the row up by the source entry's id and alarm type, since getAlarmsData stores the
		// source pkId as the type id; it returns null unless exactly one row matches.
		Cursor cursor = database.rawQuery("select * from TblAlarm where pkTypeId=" + typeId
				+ " and AlarmType = " + type.getValue(), null);
		NutritionTask nTask = null;
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			nTask = new NutritionTask();
			nTask.setAlarmType(AlarmType.toAlarmType(cursor.getInt(2)));
			nTask.setAlarmTime(cursor.getString(5));
			nTask.setDescription(cursor.getString(4));
			nTask.setId(cursor.getInt(0));
			nTask.setName(cursor.getString(3));
			nTask.setTypeId(cursor.getInt(1));
		}
		cursor.close();
		return nTask;
	}

	public NutritionTask getLastNutritionTask()
	{
		Cursor cursor = database.rawQuery(
				"select * from TblAlarm where AlarmType = 0 order by AlarmDate desc LIMIT 1", null);
		NutritionTask nTask = null;
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			nTask = new NutritionTask();
			nTask.setAlarmType(AlarmType.toAlarmType(cursor.getInt(2)));
			nTask.setAlarmTime(cursor.getString(5));
			nTask.setDescription(cursor.getString(4));
			nTask.setId(cursor.getInt(0));
			nTask.setName(cursor.getString(3));
			nTask.setTypeId(cursor.getInt(1));
		}
		cursor.close();
		return nTask;
	}

	public int insertAlarmDiary(int date)
	{
		int result = 0;
		// Every row is removed first, so the table holds only the tasks produced by this call.
		database.delete("TblAlarm", "pkAlarmId>=1", null);
		List<NutritionTask> lst = getAlarmsData(date);

		for (NutritionTask t : lst)
		{
			ContentValues values = new ContentValues();
			values.put("AlarmDate", t.getAlarmTime());
			values.put("AlarmDescription", t.getDescription());
			values.put("AlarmName", t.getName());
			values.put("AlarmType", t.getAlarmTypeInt());
			values.put("pkTypeId", t.getTypeId());
			// result keeps only the id from the last insert, or stays 0 when the list is empty; a
			// failed insert gives -1, as SQLiteDatabase.insert reports it.
			result = (int) database.insert("TblAlarm", null, values);
		}
		
		return result;
	}
	
	public void deleteAlarmDiary()
	{
		// Performs the same full clear as insertAlarmDiary, without refilling the table.
		database.delete("TblAlarm", "pkAlarmId>=1", null);
	}

	/**
	 * Each source is opened and closed in its own try block, so a failure in one source leaves its
	 * diary null and the others still contribute.
	 */
	private List<NutritionTask> getAlarmsData(int date)
	{
		Logger.d(TAG + " getAlarmsData", String.valueOf(date));
		List<NutritionTask> alarms = new ArrayList<NutritionTask>();
		SupplementDataSource sd = new SupplementDataSource(ctx);
		FoodDataSource fd = new FoodDataSource(ctx);
		GymDataSource gd = new GymDataSource(ctx);
		PrescriptionDataSource pds = new PrescriptionDataSource(ctx);

		CurrentSupplementDiary csd = null;
		CurrentFoodDiary cfd = null;
		CurrentGymDiary cgd = null;
		CurrentPrescriptionDiary cpd = null;

		try
		{
			sd.open();
			// "CreatedDate" names the column that the date argument is matched against.
			csd = sd.getSupplementDiary(date, "CreatedDate");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			sd.close();
		}

		try
		{
			fd.open();
			cfd = fd.getFoodDiary(date, "CreatedDate");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			fd.close();
		}

		try
		{
			gd.open();
			// The gym diary is fetched without the date; the day-of-week filter below picks the
			// entries instead.
			cgd = gd.getGymDiary();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			gd.close();
		}

		try
		{
			pds.open();
			cpd = pds.getPrescriptionDiary(date, "CreatedDate");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			pds.close();
		}

		if (csd != null && csd.supplementDiary != null)
		{
			for (Supplement s : csd.supplementDiary.ListSupplementDiary)
			{
				// The timer is looked up for today's date from Utils.getCurrentDateInt, not for
				// the date argument, and entries with an empty timer get no alarm.
				if (!TextUtils.isEmpty(s.getTimer(Utils.getCurrentDateInt())))
				{
					NutritionTask nt = new NutritionTask();
					nt.setAlarmType(AlarmType.Supplement);
					nt.setAlarmTime(s.getTimer(Utils.getCurrentDateInt()));
					nt.setDescription("");
					nt.setId(s.pkId);
					// Both the id and the type id take the source pkId; getDeletedNutritionTask
					// later matches on that value. The name passes through
					// Utils.decodeBase64ToString before it is stored.
					nt.setTypeId(s.pkId);
					nt.setName(Utils.decodeBase64ToString(s.Name));
					alarms.add(nt);
				}
			}
		}

		if (cfd != null && cfd.foodDiary.ListFoodDiary != null)
		{
			for (FoodType ft : cfd.foodDiary.ListFoodDiary)
			{
				NutritionTask nt = new NutritionTask();
				nt.setAlarmType(AlarmType.Food);
				nt.setAlarmTime(ft.Timer);
				nt.setDescription("");
				nt.setId(ft.pkId);
				nt.setTypeId(ft.pkId);
				nt.setName(ft.Name);
				alarms.add(nt);
			}
		}

		if (cgd != null && cgd.gymDiary != null)
		{
			final Calendar c = Calendar.getInstance();
			// Calendar numbers Sunday as 1, so this value runs from 0 to 6. On a Wednesday
			// DAY_OF_WEEK is 4, so only the gym entry whose pkId is 3 becomes an alarm.
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			for (Gym g : cgd.gymDiary.ListGymDiary)
			{
				if (dayOfWeek == g.pkId)
				{
					NutritionTask nt = new NutritionTask();
					nt.setAlarmType(AlarmType.Gym);
					nt.setAlarmTime(g.Timer);
					nt.setDescription("");
					nt.setId(g.pkId);
					nt.setTypeId(g.pkId);
					nt.setName(g.Day);
					alarms.add(nt);
				}
			}
		}

		if (cpd != null && cpd.prescriptionDiary != null
				&& cpd.prescriptionDiary.ListPrescriptionDiary.size() > 0)
		{
			for (Prescription p : cpd.prescriptionDiary.ListPrescriptionDiary)
			{
				if (!TextUtils.isEmpty(p.getTimer(Utils.getCurrentDateInt())))
				{

					NutritionTask nt = new NutritionTask();
					nt.setAlarmType(AlarmType.Prescription);
					nt.setAlarmTime(p.getTimer(Utils.getCurrentDateInt()));
					nt.setDescription("");
					nt.setId(p.pkId);
					nt.setTypeId(p.pkId);
					nt.setName(Utils.decodeBase64ToString(p.Name));
					alarms.add(nt);
				}
			}
		}

		// The list keeps source order: supplements, then food, gym and prescriptions.
		return alarms;
	}
}
