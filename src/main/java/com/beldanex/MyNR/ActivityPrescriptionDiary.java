/*
 * Shows the prescriptions scheduled for one chosen weekday and lets the user move between days,
 * add, edit and delete them. Each change runs in an AsyncTask. The task edits the diary held in
 * cpd, writes it through PrescriptionDataSource, syncs it through the application, then refilters
 * the list shown by the adapter. The load task must fill cpd before the add, update or delete
 * tasks run, because those tasks read and change it. The filtered list in lstPrescription,
 * together with selectedPosition, links a tapped row to its entry in the diary.
 */
package com.beldanex.MyNR;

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
import com.pelsalor.dbhelper.PrescriptionDataSource;
import com.pelsalor.models.CurrentPrescriptionDiary;
import com.pelsalor.models.Day;
import com.pelsalor.models.Prescription;
import com.pelsalor.models.PrescriptionDiary;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.NutritionTimePickerDialog;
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
 * Acts as listener for its own popup menu, for row taps from the adapter and for the delete
 * confirmation dialog, so every user action enters through the methods of this class.
 */
public class ActivityPrescriptionDiary extends SherlockFragment implements PopupMenu.OnItemSelectedListener,
		PrescriptionListAdapter.iOnPrescriptionClick, NutritionDialogFragment.iOnDialogClick {
	/**
	 * Ids passed to PopupMenu.add and matched again in onItemSelected.
	 */
	private static final int MENU_REMINDER = 1;
	private static final int MENU_DELETE = 2;
	private static final int MENU_DELETE_THIS = 3;
	private static final int MENU_CANCEL = 4;
	ImageButton btnPrevious, btnNext;
	TextView txtDate;
	SimpleDateFormat datNameFormat;
	Date date;
	/**
	 * Both dates hold the integer parsed from Utils.db_dateFormat output. currentDate is fixed
	 * when the view is created, while selectedDate follows the previous and next buttons.
	 */
	int selectedDate, currentDate;
	Calendar calendar;
	/**
	 * The diary loaded for the selected date. A pkId of -1 marks that no diary is stored yet.
	 */
	CurrentPrescriptionDiary cpd;
	PrescriptionListAdapter adapter;
	ImageView imageBtnAction;
	PopupMenu menu;
	String selectedTime;
	/**
	 * Index into lstPrescription, set when a row is tapped and read by the update and delete
	 * tasks.
	 */
	int selectedPosition;
	NutritionDialogFragment dialogConfirmation;

	ProgressDialog prg;
	/**
	 * The prescriptions of cpd that have a non-empty timer on the selected weekday, in the same
	 * order as the adapter rows.
	 */
	ArrayList<Prescription> lstPrescription;
	Prescription selectedPrescription;
	boolean isTimerCanceled, deleteThisOnly;
	String TAG = ActivityPrescriptionDiary.class.getSimpleName();
	public ActivityPrescriptionDiary() {
		setRetainInstance(false);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be a BaseActivity, and its action bar custom view must hold
		// imageBtnAction.
		final BaseActivity act = (BaseActivity) getActivity();
		ActionBar actionBar = act.getSupportActionBar();

		imageBtnAction = (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction);
		imageBtnAction.setVisibility(View.VISIBLE);

		menu = new PopupMenu(act);
		menu.setOnItemSelectedListener(this);
		menu.add(MENU_REMINDER, R.string.popupMenuEditReminder);
		menu.add(MENU_DELETE_THIS, R.string.popupMenuDeleteThis);
		menu.add(MENU_DELETE, R.string.popupMenuDeleteAll);
		menu.add(MENU_CANCEL, R.string.popupMenuCancel);
		// One dialog serves both delete choices; onItemSelected replaces its message before each
		// show.
		dialogConfirmation = new NutritionDialogFragment("Are you sure to delete?", "Ok", "Cancel");
		dialogConfirmation.iOnDialogClick = this;
		// View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			imageBtnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_icon_background));
		} else {
			imageBtnAction.setBackground(getResources().getDrawable(R.drawable.add_icon_background));
		}

		imageBtnAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityAddPrescription.class);
				startActivityForResult(intent, ActivityAddPrescription.REQUEST_CODE_ADD_PRESCRIPTION);
			}
		});
		View view = inflater.inflate(R.layout.activity_supplement, container, false);
		ListView lv = (ListView) view.findViewById(R.id.list);
		btnPrevious = (ImageButton) view.findViewById(R.id.btnPrevious);
		btnNext = (ImageButton) view.findViewById(R.id.btnNext);
		txtDate = (TextView) view.findViewById(R.id.txtDate);

		// selectedDate and currentDate start equal, so the first load reads the diary of the start
		// day.
		calendar = Utils.getCurrentDate();
		datNameFormat = new SimpleDateFormat("EEEE");
		date = calendar.getTime();
		selectedDate = Integer.parseInt(Utils.db_dateFormat.format(date));
		currentDate = Integer.parseInt(Utils.db_dateFormat.format(date));
		txtDate.setText(datNameFormat.format(date));

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The shared calendar moves by one day, and the adapter gets the new date before
				// the reload. The reload task does not read its argument.
				calendar.add(Calendar.DATE, 1);
				date = calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				selectedDate = Integer.parseInt(Utils.db_dateFormat.format(date));
				adapter.date = selectedDate;
				Utils.getCurrentDateInt();
				new getPrescriptionDataTask().execute(0);
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.DATE, -1);
				date = calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				btnPrevious.setFocusable(false);
				selectedDate = Integer.parseInt(Utils.db_dateFormat.format(date));
				adapter.date = selectedDate;
				new getPrescriptionDataTask().execute(0);
			}
		});
		// The adapter starts empty and is filled when the load task finishes.
		adapter = new PrescriptionListAdapter(inflater, new ArrayList<Prescription>(), Utils.getCurrentDateInt());
		adapter.iOnPrescriptionClick = this;
		lv.setAdapter(adapter);

		new getPrescriptionDataTask().execute(Utils.getCurrentDateInt());

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extras carry the new or edited prescription as an XML string, which the task reads
		// with Persister.
		if (resultCode == ActivityAddPrescription.REQUEST_CODE_ADD_PRESCRIPTION) {
			Bundle bundle = data.getExtras();
			selectedTime = bundle.getString(ActivityAddPrescription.ADDED_PRESCRIPTION_TIME);
			new addPrescriptionDataTask().execute(bundle.getString(ActivityAddPrescription.ADDED_PRESCRIPTION_NAME));
		}

		if (resultCode == ActivityAddPrescription.REQUEST_CODE_UPDATE_PRESCRIPTION) {
			Bundle bundle = data.getExtras();
			selectedTime = bundle.getString(ActivityAddPrescription.ADDED_PRESCRIPTION_TIME);
			new updatePrescriptionDataTask().execute(bundle.getString(ActivityAddPrescription.UPDATED_PRESCRIPTION_NAME));
		}
	}

	class addPrescriptionDataTask extends AsyncTask<String, Integer, String[]> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(String... params) {
			PrescriptionDataSource pds = new PrescriptionDataSource(getActivity());
			String[] status = new String[2];
			try {
				pds.open();
				boolean isAdd = false;
				// With no stored diary, a new one is built with pkId 1, stamped with today and the
				// current user, and later inserted instead of updated.
				if (cpd.pkId == -1) {
					isAdd = true;
					PrescriptionDiary pd = new PrescriptionDiary();
					pd.ListPrescriptionDiary = new ArrayList<Prescription>();
					cpd.prescriptionDiary = pd;
					cpd.createdDate = Utils.getCurrentDateInt();
					cpd.pkId = 1;
					cpd.prescriptionDiary.UserId = NutritionRxReminderApplication.user.getpkUserId();
				}

				Serializer serializer = new Persister();
				Prescription p = serializer.read(Prescription.class, params[0]);
				// The new id is one above the highest existing id. For example, existing ids 1, 3
				// and 4 give 5, and an empty list gives 1.
				if (cpd.prescriptionDiary.ListPrescriptionDiary.size() != 0) {
					isAdd = false;
					// new id is one above the highest existing id
					ArrayList<Integer> arrayList = new ArrayList<Integer>();
					for (Prescription p1 : cpd.prescriptionDiary.ListPrescriptionDiary) {
						arrayList.add(p1.pkId);
					}
					int maxId = Collections.max(arrayList);
					p.pkId = maxId + 1;
				} else {
					p.pkId = 1;
				}
				// Each Day records the id of its prescription in fkId.
				for (Day day : p.Listdays) {
					day.fkId = p.pkId;
				}
				cpd.prescriptionDiary.ListPrescriptionDiary.add(p);
				String data;
				if (isAdd) {
					data = pds.insertPrescriptionDiary(cpd, SyncStatus.NotSync.getValue());
				} else {
					data = pds.updatePrescriptionDiary(cpd.pkId, cpd, SyncStatus.NotSync.getValue());
				}

				// status[0] holds the sync result code. Only PrescriptionDiarySynced marks the
				// stored row as Sync; any other result leaves it NotSync.
				status = NutritionRxReminderApplication.Instance.syncData(SyncType.Prescription, data, String.valueOf(cpd.createdDate));
				if (Integer.parseInt(status[0]) == SyncStatus.PrescriptionDiarySynced.getValue()) {
					pds.updatePrescriptionDiarySyncStatus(cpd.pkId, SyncStatus.Sync.getValue());
				}
				pds.close();
			} catch (Exception e) {
				if (pds.isOpen) {
					pds.close();
				}
				status = Utils.getNotSavedStatus();
			}
			return status;

		}

		@Override
		protected void onPostExecute(final String[] result) {
			Utils.showSyncedMessage(getSherlockActivity(), result);
			// The list is refiltered from the in-memory diary before any reload.
			changePrescriptionDiary(cpd.prescriptionDiary.ListPrescriptionDiary);
			// After a failed save the diary is read back, so the list shows what was stored.
			if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue())
				new getPrescriptionDataTask().execute(0);
		}
	}

	class updatePrescriptionDataTask extends AsyncTask<String, Integer, String[]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... params) {
			PrescriptionDataSource pds = new PrescriptionDataSource(getActivity());
			String[] status = new String[2];
			try {
				// An empty diary writes nothing.
				if (cpd.prescriptionDiary.ListPrescriptionDiary.size() != 0) {
					pds.open();

					// The tapped row is found in the full diary by pkId. If no entry matches, pos
					// stays 0.
					Prescription p = lstPrescription.get(selectedPosition);
					Serializer serializer = new Persister();
					Prescription pNew = serializer.read(Prescription.class, params[0]);
					int pos = 0;
					for (int count = 0; count < cpd.prescriptionDiary.ListPrescriptionDiary.size(); count++) {
						if (cpd.prescriptionDiary.ListPrescriptionDiary.get(count).pkId == p.pkId) {
							pos = count;
						}
					}

					cpd.prescriptionDiary.ListPrescriptionDiary.remove(pos);
					// Removing and then inserting at pos keeps the edited prescription in its
					// place in the diary.
					cpd.prescriptionDiary.ListPrescriptionDiary.add(pos, pNew);
					String data = pds.updatePrescriptionDiary(cpd.pkId, cpd, SyncStatus.NotSync.getValue());
					status = NutritionRxReminderApplication.Instance.syncData(SyncType.Prescription, data, String.valueOf(cpd.createdDate));
					if (Integer.parseInt(status[0]) == SyncStatus.PrescriptionDiarySynced.getValue()) {
						pds.updatePrescriptionDiarySyncStatus(cpd.pkId, SyncStatus.Sync.getValue());
					}
					pds.close();
				}

			} catch (Exception e) {
				if (pds.isOpen) {
					pds.close();
				}
				status = Utils.getNotSavedStatus();
			} finally {
				// The finally block closes the source once more; the isOpen check makes a second
				// close a no-op.
				if (pds.isOpen) {
					pds.close();
				}
			}
			return status;

		}

		@Override
		protected void onPostExecute(final String[] result) {
			Utils.showSyncedMessage(getSherlockActivity(), result);
			changePrescriptionDiary(cpd.prescriptionDiary.ListPrescriptionDiary);
			// After a failed save the diary is read back, so the list shows what was stored.
			if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue())
				new getPrescriptionDataTask().execute(0);
		}
	}

	@Override
	public void onItemSelected(PopupMenuItem item) {
		switch (item.getItemId()) {
		case MENU_REMINDER: {
			// The selected prescription is handed over through an application field. The edited
			// version returns through onActivityResult with REQUEST_CODE_UPDATE_PRESCRIPTION.
			NutritionRxReminderApplication.Instance.prescriptionEdit = selectedPrescription;
			Intent intent = new Intent(getActivity(), ActivityAddPrescription.class);
			intent.putExtra("UPDATE_PRESCRIPTION", true);
			startActivityForResult(intent, ActivityAddPrescription.REQUEST_CODE_UPDATE_PRESCRIPTION);
		}
			break;
		case MENU_DELETE: {

			// Only the flag is set here. Deletion starts in onDialogClick after the user confirms.
			deleteThisOnly = false;
			dialogConfirmation.setMessage("Are you sure to delete all occurrences of " + selectedPrescription.getName() + " ?");
			dialogConfirmation.show(getFragmentManager(), "PrescriptionDelete");

		}
			break;

		case MENU_DELETE_THIS: {
			deleteThisOnly = true;
			dialogConfirmation.setMessage("Are you sure to delete this occurrence of " + selectedPrescription.getName() + " ?");
			dialogConfirmation.show(getFragmentManager(), "PrescriptionDelete");
			break;
		}
		case MENU_CANCEL: {
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onPrescriptionClick(int position, int pkId) {
		// position indexes lstPrescription because that list is the one given to the adapter. The
		// pkId argument is not used.
		selectedPosition = position;
		selectedPrescription = lstPrescription.get(position);
		menu.setHeaderTitle(selectedPrescription.getName());
		menu.show();
	}

	/**
	 * Rebuilds the visible list from lst. It keeps a prescription when a Day passes
	 * Utils.matchDayByDate against selectedDate and has a timer, and adds one entry for each such
	 * Day. It then tells the application that notification times changed.
	 */
	public void changePrescriptionDiary(final ArrayList<Prescription> lst) {
		lstPrescription = new ArrayList<Prescription>();
		for (Prescription p : lst) {
			for (Day d : p.Listdays) {
				if (Utils.matchDayByDate(d.Name, selectedDate)) {
					if (!TextUtils.isEmpty(d.Timer))
						lstPrescription.add(p);
				}
			}
		}

		adapter.setList(lstPrescription);
		adapter.notifyDataSetChanged();
		NutritionRxReminderApplication.Instance.broadcastNotificationTimeChanged();
	}

	class getPrescriptionDataTask extends AsyncTask<Integer, Integer, CurrentPrescriptionDiary> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected CurrentPrescriptionDiary doInBackground(Integer... params) {
			PrescriptionDataSource pds = new PrescriptionDataSource(getActivity());
			try {
				pds.open();
				// dates after today use today's diary
				if (selectedDate > currentDate) {
					cpd = pds.getPrescriptionDiary(currentDate, "CreatedDate");
				} else {
					cpd = pds.getPrescriptionDiary(selectedDate, "CreatedDate");
				}
				pds.close();
				// A stored record without a diary body is treated like a missing one.
				if (cpd.prescriptionDiary == null) {
					cpd.pkId = -1;
				}
			} catch (Exception e) {
				if (pds.isOpen) {
					pds.close();
				}
				cpd = new CurrentPrescriptionDiary();
				cpd.pkId = -1;
			}
			// A failed load shows an empty diary, as when none is stored; a pkId of -1 is the
			// marker the add task uses to insert a new diary instead of updating.
			if (cpd.pkId == -1) {
				PrescriptionDiary pd = new PrescriptionDiary();
				cpd.prescriptionDiary = pd;
				cpd.prescriptionDiary.ListPrescriptionDiary = new ArrayList<Prescription>();
			}
			return cpd;
		}

		@Override
		protected void onPostExecute(final CurrentPrescriptionDiary result) {
			String selectedDay = "";
			try {
				// The stored date integer is turned back into a weekday name. If parsing fails,
				// selectedDay stays empty.
				selectedDay = Utils.sdfDay.format(Utils.db_dateFormat.parse(String.valueOf(selectedDate)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cpd = result;
			lstPrescription = new ArrayList<Prescription>();
			for (Prescription p : cpd.prescriptionDiary.ListPrescriptionDiary) {
				for (Day d : p.Listdays) {
					if (selectedDay.equalsIgnoreCase(d.Name)) {
						if (!TextUtils.isEmpty(d.Timer))
							lstPrescription.add(p);
					}
				}
			}
			// This filter compares Day names with sdfDay text, while changePrescriptionDiary uses
			// Utils.matchDayByDate.
			adapter.prescriptionList = lstPrescription;
			adapter.setDate(selectedDate);
			adapter.notifyDataSetChanged();

			// The message depends on the whole diary being empty, not on the filtered list.
			if (cpd.prescriptionDiary.ListPrescriptionDiary.size() == 0) {
				Crouton.makeText(getActivity(), getString(R.string.no_record_message), Style.INFO).show();
			}
		}
	}

	class deletePrescriptionDataTask extends AsyncTask<Integer, Integer, String[]> {
		@Override
		protected void onPreExecute() {
			// The dialog stays open until onPostExecute cancels it.
			prg = ProgressDialog.show(getActivity(), "Updating data", "Please wait while updating prescription data");
			// The background work edits a copy, so the adapter's list changes only in onPostExecute.
			lstPrescription = new ArrayList<Prescription>(lstPrescription);
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			PrescriptionDataSource pds = new PrescriptionDataSource(getActivity());
			// The alarm for the prescription is removed before the write, whatever the result of
			// the save.
			NutritionRxReminderApplication.Instance.deleteNotification(selectedPrescription.pkId, AlarmType.Prescription);
			String[] status = new String[2];
			try {
				pds.open();
				Prescription p = lstPrescription.get(selectedPosition);
				int pos = 0;
				for (int count = 0; count < cpd.prescriptionDiary.ListPrescriptionDiary.size(); count++) {
					if (cpd.prescriptionDiary.ListPrescriptionDiary.get(count).pkId == p.pkId) {
						pos = count;
					}
				}

				// Clearing the timer of the selected weekday hides the prescription for that day
				// only. For example, with Monday and Wednesday timers, deleting on a Monday leaves
				// Wednesday in place.
				if (deleteThisOnly) {
					// clear only the timer of the selected weekday
					for (Day d : p.Listdays) {
						if (d.Name.equalsIgnoreCase(Utils.sdfDay.format(Utils.db_dateFormat.parse(String.valueOf(selectedDate))))) {
							d.setTimer("");
						}
					}

					cpd.prescriptionDiary.ListPrescriptionDiary.remove(pos);
					cpd.prescriptionDiary.ListPrescriptionDiary.add(pos, p);

					lstPrescription.remove(selectedPosition);
					lstPrescription.add(selectedPosition, p);

				} else {
					// Deleting all occurrences removes the prescription from both the diary and
					// the visible copy.
					cpd.prescriptionDiary.ListPrescriptionDiary.remove(pos);
					lstPrescription.remove(selectedPosition);
				}

				String data = pds.updatePrescriptionDiary(cpd.pkId, cpd, SyncStatus.NotSync.getValue());
				status = NutritionRxReminderApplication.Instance.syncData(SyncType.Prescription, data, String.valueOf(cpd.createdDate));
				if (Integer.parseInt(status[0]) == SyncStatus.PrescriptionDiarySynced.getValue()) {
					pds.updatePrescriptionDiarySyncStatus(cpd.pkId, SyncStatus.Sync.getValue());
				}
				pds.close();

			} catch (Exception e) {
				if (pds.isOpen) {
					pds.close();
				}
				Logger.e(TAG, e);
				status = Utils.getNotSavedStatus();
			} 
			return status;

		}

		@Override
		protected void onPostExecute(final String[] result) {
			prg.cancel();
			// Refiltering the edited copy lets the adapter see the change.
			changePrescriptionDiary(lstPrescription);
			Utils.showSyncedMessage(getSherlockActivity(), result);
			// After a failed save the diary is read back, so the list shows what was stored.
			if (Integer.parseInt(result[0]) == SyncStatus.SyncError.getValue())
				new getPrescriptionDataTask().execute(0);
		}
	}

	@Override
	public void onDialogClick(boolean isOkClicked) {
		if (isOkClicked) {
			new deletePrescriptionDataTask().execute(1);
		}
	}

	NutritionTimePickerDialog timerDialog;

	/**
	 * Expects the message bundle to hold "selectedTime". It stores that time, then starts the
	 * update task with an empty string as its XML argument.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			selectedTime = msg.getData().getString("selectedTime");
			new updatePrescriptionDataTask().execute("");
		};
	};
}
