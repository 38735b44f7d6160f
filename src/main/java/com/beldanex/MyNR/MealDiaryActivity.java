/*
 * Shows one day's meal diary as a list of meal headers, each followed by its foods or a
 * placeholder row, and lets the user step back through days or forward up to today. The diary for
 * the selected date is fetched from the application object into cfd, turned into the row list
 * lstMeal by changeDiaryToMeal, and handed to MealAdapter. Every edit (removing a food, adding one
 * picked in another screen, changing a meal time) changes cfd first, rebuilds the rows, then runs
 * updateMealDataTask to store and sync the diary. selectedMeal and selectedMealPkId carry the
 * tapped meal from the popup menu to the later callbacks.
 */
package com.beldanex.MyNR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.FoodDataSource;
import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.Food;
import com.pelsalor.models.FoodType;
import com.pelsalor.models.Meal;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.PopupMenu;
import com.pelsalor.widget.PopupMenuItem;
import com.pelsalor.widget.TimepickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

public class MealDiaryActivity extends SherlockFragment implements iOnMealClick, PopupMenu.OnItemSelectedListener
{
	String TAG = MealDiaryActivity.class.getSimpleName();

	Activity activity;

	LayoutInflater inflater;

	ListView lvMealDiary;
	ImageView imageBtnAction;
	ImageButton btnNext, btnPrevious;
	TextView txtDate;

	Date date;
	SimpleDateFormat datNameFormat;
	Calendar calendar;

	PopupMenu menu;
	String contextMenuHeader;

	/**
	 * Meal that a returned food is added to; set from the tapped meal or from the notification
	 * arguments in onCreateView.
	 */
	int selectedMealPkId = 0;

	/**
	 * Shown date as an integer in Utils.db_dateFormat; it is the lookup key for getMeals and is
	 * compared with Utils.getCurrentDateInt to stop at today.
	 */
	int selectedDate;

	/**
	 * Ids passed to PopupMenu.add and matched in onItemSelected; MENU_CANCEL has no case there, so
	 * choosing it changes nothing.
	 */
	private static final int MENU_EDIT = 0;
	private static final int MENU_ADD = 1;
	private static final int MENU_REMINDER = 2;
	private static final int MENU_CANCEL = 3;

	/**
	 * Shared by the food picker and the notification screen; onActivityResult checks only the
	 * result code and extras, not this code.
	 */
	public static int REQUEST_CODE = 135;
	public static String MEAL_KEY = "meal_key";
	public static String SELECTED_FOOD = "selected_food";

	/**
	 * Flattened rows rebuilt from cfd; the adapter is usually pointed at this same list.
	 */
	LinkedList<Meal> lstMeal;
	MealAdapter adapter;
	Meal selectedMeal;
	CurrentFoodDiary cfd;

	ProgressDialog prg;

	ActionBar actionBar;

	/**
	 * Set by the time picker handler and cleared in onPostExecute, so the notification broadcast
	 * follows only a saved time change.
	 */
	boolean isTimeChanged;
	boolean isTimerCanceled;

	TimepickerFragment dialog;

	public MealDiaryActivity()
	{
		// A retained instance keeps fields such as date when the activity is recreated, which
		// onCreateView relies on.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity attachedActivity)
	{
		activity = attachedActivity;
		super.onAttach(activity);
		menu = new PopupMenu(activity);
		menu.setOnItemSelectedListener(this);
		menu.add(MENU_EDIT, R.string.popupMenuEdit);
		menu.add(MENU_ADD, R.string.popupMenuAddFood);
		menu.add(MENU_REMINDER, R.string.popupMenuSetReminder);
		menu.add(MENU_CANCEL, R.string.popupMenuCancel);
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.getCustomView();
		// The action bar's custom view must contain imageBtnAction; it stays hidden until edit
		// mode is entered.
		imageBtnAction = (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction);
		imageBtnAction.setVisibility(View.GONE);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			Drawable d = getResources().getDrawable(R.drawable.close_icon_background);
			imageBtnAction.setBackgroundDrawable(d);
		}
		else
		{
			imageBtnAction.setBackground(getResources().getDrawable(R.drawable.close_icon_background));
		}
		imageBtnAction.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Leave edit mode: clear the delete flags
				adapter.mealList = getEditedMealList(false);
				adapter.notifyDataSetChanged();
				imageBtnAction.setVisibility(View.GONE);
			}
		});
		isTimeChanged = false;
		calendar = Utils.getCurrentDate();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflater = layoutInflater;
		View view = inflater.inflate(R.layout.activity_meal_diary, container, false);
		lvMealDiary = (ListView) view.findViewById(R.id.lvMealDiary);
		// The context menu is registered, but onContextItemSelected only defers to the superclass.
		activity.registerForContextMenu(lvMealDiary);
		lvMealDiary.setVisibility(View.VISIBLE);
		btnPrevious = (ImageButton) view.findViewById(R.id.btnPrevious);
		btnNext = (ImageButton) view.findViewById(R.id.btnNext);
		txtDate = (TextView) view.findViewById(R.id.txtDate);
		calendar = Utils.getCurrentDate();
		// A retained instance shows again the date it showed before the configuration change.
		if (date != null)
			calendar.setTime(date);
		datNameFormat = new SimpleDateFormat("EEEE, MM/dd/yyyy");
		date = calendar.getTime();
		txtDate.setText(datNameFormat.format(date));
		selectedDate = Integer.parseInt(Utils.db_dateFormat.format(date));
		// Next is disabled when the shown day is today or later, so no future day can be reached.
		if (Integer.parseInt(Utils.db_dateFormat.format(date)) >= Utils.getCurrentDateInt())
		{
			btnNext.setEnabled(false);
		}
		btnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Moves one day ahead; getMealList replaces lstMeal and cfd, so the adapter must
				// be given the new list.
				calendar.add(Calendar.DATE, 1);
				date = calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				selectedDate = Integer.parseInt(Utils.db_dateFormat.format(date));
				if (selectedDate >= Utils.getCurrentDateInt())
				{
					btnNext.setEnabled(false);
				}
				lvMealDiary.setVisibility(View.VISIBLE);
				imageBtnAction.setVisibility(View.GONE);
				getMealList();
				// An empty list (no diary or no meals for the day) hides the list and shows an
				// info message instead.
				if (lstMeal.size() != 0)
				{
					lvMealDiary.setVisibility(View.VISIBLE);
					adapter.setDate(selectedDate);
					adapter.mealList = lstMeal;
					adapter.notifyDataSetChanged();
				}
				else
				{
					lvMealDiary.setVisibility(View.GONE);
					Crouton.makeText(getSherlockActivity(), getString(R.string.no_record_message), Style.INFO).show();
				}
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Moves one day back with no lower bound, and re-enables Next once the day is
				// before today.
				calendar.add(Calendar.DATE, -1);
				date = calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				selectedDate = Integer.parseInt(Utils.db_dateFormat.format(date));
				if (selectedDate < Utils.getCurrentDateInt())
				{
					btnNext.setEnabled(true);
				}
				imageBtnAction.setVisibility(View.GONE);
				getMealList();
				if (lstMeal.size() != 0)
				{
					lvMealDiary.setVisibility(View.VISIBLE);
					adapter.setDate(selectedDate);
					adapter.mealList = lstMeal;
					adapter.notifyDataSetChanged();
				}
				else
				{
					lvMealDiary.setVisibility(View.GONE);
					Crouton.makeText(getSherlockActivity(), getString(R.string.no_record_message), Style.INFO).show();
				}
			}
		});
		// Arguments mean the screen was opened from a notification; the meal id is kept so a food
		// returned to onActivityResult is added to that meal.
		Bundle extras = getArguments();
		if (extras != null)
		{
			Intent intent = new Intent(getActivity().getApplicationContext(), FoodNotificationFragment.class);
			selectedMealPkId = extras.getInt("com.pelsalor.NUTRITION_ID");
			intent.putExtra("com.pelsalor.NUTRITION_ID", selectedMealPkId);
			intent.putExtra("com.pelsalor.NUTRITION_TASK", extras.getString("com.pelsalor.NUTRITION_TASK"));
			startActivityForResult(intent, REQUEST_CODE);
		}
		// The adapter's meal taps and food deletions come back to this fragment through
		// onMealClickListner.
		adapter = new MealAdapter(inflater, getMealList());
		adapter.onMealClickListner = this;
		lvMealDiary.setAdapter(adapter);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{

		return super.onContextItemSelected(item);
	}

	/**
	 * Replaces cfd with the diary for selectedDate, so later edits and saves apply to the shown
	 * day; a diary with no foodDiary yields an empty list.
	 */
	private LinkedList<Meal> getMealList()
	{
		lstMeal = new LinkedList<Meal>();
		cfd = NutritionRxReminderApplication.Instance.getMeals(selectedDate);
		if (cfd.foodDiary != null)
		{
			changeDiaryToMeal(cfd);
		}
		return lstMeal;
	}

	/**
	 * Emits one section row per meal, then one row per food linked back by fk_meal_key, or one
	 * placeholder row with key -1 and isEmptyRow when the meal has no food. Example: Breakfast
	 * with two foods and Lunch with none give five rows: Breakfast, two foods, Lunch, placeholder.
	 */
	private void changeDiaryToMeal(CurrentFoodDiary c)
	{
		lstMeal.clear();
		for (FoodType ft : c.foodDiary.ListFoodDiary)
		{
			Meal meal = new Meal();
			meal.meal_key = ft.pkId;
			meal.meal_Name = ft.Name;
			meal.isSection = true;
			meal.meal_Timer = Utils.getTimeString(ft.Timer);
			meal.isDeleted = false;
			lstMeal.add(meal);
			if (ft.ListFood.size() > 0)
			{
				for (Food f : ft.ListFood)
				{
					Meal mealFood = new Meal();
					mealFood.fk_meal_key = meal.meal_key;
					mealFood.key = f.key;
					mealFood.Name = f.Name;
					mealFood.isSection = false;
					mealFood.isEmptyRow = false;
					meal.isDeleted = false;
					lstMeal.add(mealFood);
				}
			}
			else
			{
				Meal mealFood = new Meal();
				mealFood.key = -1;
				mealFood.Name = "No food added yet";
				mealFood.isSection = false;
				mealFood.isEmptyRow = true;
				meal.isDeleted = false;
				lstMeal.add(mealFood);
			}
		}
	}

	/**
	 * With true, marks the selected meal's header and its food rows as deleted, so the adapter
	 * shows them in edit mode; with false, clears every flag. The returned list holds the same
	 * Meal objects, so lstMeal's flags change too, and selectedMeal must be set when true is
	 * passed.
	 */
	private LinkedList<Meal> getEditedMealList(boolean isDelete)
	{
		LinkedList<Meal> lstEditedMeal = new LinkedList<Meal>();
		for (Meal m : lstMeal)
		{
			if (isDelete)
			{
				if (selectedMeal.meal_key == m.meal_key)
				{
					m.isDeleted = isDelete;
				}
				if (selectedMeal.meal_key == m.fk_meal_key)
				{
					m.isDeleted = isDelete;
				}
			}
			else
			{
				m.isDeleted = false;
			}
			lstEditedMeal.add(m);
		}
		return lstEditedMeal;
	}

	/**
	 * Removes, in place, every food with foodId from the meal meal_key; other meals' lists are
	 * rebuilt unchanged, and a missing pair removes nothing.
	 */
	private CurrentFoodDiary updateCurrentDiary(int meal_key, int foodId)
	{
		for (FoodType ft : cfd.foodDiary.ListFoodDiary)
		{
			if (ft.ListFood.size() > 0)
			{
				LinkedList<Food> lstFood = new LinkedList<Food>();
				for (Food f : ft.ListFood)
				{
					if (ft.pkId == meal_key && f.key == foodId)
					{
						continue;
					}
					lstFood.add(f);
				}
				ft.ListFood.clear();
				for (Food f : lstFood)
				{
					ft.ListFood.add(f);
				}
			}
		}
		return cfd;
	}

	/**
	 * Sets the new time on each meal with meal_key and refills the list in its original order.
	 */
	private CurrentFoodDiary updateMealTime(int meal_key, String time)
	{
		LinkedList<FoodType> lstMeal = new LinkedList<FoodType>();
		for (FoodType ft : cfd.foodDiary.ListFoodDiary)
		{
			if (ft.pkId == meal_key)
			{
				ft.Timer = time;
			}
			lstMeal.add(ft);
		}
		cfd.foodDiary.ListFoodDiary.clear();
		for (FoodType ft : lstMeal)
		{
			cfd.foodDiary.ListFoodDiary.add(ft);
		}
		return cfd;
	}

	/**
	 * Rebuilds the rows after removal and marks the selected meal again, so the list stays in edit
	 * mode after each delete.
	 */
	private LinkedList<Meal> getMealListAfterDeletion(int meal_key, int foodId)
	{
		changeDiaryToMeal(updateCurrentDiary(meal_key, foodId));
		return getEditedMealList(true);
	}

	@Override
	public void onMealClick(Meal meal)
	{
		// Kept for the menu choice, the time picker and the food picker result.
		selectedMeal = meal;
		selectedMealPkId = meal.meal_key;
		menu.setHeaderTitle(meal.meal_Name);
		menu.show();
	}

	@Override
	public void onItemSelected(PopupMenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_EDIT:
			// Enters edit mode for the tapped meal; the action bar button shown here leaves it.
			adapter.mealList = getEditedMealList(true);
			adapter.notifyDataSetChanged();
			imageBtnAction.setVisibility(View.VISIBLE);
			break;
		case MENU_ADD:
			// The picked food returns through onActivityResult under SELECTED_FOOD and is added to
			// selectedMealPkId.
			Intent intent = new Intent(getActivity().getApplicationContext(), ActivityFoodCategory.class);
			intent.putExtra(MEAL_KEY, selectedMealPkId);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case MENU_REMINDER:
			// The picker reports the chosen time through handler h as "selectedTime".
			dialog = new TimepickerFragment(getSherlockActivity(), h, "Set time");
			dialog.setTitle("Set " + selectedMeal.meal_Name + " time");
			dialog.setTime(selectedMeal.meal_Timer);
			dialog.show(getFragmentManager(), "timepickerdialogMealDiary");
			break;
		}
	}

	@Override
	public void onFoodDelete(int mealId, int foodId)
	{
		Logger.d("Delete Meal", String.valueOf(mealId) + "-" + String.valueOf(foodId));
		// The diary and rows are updated before the save task reads cfd.
		adapter.mealList = getMealListAfterDeletion(mealId, foodId);
		new updateMealDataTask().execute("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// Only an OK result carrying SELECTED_FOOD adds anything; other results leave the diary as
		// is.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey(SELECTED_FOOD))
			{
				Logger.d(TAG, bundle.getString(SELECTED_FOOD));
				for (FoodType ft : cfd.foodDiary.ListFoodDiary)
				{
					if (ft.pkId == selectedMealPkId)
					{
						// New food key is one past the highest existing key of this meal
						int maxID = 1;
						// Example: existing keys 1, 4 and 2 give a maximum of 4, so the new food
						// gets key 5; a meal with no foods starts at 1.
						if (ft.ListFood.size() > 0)
						{
							ArrayList<Integer> arrayList = new ArrayList<Integer>();
							for (Food f : ft.ListFood)
							{
								arrayList.add(f.key);
							}
							int maxId = Collections.max(arrayList);
							maxID = maxId + 1;
						}
						Food food = new Food();
						food.key = maxID;
						food.fkFoodTypeKey = ft.pkId;
						food.Name = bundle.getString(SELECTED_FOOD);
						ft.ListFood.add(food);
					}
				}
				// The row list is rebuilt from the changed diary before saving, so the adapter
				// shows the new food.
				changeDiaryToMeal(cfd);
				adapter.mealList = lstMeal;
				new updateMealDataTask().execute("");
			}
		}
	}

	/**
	 * Shows a progress dialog, writes the diary locally as not synced, then tries to sync it and
	 * marks it synced only when the first status value equals FoodDiarySynced. Any exception is
	 * logged, the data source is closed, and the not-saved status from Utils is returned instead.
	 */
	class updateMealDataTask extends AsyncTask<String, Integer, String[]>
	{
		@Override
		protected void onPreExecute()
		{
			prg = ProgressDialog.show(activity, "Saving data", "Please wait while saving your data");
		}

		@Override
		protected String[] doInBackground(String... params)
		{
			String[] status = new String[2];
			FoodDataSource fds = new FoodDataSource(activity);
			try
			{
				fds.open();
				String data = fds.updateFoodDiary(cfd.pkId, cfd.foodDiary, SyncStatus.NotSync.getValue());
				status = NutritionRxReminderApplication.Instance.syncData(SyncType.Food, data, String.valueOf(cfd.createdDate));
				if (Integer.parseInt(status[0]) == SyncStatus.FoodDiarySynced.getValue())
				{
					fds.updateFoodDiarySyncStatus(cfd.pkId, SyncStatus.Sync.getValue());
				}
				fds.close();
			}
			catch (Exception e)
			{
				Logger.e(TAG + " updateMealDataTask ", e);
				fds.close();
				status = Utils.getNotSavedStatus();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			// Setting the adapter again redraws the list from adapter.mealList; the time change
			// broadcast goes out once per saved change.
			prg.cancel();
			Utils.showSyncedMessage(getSherlockActivity(),result);
			lvMealDiary.setAdapter(adapter);
			if (isTimeChanged)
			{
				NutritionRxReminderApplication.Instance.broadcastNotificationTimeChanged();
				isTimeChanged = false;
			}
		}
	}

	/**
	 * Receives the time picker's result: updates the selected meal's time in cfd, rebuilds the
	 * rows and saves, flagging the change for onPostExecute.
	 */
	Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String selectedTime = msg.getData().getString("selectedTime");
			updateMealTime(selectedMeal.meal_key, selectedTime);
			changeDiaryToMeal(cfd);
			adapter.mealList = lstMeal;
			isTimeChanged = true;
			new updateMealDataTask().execute("");
		}
	};
}
