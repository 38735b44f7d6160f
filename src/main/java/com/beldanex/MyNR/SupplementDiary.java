/*
 * Shows one day's supplement reminders in a list, with buttons to step the day back or forward and
 * an action bar button that opens the add screen. Each load, add, edit or delete runs as an
 * AsyncTask. Each task opens SupplementDataSource and reads or rewrites the whole diary record
 * held in csd. The save tasks sync it through NutritionRxReminderApplication.Instance.syncData and
 * mark it synced when the returned status says so. After each task the list is rebuilt from csd,
 * keeping only supplements with a non-empty timer on the day matching selectedDate. The tasks
 * share csd, lstSupplement, selectedPosition and selectedDate, so an edit or delete relies on
 * lstSupplement still matching the row tapped in the popup menu.
 */
package com.beldanex.MyNR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.SupplementDataSource;
import com.pelsalor.models.CurrentSupplementDiary;
import com.pelsalor.models.Day;
import com.pelsalor.models.Supplement;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.NutritionDialogFragment;
import com.pelsalor.widget.PopupMenu;
import com.pelsalor.widget.PopupMenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Fragment that also acts as the popup menu listener, the list adapter's row click callback and
 * the delete confirmation callback.
 */
public class SupplementDiary extends SherlockFragment implements PopupMenu.OnItemSelectedListener, SupplementListAdapter.iOnSupplementClick,NutritionDialogFragment.iOnDialogClick{

	ImageView imageBtnAction;
	TextView txtDate;
	ImageButton btnNext, btnPrevious;
	Calendar calendar;
	SimpleDateFormat datNameFormat;
	Date date;
	ProgressDialog prg;
	/**
	 * Diary record last loaded or saved; its supplementDiary.ListSupplementDiary holds every
	 * supplement of that record, not only the rows shown.
	 */
	CurrentSupplementDiary csd;
	/**
	 * Today's date as an int from Utils.db_dateFormat, set once in onCreateView, while
	 * selectedDate moves with the day buttons.
	 */
	int currentDate;
	/**
	 * Rows currently shown; positions from the adapter's click callback index into this list, not
	 * into the diary list.
	 */
	ArrayList<Supplement> lstSupplement;
	SupplementListAdapter adapter;
	String selectedTime;
	boolean isTimerCanceled;
	PopupMenu menu;
	/**
	 * Item ids for the row popup menu; onItemSelected switches on them.
	 */
	private static final int MENU_REMINDER = 1;
	private static final int MENU_DELETE = 2;
	private static final int MENU_DELETE_THIS = 3;
	private static final int MENU_CANCEL = 4;
	Supplement selectedSupplement;
	int selectedPosition;
	/**
	 * Set by the menu before the confirmation dialog and read by deleteSupplementDataTask: true
	 * clears only the shown day's timer, false removes the whole supplement.
	 */
	boolean deleteThisOnly = false;
	NutritionDialogFragment dialogConfirmation;
	int selectedDate;

	// Receives the picked time and saves the selected supplement
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			selectedTime = msg.getData().getString("selectedTime");
			new updateSupplementDataTask().execute("");
		}
	};

	public SupplementDiary() {
		// Not retained, so the fragment is rebuilt with its activity and the fields are set up
		// again in onCreateView.
		this.setRetainInstance(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final BaseActivity act = (BaseActivity) getActivity();
		
		lstSupplement = new ArrayList<Supplement>();
		ActionBar actionBar = act.getSupportActionBar();
		imageBtnAction = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imageBtnAction);
		imageBtnAction.setVisibility(View.VISIBLE);
		menu=new PopupMenu(act);
		// One dialog instance is reused; onItemSelected replaces its message before each show.
		dialogConfirmation=new NutritionDialogFragment("Are you sure to delete?", "Ok", "Cancel");
		dialogConfirmation.iOnDialogClick=this;
		menu.setOnItemSelectedListener(this);
		menu.add(MENU_REMINDER, R.string.popupMenuEditReminder);
		menu.add(MENU_DELETE_THIS, R.string.popupMenuDeleteThis);
		menu.add(MENU_DELETE, R.string.popupMenuDeleteAll);
		menu.add(MENU_CANCEL,R.string.popupMenuCancel);
		
		// setBackground only exists from API 16 on, so older releases use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			imageBtnAction.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.add_icon_background));
		} else {
			imageBtnAction.setBackground(getResources().getDrawable(
					R.drawable.add_icon_background));
		}

		imageBtnAction.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SupplementDiary.this.getActivity(),
						ActivityAddSupplement.class);
				SupplementDiary.this.startActivityForResult(intent,
						ActivityAddSupplement.REQUEST_CODE_ADD_SUPPLEMENT);
			}
		});

		View view = inflater.inflate(R.layout.activity_supplement, container,
				false);
		ListView lv = (ListView) view.findViewById(R.id.list);

		btnPrevious = (ImageButton) view
				.findViewById(R.id.btnPrevious);
		btnNext = (ImageButton) view.findViewById(R.id.btnNext);

		txtDate = (TextView) view.findViewById(R.id.txtDate);
		calendar = Utils.getCurrentDate();
		datNameFormat = new SimpleDateFormat("EEEE");
		date = calendar.getTime();
		txtDate.setText(datNameFormat.format(date));
		// Both ints start as the same day; later code treats a larger int as a later day when
		// comparing selectedDate with currentDate.
		selectedDate=Integer.parseInt(Utils.db_dateFormat.format(date));
		currentDate=Integer.parseInt(Utils.db_dateFormat.format(date));
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stepping forward has no limit; days after today load today's diary but filter it
				// by the chosen weekday.
				calendar.add(Calendar.DATE, 1);
				date = calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				selectedDate=Integer.parseInt(Utils.db_dateFormat.format(date));
				adapter.date=selectedDate;
				// The argument is not read; the task works from the selectedDate and currentDate
				// fields.
				new getSupplementDataTask().execute(0);
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.DATE, -1);
				date = calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				btnPrevious.setFocusable(false);
				selectedDate=Integer.parseInt(Utils.db_dateFormat.format(date));
				adapter.date=selectedDate;
				new getSupplementDataTask().execute(0);
			}
		});

		// The day buttons read the calendar field when clicked, so they step from this fresh
		// instance of today.
		calendar = Utils.getCurrentDate();
		adapter = new SupplementListAdapter(inflater, new ArrayList<Supplement>());
		adapter.iOnSupplementClick = this;
		lv.setAdapter(adapter);
		new getSupplementDataTask().execute(Utils.getCurrentDateInt());
		return view;
	}

	/**
	 * Handles four outcomes. RESULT_OK shows the sync message and reloads. RESULT_CLOSE_ALL
	 * returns to ActivityStart. The add and update codes carry a supplement as XML text to save.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		
		if (resultCode == Activity.RESULT_OK) {
			Bundle extra=data.getExtras();
			String[] result=extra.getStringArray("result");
			Utils.showSyncedMessage(getSherlockActivity(), result);
			new getSupplementDataTask().execute(Utils.getCurrentDateInt());
		}
		if (resultCode == NutritionRxReminderApplication.RESULT_CLOSE_ALL) {
			Intent i = new Intent(getSherlockActivity(), ActivityStart.class);
			i.putExtra(NutritionRxReminderApplication.INVALID_DEVICE, true);
			// CLEAR_TOP with SINGLE_TOP reuses an existing ActivityStart in the task and closes
			// the activities above it, then the host activity finishes too.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			getSherlockActivity().finish();
		}
		// The add screen reports back through resultCode using the request code constants, with
		// the supplement's XML in the extras.
		if (resultCode == ActivityAddSupplement.REQUEST_CODE_ADD_SUPPLEMENT) {
			Bundle b =data.getExtras();
			new addSupplementDataTask().execute(b.getString(ActivityAddSupplement.ADDED_SUPPLEMENT_NAME));
		}
		if (resultCode == ActivityAddSupplement.REQUEST_CODE_UPDATE_SUPPLEMENT) {
			Bundle b =data.getExtras();
			new updateSupplementDataTask().execute(b.getString(ActivityAddSupplement.UPDATED_SUPPLEMENT_NAME));
		}
	}

	/**
	 * Appends one supplement, given as XML in params[0], to today's diary and syncs the whole
	 * diary.
	 */
	class addSupplementDataTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			prg = ProgressDialog.show(getActivity(), "Saving data",
					"Please wait while saving your data");
		}

		@Override
		protected String[] doInBackground(String... params) {
			SupplementDataSource sds = new SupplementDataSource(getActivity());
			String[] status = new String[2];
			try {
				sds.open();
				
				boolean isAdd=false;
				// Always targets today's diary, whatever day is shown.
				csd = sds.getSupplementDiary(Utils.getCurrentDateInt(),"CreatedDate");
				// No diary yet for today: an empty one is built in memory and later inserted
				// instead of updated.
				if (csd.supplementDiary == null) {
					isAdd=true;
					com.pelsalor.models.SupplementDiary sp = new com.pelsalor.models.SupplementDiary();
					sp.ListSupplementDiary = new ArrayList<Supplement>();
					csd.supplementDiary = sp;
					csd.createdDate = Utils.getCurrentDateInt();
					csd.pkId = 1;
				}
				Serializer serializer = new Persister();
				// A parse failure in the Simple XML Persister jumps to the catch and returns the
				// not-saved status.
				Supplement s = serializer.read(Supplement.class, params[0]);
				
				// The new id is one above the largest in the diary, e.g. ids 2, 5, 3 give 6; an
				// empty diary starts at 1.
				if(csd.supplementDiary.ListSupplementDiary.size()!=0){
					ArrayList<Integer> ids=new ArrayList<Integer>();
					for(Supplement ss:csd.supplementDiary.ListSupplementDiary)
					{
						ids.add(ss.pkId);
					}
					int maxId=Collections.max(ids);
					s.pkId=maxId+1;
				}else{
					s.pkId =1;
				}
				
				
				// Each day entry points back to its supplement through the new id.
				for(Day day:s.Listdays){
					day.fkId=s.pkId;
				}
				csd.supplementDiary.ListSupplementDiary.add(s);
				String data;
				if(isAdd){
					data=sds.insertSupplementDiary(csd, SyncStatus.NotSync.getValue());
					
				}else{
					data=sds.updateSupplementDiary(csd.pkId, csd, SyncStatus.NotSync.getValue());
				}
				status = NutritionRxReminderApplication.Instance.syncData(SyncType.Supplement, data, String.valueOf(csd.createdDate));
				// status[0] holds a SyncStatus value as a decimal string; only
				// SupplementDiarySynced marks the stored row as synced, any other result leaves it
				// NotSync.
				if (Integer.parseInt(status[0]) == SyncStatus.SupplementDiarySynced.getValue()) {
					sds.updateSupplementDiarySyncStatus(csd.pkId, SyncStatus.Sync.getValue());
				}
				sds.close();
				return status;
			} catch (Exception e) {
				if (sds.isOpen) {
					sds.close();
				}
				status = Utils.getNotSavedStatus();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String[] result) {
			prg.cancel();

			// Shows the in-memory diary, filtered for the shown day.
			notifyAdapter(csd.supplementDiary.ListSupplementDiary);
			Utils.showSyncedMessage(getSherlockActivity(), result);
			// After a failed save, or an add to today's diary while an earlier day is shown, the
			// shown day's diary is read back, so the list shows what was stored for it.
			if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue() || selectedDate < currentDate)
				new getSupplementDataTask().execute(0);
		}
	}

	/**
	 * Rebuilds lstSupplement from lst, keeping supplements whose day entry matches selectedDate
	 * through Utils.matchDayByDate and has a timer. It then hands the list to the adapter and
	 * tells the application that reminder times changed. A supplement with two such matching day
	 * entries is added twice.
	 */
	void notifyAdapter(ArrayList<Supplement> lst) {
		lstSupplement=new ArrayList<Supplement>();
		adapter.setDate(selectedDate);
		for(Supplement s:lst)
		{
			for(Day d:s.Listdays)
			{
				if(Utils.matchDayByDate(d.Name, selectedDate)){
					if (!TextUtils.isEmpty(d.Timer)) {
						lstSupplement.add(s);
					}
				}
			}
		}
		adapter.supplementList=lstSupplement;
		adapter.notifyDataSetChanged();
		// Runs after every add, edit and delete, so the application's broadcast follows each save.
		NutritionRxReminderApplication.Instance.broadcastNotificationTimeChanged();
	}

	/**
	 * Replaces the supplement at the tapped row with the one parsed from params[0], keeping its
	 * place in the diary list.
	 */
	class updateSupplementDataTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... params) {
			SupplementDataSource sds = new SupplementDataSource(getActivity());
			String[] status = new String[2];
			try {
				// With an empty diary nothing is written and status keeps its two initial null
				// entries.
				if(csd.supplementDiary.ListSupplementDiary.size()!=0)
				{
					sds.open();
					int pos = 0;
					// The diary index is found by pkId because lstSupplement is filtered and its
					// positions differ from the diary's; if no id matches, pos stays 0.
					Supplement s=lstSupplement.get(selectedPosition);
					for (int count = 0; count < csd.supplementDiary.ListSupplementDiary.size(); count++) {
						if (csd.supplementDiary.ListSupplementDiary.get(count).pkId == s.pkId) {
							pos = count;
						}
					}
				
					Serializer serializer = new Persister();
					Supplement s1 = serializer.read(Supplement.class, params[0]);
					
					// Remove then insert at the same index keeps the diary order.
					csd.supplementDiary.ListSupplementDiary.remove(pos);
					csd.supplementDiary.ListSupplementDiary.add(pos,s1);
				
					
					String data = sds.updateSupplementDiary(csd.pkId,
							csd, SyncStatus.NotSync.getValue());
					
					status = NutritionRxReminderApplication.Instance.syncData(SyncType.Supplement, data, String.valueOf(csd.createdDate));
					
					if (Integer.parseInt(status[0]) == SyncStatus.SupplementDiarySynced.getValue()) {
						sds.updateSupplementDiarySyncStatus(csd.pkId, SyncStatus.Sync.getValue());
					}
					sds.close();
				}
			} catch (Exception e) {
				status = Utils.getNotSavedStatus();
			}
			finally{
				// The isOpen check stops a second close after the success path already closed the
				// source.
				if (sds.isOpen) {
					sds.close();
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(String[] result) {
			notifyAdapter(csd.supplementDiary.ListSupplementDiary);
			Utils.showSyncedMessage(getSherlockActivity(), result);
			// After a failed save the diary is read back, so the list shows what was stored.
			if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue())
				new getSupplementDataTask().execute(0);
		}
	}

	/**
	 * Removes the selected supplement, or clears its timer for the shown weekday, depending on
	 * deleteThisOnly, then saves, syncs and drops its notification.
	 */
	class deleteSupplementDataTask extends AsyncTask<Integer, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			 prg = ProgressDialog.show(getActivity(), "Updating data",
					"Please wait while updating supplement data");
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			SupplementDataSource sds = new SupplementDataSource(getActivity());
			String[] status = new String[2];
			try {
				sds.open();
				Supplement s = lstSupplement.get(selectedPosition);
				int pos = 0;
				for (int count = 0; count < csd.supplementDiary.ListSupplementDiary.size(); count++) {
					if (csd.supplementDiary.ListSupplementDiary.get(count).pkId == s.pkId) {
						pos = count;
					}
				}
				if (deleteThisOnly) {
						for (Day d : s.Listdays) {
							// selectedDate is parsed back to a Date and formatted with sdfDay so
							// it can be compared case-insensitively with Day.Name.
							if (d.Name.equalsIgnoreCase(Utils.sdfDay.format(Utils.db_dateFormat
									.parse(String.valueOf(selectedDate))))) {
								// An empty timer hides the supplement on that weekday in both list
								// filters, while its other days keep their timers.
								d.setTimer("");
							}
						}
						csd.supplementDiary.ListSupplementDiary.remove(pos);
						csd.supplementDiary.ListSupplementDiary.add(pos, s);
				} else {
					csd.supplementDiary.ListSupplementDiary.remove(pos);
				}
				String data = sds.updateSupplementDiary(csd.pkId, csd, SyncStatus.NotSync.getValue());
				
				status = NutritionRxReminderApplication.Instance.syncData(SyncType.Supplement, data, String.valueOf(csd.createdDate));
				
				if (Integer.parseInt(status[0]) == SyncStatus.SupplementDiarySynced.getValue()) {
					sds.updateSupplementDiarySyncStatus(csd.pkId, SyncStatus.Sync.getValue());
				}
				sds.close();
				// The notification is deleted by the supplement's pkId in both delete modes, only
				// after the save and sync succeeded without throwing.
				NutritionRxReminderApplication.Instance.deleteNotification(
						selectedSupplement.pkId, AlarmType.Supplement);
			} catch (Exception e) {
				if (sds.isOpen) {
					sds.close();
				}
				status = Utils.getNotSavedStatus();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String[] result) {
			prg.cancel();
			notifyAdapter(csd.supplementDiary.ListSupplementDiary);
			Utils.showSyncedMessage(getSherlockActivity(), result);
			// After a failed save the diary is read back, so the list shows what was stored.
			if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue())
				new getSupplementDataTask().execute(0);
		}
	}
	
	/**
	 * Loads the diary for selectedDate into csd in the background and fills the list on the UI
	 * thread.
	 */
	class getSupplementDataTask extends
	AsyncTask<Integer, Integer, CurrentSupplementDiary> {

@Override
protected void onPreExecute() {
}

@Override
protected CurrentSupplementDiary doInBackground(Integer... params) {
	SupplementDataSource sds = new SupplementDataSource(getActivity());
	try {
		
		sds.open();
		// Future days have no diary of their own, so today's record is read and later filtered by
		// the future day's weekday.
		if(selectedDate>currentDate){
			csd = sds.getSupplementDiary(currentDate,"CreatedDate");
		}else{
			csd = sds.getSupplementDiary(selectedDate,"CreatedDate");
		}
		sds.close();
		// Only for today is a missing diary created, by the application object.
		if (csd.supplementDiary == null && selectedDate==Utils.getCurrentDateInt()) {
			csd=NutritionRxReminderApplication.Instance.insertNewSupplements(Utils.getCurrentDateInt());
		}
	} catch (Exception e) {
		if(sds.isOpen){
			sds.close();
		}
		// Any failure while reading falls back to a new empty record.
		csd = new CurrentSupplementDiary();
	}
	
	// A pkId of -1 means no diary was found, or the load failed; an empty list is attached so
	// later code can index into csd.supplementDiary without a null check.
	if(csd.pkId==-1){
		com.pelsalor.models.SupplementDiary sd=new com.pelsalor.models.SupplementDiary();
		csd.supplementDiary=sd;
		csd.supplementDiary.ListSupplementDiary = new ArrayList<Supplement>();
	}
	return csd;
}

@Override
protected void onPostExecute(CurrentSupplementDiary result) {
	csd=result;
	
	if (csd.supplementDiary.ListSupplementDiary.size()!=0) {
		String selectedDay="";
		try {
			// If parsing fails, selectedDay stays empty, no day name matches and the list ends up
			// empty.
			selectedDay = Utils.sdfDay.format(Utils.db_dateFormat
					.parse(String.valueOf(selectedDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		lstSupplement=new ArrayList<Supplement>();
		for(Supplement p:csd.supplementDiary.ListSupplementDiary)
		{
			for(Day d:p.Listdays)
			{
				// Matching here compares the weekday name directly, where notifyAdapter goes
				// through Utils.matchDayByDate.
				if(selectedDay.equalsIgnoreCase(d.Name)){
					if(!TextUtils.isEmpty(d.Timer)){
						lstSupplement.add(p);
					}
				}
			}
		}
		adapter.supplementList=lstSupplement;
		adapter.setDate(selectedDate);
		adapter.notifyDataSetChanged();
	} else {
		adapter.supplementList = new ArrayList<Supplement>();
		adapter.setDate(selectedDate);
		adapter.notifyDataSetChanged();
		// The message appears only when the diary has no supplements at all; a diary with none for
		// this day shows an empty list without it.
		Crouton.makeText(getActivity(),
				getString(R.string.no_record_message), Style.INFO).show();
	}
}
}

	/**
	 * The reminder item opens the add screen in update mode, handing the supplement over through
	 * an application field. The two delete items set deleteThisOnly and ask for confirmation,
	 * which onDialogClick turns into the delete task.
	 */
	@Override
	public void onItemSelected(PopupMenuItem item) {
		switch (item.getItemId()) {
		case MENU_REMINDER:
			NutritionRxReminderApplication.Instance.supplementEdit=selectedSupplement;
				Intent intent=new Intent(getActivity(),ActivityAddSupplement.class);
				intent.putExtra("UPDATE_SUPPLEMENT", true);
				startActivityForResult(intent,ActivityAddSupplement.REQUEST_CODE_UPDATE_SUPPLEMENT);
			break;
		case MENU_DELETE_THIS:
			deleteThisOnly=true;
			dialogConfirmation.setMessage("Are you sure to delete this occurrence of "+ selectedSupplement.getName() + " ?");
			dialogConfirmation.show(getFragmentManager(), "SupplementDelete");
			break;
		case MENU_DELETE:
			deleteThisOnly=false;
			dialogConfirmation.setMessage("Are you sure to delete all occurrences of "+ selectedSupplement.getName() + " ?");
			dialogConfirmation.show(getFragmentManager(), "SupplementDelete");
			break;
			case MENU_CANCEL:
				break;
		}
	}

	@Override
	public void onSupplementClick(int position, int pkId) {
		selectedPosition=position;
		selectedSupplement=lstSupplement.get(position);
		menu.setHeaderTitle(Utils.decodeBase64ToString(selectedSupplement.Name));
		menu.show();
	}

	@Override
	public void onDialogClick(boolean isOkClicked) {
		if(isOkClicked){
			// The argument is not read; the task works from selectedPosition, selectedSupplement
			// and deleteThisOnly.
			new deleteSupplementDataTask().execute(1);
		}
	}
}
