/*
 * Defines the local SQLite schema as public table and column name constants plus private CREATE
 * TABLE strings, and hooks them into the platform open helper. The food, gym, supplement,
 * sleep/wake and prescription tables each keep one serialized text blob per row, with a created
 * date and a sync flag. The other tables hold alarms, the user record, category and name lookups,
 * and per-table hash values. FoodDataSource builds its queries from the public constants, while
 * the create strings run only from onCreate. onUpgrade drops every table and rebuilds the schema
 * from scratch, so raising the version wipes all stored data.
 */
package com.pelsalor.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsalor.utils.Logger;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * File name given to the open helper by the context-only constructor; the helper keeps the
	 * database under this name in the app's private database directory.
	 */
	private static final String Database_Name = "NutritionRxReminder.db";
	/**
	 * Compared with the version stored in the file; raising it makes the helper call onUpgrade,
	 * which discards all rows.
	 */
	private static final int DATABASE_VERSION = 1;

	// FoodTable
	public static final String FoodTable_Name = "TblFood";
	/**
	 * Declared AUTOINCREMENT in the create string, so SQLite never hands the id of a deleted row
	 * to a later insert.
	 */
	public static final String FoodColumn_ID = "pkFoodId";
	public static final String FoodColumn_Data = "FoodData";
	/**
	 * FoodDataSource writes the day here as the decimal text of an int and finds rows by equality
	 * on this column.
	 */
	public static final String FoodColumn_CreatedDate = "CreatedDate";
	/**
	 * Sync flag column name shared by the food, gym, supplement, sleep/wake and prescription
	 * tables; callers store a SyncStatus value as an int.
	 */
	public static final String IsSync = "IsSync";
	/**
	 * Column order fixes the positions FoodDataSource reads from a SELECT * cursor: 0 id, 1 XML
	 * data, 2 created date, 3 sync flag.
	 */
	private static final String FoodTable_Create = "create table " + FoodTable_Name + "(" + FoodColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FoodColumn_Data
			+ " NVARCHAR NOT NULL, " + FoodColumn_CreatedDate + " DATETIME NOT NULL," + IsSync + " INTEGER NOT NULL);";

	// GymTable
	public static final String GymTable_Name = "TblGym";
	public static final String GymColumn_ID = "pkGymId";
	public static final String GymColumn_Data = "GymData";
	/**
	 * Same column name as the food table's created date; each table has its own column of that
	 * name.
	 */
	public static final String GymColumn_CreatedDate = "CreatedDate";
	/**
	 * Same four-column layout as the food table: id, data blob, created date, sync flag.
	 */
	private static final String GymTable_Create = "create table " + GymTable_Name + "(" + GymColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + GymColumn_Data
			+ " NVARCHAR NOT NULL, " + GymColumn_CreatedDate + " DATETIME NOT NULL, " + IsSync + " INTEGER NOT NULL);";

	// SupplememtTable
	public static final String SupplementTable_Name = "TblSupplement";
	public static final String SupplementColumn_ID = "pkSupplementId";
	public static final String SupplementColumn_Data = "SupplementData";
	public static final String SupplementColumn_CreatedDate = "CreatedDate";
	private static final String SupplementTable_Create = "create table " + SupplementTable_Name + "(" + SupplementColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SupplementColumn_Data + " NVARCHAR NOT NULL, " + SupplementColumn_CreatedDate + " DATETIME NOT NULL, " + IsSync + " INTEGER NOT NULL);";

	// Alarm Table
	public static final String AlarmTable_Name = "TblAlarm";
	public static final String AlarmColumn_ID = "pkAlarmId";
	/**
	 * Despite the pk prefix this is an ordinary NOT NULL integer column; the table's only primary
	 * key is pkAlarmId.
	 */
	public static final String AlarmColumn_TypeID = "pkTypeId";
	public static final String AlarmColumn_Type = "AlarmType";
	public static final String AlarmColumn_Name = "AlarmName";
	public static final String AlarmColumn_Desc = "AlarmDescription";
	public static final String AlarmColumn_AlarmDate = "AlarmDate";
	/**
	 * Alarm rows carry a type id and a type instead of a sync flag, and keep the alarm date as
	 * NVARCHAR text rather than DATETIME.
	 */
	private static final String AlarmTable_Create = "create table " + AlarmTable_Name + "(" + AlarmColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ AlarmColumn_TypeID + " INTEGER NOT NULL, " + AlarmColumn_Type + " INTEGER NOT NULL, " + AlarmColumn_Name + " NVARCHAR NOT NULL, " + AlarmColumn_Desc
			+ " NVARCHAR NOT NULL, " + AlarmColumn_AlarmDate + " NVARCHAR NOT NULL);";

	// SleepWakup Table
	public static final String SleepWakupTable_Name = "TblSleepWakup";
	public static final String SleepWakupColumn_ID = "pkSleepWakupId";
	public static final String SleepWakupColumn_Data = "SleepWakupData";
	public static final String SleepWakupColumn_CreatedDate = "CreatedDate";
	/**
	 * Same id, data blob, created date and sync flag layout as the food table.
	 */
	private static final String SleepWakupTable_Create = "create table " + SleepWakupTable_Name + "(" + SleepWakupColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SleepWakupColumn_Data + " NVARCHAR NOT NULL, " + SleepWakupColumn_CreatedDate + " DATETIME NOT NULL, " + IsSync + " INTEGER NOT NULL);";

	// Registration Table
	public static final String RegistrationTable_Name = "TblUser";
	public static final String RegistrationColumn_ID = "pkUserId";
	public static final String RegistrationColumn_Name = "Name";
	public static final String RegistrationColumn_Gender = "Gender";
	public static final String RegistrationColumn_UserName = "UserName";
	public static final String RegistrationColumn_Password = "Password";
	public static final String RegistrationColumn_Address = "Address";
	public static final String RegistrationColumn_DOB = "DOB";
	public static final String RegistrationColumn_CellPhone = "CellPhone";
	public static final String RegistrationColumn_PersonalEmail = "PersonalEmail";
	public static final String RegistrationColumn_WorkEmail = "WorkEmail";
	public static final String RegistrationColumn_Height = "Height";
	public static final String RegistrationColumn_Weight = "Weight";
	public static final String RegistrationColumn_UserType = "UserType";
	public static final String RegistrationColumn_ModifiedWeight = "ModifiedWeight";
	public static final String RegistrationColumn_ActivityDate = "ActivityDate";
	public static final String RegistrationColumn_AccessToken = "AccessToken";
	public static final String RegistrationColumn_Meals = "Meals";
	public static final String RegistrationColumn_SleepTime = "SleepTime";
	public static final String RegistrationColumn_WakeupTime = "WakeupTime";
	public static final String RegistrationColumn_CreatedDate = "CreatedDate";
	public static final String RegistrationColumn_ModifiedDate = "ModifiedDate";
	/**
	 * Every column declared here is NOT NULL with no default, so an insert must supply a value for
	 * each one or SQLite rejects it. Gender, UserType and Meals are INT, Weight and ModifiedWeight
	 * REAL, and Height is text.
	 */
	private static final String RegistrationTable_Create = "create table " + RegistrationTable_Name + "(" + RegistrationColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ RegistrationColumn_Name + " NVARCHAR NOT NULL, " + RegistrationColumn_Gender + " INT NOT NULL, " + RegistrationColumn_UserName + " NVARCHAR NOT NULL, "
			+ RegistrationColumn_Password + " NVARCHAR NOT NULL, " + RegistrationColumn_Address + " NVARCHAR NOT NULL, " + RegistrationColumn_DOB + " DATETIME NOT NULL, "
			+ RegistrationColumn_CellPhone + " NVARCHAR NOT NULL, " + RegistrationColumn_PersonalEmail + " NVARCHAR NOT NULL, " + RegistrationColumn_WorkEmail
			+ " NVARCHAR NOT NULL, " + RegistrationColumn_Height + " NVARCHAR NOT NULL, " + RegistrationColumn_Weight + " REAL NOT NULL, " + RegistrationColumn_UserType
			+ " INT NOT NULL, " + RegistrationColumn_ModifiedWeight + " REAL NOT NULL, " + RegistrationColumn_ActivityDate + " DATETIME NOT NULL, "
			+ RegistrationColumn_AccessToken + " NVARCHAR NOT NULL, " + RegistrationColumn_Meals + " INT NOT NULL, " + RegistrationColumn_CreatedDate
			+ " DATETIME NOT NULL, " + RegistrationColumn_ModifiedDate + " DATETIME NOT NULL);";

	// Prescription Table
	public static final String PrescriptionTable_Name = "TblPrescription";
	public static final String PrescriptionColumn_ID = "pkPrescriptionId";
	public static final String PrescriptionColumn_Data = "PrescriptionData";
	public static final String PrescriptionColumn_CreatedDate = "CreatedDate";
	/**
	 * Same id, data blob, created date and sync flag layout as the food table.
	 */
	private static final String PrescriptionTable_Create = "create table " + PrescriptionTable_Name + "(" + PrescriptionColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PrescriptionColumn_Data + " NVARCHAR NOT NULL, " + PrescriptionColumn_CreatedDate + " DATETIME NOT NULL," + IsSync + " INTEGER NOT NULL);";

	// FoodCategoryTable
	public static final String FoodCategoryTable_Name = "TblFoodCategory";
	public static final String FoodCategoryColumn_ID = "pkFoodCategoryId";
	/**
	 * Category id as known outside this database, kept next to the local autoincrement key.
	 */
	public static final String FoodCategoryColumn_Online_ID = "pkFoodCategoryOnlineId";
	public static final String FoodCategoryColumn_Name = "FoodCategoryName";
	/**
	 * Only the local id is a primary key; the online id has neither NOT NULL nor UNIQUE, so nulls
	 * and repeated values are accepted.
	 */
	private static final String FoodCategoryTable_Create = "create table " + FoodCategoryTable_Name + "(" + FoodCategoryColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FoodCategoryColumn_Online_ID + " INTEGER , " + FoodCategoryColumn_Name + " NVARCHAR NOT NULL);";

	// FoodNameTable
	public static final String FoodNameTable_Name = "TblFoodName";
	public static final String FoodNameColumn_ID = "pkFoodNameId";
	/**
	 * Holds a category's online id, not its local key; no FOREIGN KEY clause is declared, so
	 * SQLite does not check that the category exists.
	 */
	public static final String FoodNameCategoryColumn_ID = "fkFoodCategoryOnlineId";
	public static final String FoodNameColumn_Name = "FoodName";
	private static final String FoodNameTable_Create = "create table " + FoodNameTable_Name + "(" + FoodNameColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FoodNameCategoryColumn_ID + " INTEGER , " + FoodNameColumn_Name + " NVARCHAR NOT NULL);";

	// SupplementCategoryTable
	public static final String SupplementCategoryTable_Name = "TblSupplementCategory";
	public static final String SupplementCategoryColumn_ID = "pkSupplementCategoryId";
	public static final String SupplementCategoryColumn_Online_ID = "pkSupplementCategoryOnlineId";
	public static final String SupplementCategoryColumn_Name = "SupplementCategoryName";
	/**
	 * Unlike the food category table, the online id here is NOT NULL, so every category row must
	 * carry one.
	 */
	private static final String SupplementCategoryTable_Create = "create table " + SupplementCategoryTable_Name + "(" + SupplementCategoryColumn_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SupplementCategoryColumn_Online_ID + " INTEGER NOT NULL, " + SupplementCategoryColumn_Name
			+ " NVARCHAR NOT NULL);";

	// SupplementNameTable
	public static final String SupplementNameTable_Name = "TblSupplementName";
	/**
	 * Same column name as SupplementColumn_ID but in the supplement name table, so a query must
	 * pair it with SupplementNameTable_Name.
	 */
	public static final String SupplementNameColumn_ID = "pkSupplementId";
	/**
	 * Like the food name table, this points at a category by its online id with no declared
	 * foreign key.
	 */
	public static final String SupplementNameColumn_CategoryID = "fkSupplementCategoryOnlineId";
	public static final String SupplementNameColumn_Name = "SupplementName";
	private static final String SupplementNameTable_Create = "create table " + SupplementNameTable_Name + "(" + SupplementNameColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SupplementNameColumn_CategoryID + " INTEGER, " + SupplementNameColumn_Name + " NVARCHAR NOT NULL);";

	// Hash Table
	public static final String HashTable_Name = "tblHashTable";
	public static final String HashTableColumn_ID = "pkHashTableId";
	public static final String HashTableColumn_TableName = "tblName";
	public static final String HashTableColumn_HashValue = "HashValue";
	/**
	 * tblName has no UNIQUE constraint, so the schema itself allows several hash rows for one
	 * table name.
	 */
	private static final String HashTable_Create = "create table " + HashTable_Name + "(" + HashTableColumn_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ HashTableColumn_TableName + " NVARCHAR NOT NULL, " + HashTableColumn_HashValue + " INTEGER NOT NULL);";

	/**
	 * Lets a caller pick the file name, cursor factory and version, for example to open a separate
	 * database file; creation and upgrade behave the same.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Used by the data sources: fixed file name, default cursor factory and the version constant
	 * above.
	 */
	public DBHelper(Context context)
	{
		super(context, Database_Name, null, DATABASE_VERSION);
	}

	/**
	 * The helper calls this only when the file has no schema yet and runs it inside its own
	 * transaction, so if any of the twelve statements throws, none of the tables is kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// No table declares a foreign key, so the order of these statements does not matter.
		database.execSQL(FoodTable_Create);
		database.execSQL(GymTable_Create);
		database.execSQL(SupplementTable_Create);
		database.execSQL(AlarmTable_Create);
		database.execSQL(SleepWakupTable_Create);
		database.execSQL(RegistrationTable_Create);
		database.execSQL(PrescriptionTable_Create);
		database.execSQL(FoodCategoryTable_Create);
		database.execSQL(FoodNameTable_Create);
		database.execSQL(SupplementCategoryTable_Create);
		database.execSQL(SupplementNameTable_Create);
		database.execSQL(HashTable_Create);
	}

	/**
	 * Every table is dropped, since onCreate then recreates all twelve and creating a table that
	 * still exists throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Logged at debug level before any table is dropped.
		Logger.d(DBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + FoodTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + GymTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + SupplementTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + AlarmTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + SleepWakupTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + RegistrationTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + PrescriptionTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + FoodCategoryTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + FoodNameTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + SupplementCategoryTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + SupplementNameTable_Name);
		db.execSQL("DROP TABLE IF EXISTS " + HashTable_Name);
		// Recreates all twelve tables empty; the helper then records newVersion, so this runs
		// again only after the next version bump.
		onCreate(db);
	}
}
