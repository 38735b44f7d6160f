/*
 * Shows the gym diary as a list of days with reminder times, loaded off the main thread and edited
 * through a popup menu. onCreateView builds the menu, wires the adapter's callbacks back to this
 * fragment and starts getGymDataTask, which reads the diary and hands its list to the adapter. A
 * row's timer tap reaches onGymClick, which records selectedPosition and shows the menu. Setting a
 * reminder goes through a time picker whose result arrives in handler h, while reset sets the
 * timer to "-1". Both edits end in updateGymDataTask, which saves, syncs, drops the old
 * notification and refreshes the list.
 */
package com.beldanex.MyNR;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.GymDataSource;
import com.pelsalor.models.CurrentGymDiary;
import com.pelsalor.models.Gym;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.NutritionTimePickerDialog;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.SyncType;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.PopupMenu;
import com.pelsalor.widget.PopupMenuItem;
import com.pelsalor.widget.TimepickerFragment;

import java.util.ArrayList;
import java.util.List;

public class GymFragment extends SherlockFragment implements iOnNotifyDataSetChanges, GymListAdapter.iOnGymClick, PopupMenu.OnItemSelectedListener {

    /**
     * Item ids given to PopupMenu.add and matched in onItemSelected; MENU_CANCEL has no case
     * there, so choosing it changes nothing.
     */
    private static final int MENU_REMINDER = 1;
    private static final int MENU_RESET = 2;
    private static final int MENU_CANCEL = 3;


    String TAG = GymFragment.class.getSimpleName();
    GymListAdapter adapter;
    Gym selectedGym;
    /**
     * Index of the row whose timer button was last tapped, read later by the menu actions and by
     * handler h.
     */
    int selectedPosition;
    NutritionTimePickerDialog timerDialog;
    /**
     * Diary read by getData; after a successful load its ListGymDiary is the same list object the
     * adapter shows, so edits through either are seen by both.
     */
    CurrentGymDiary gd;
    PopupMenu menu;

    public GymFragment() {
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menu = new PopupMenu(inflater.getContext());
        menu.setOnItemSelectedListener(this);
        menu.add(MENU_REMINDER, R.string.popupMenuSetReminder);
        menu.add(MENU_RESET, R.string.popupMenuDelete);
        menu.add(MENU_CANCEL, R.string.popupMenuCancel);

        // hideAction casts the host to BaseActivity and expects its action bar custom view to
        // contain imageBtnAction.
        hideAction();

        View view = inflater.inflate(R.layout.activity_gym, container, false);

        ListView lv = (ListView) view.findViewById(R.id.list);

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager = getActivity().getSupportFragmentManager();

        // The adapter starts with an empty list until getGymDataTask delivers the diary.
        adapter = new GymListAdapter(fragmentManager,inflater, new ArrayList<Gym>());
        adapter._iOnNotifyDataSetChanges = GymFragment.this;
        adapter.iOnGymClick = this;

        lv.setAdapter(adapter);

        // The string argument is never read by doInBackground.
        new getGymDataTask().execute("");

        return view;
    }

    private void hideAction(){
        BaseActivity act = (BaseActivity) getActivity();
        ActionBar actionBar = act.getSupportActionBar();
        View v = actionBar.getCustomView();
        ImageView imgAction = (ImageView)v.findViewById(R.id.imageBtnAction);
        imgAction.setVisibility(View.GONE);
    }

    class getGymDataTask extends AsyncTask<String, Integer, List<Gym>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Gym> doInBackground(String... params) {
            ArrayList<Gym> lstGym;
            try {
                lstGym = getData();
            } catch (Exception e) {
                lstGym = new ArrayList<Gym>();
            }
            return lstGym;
        }

        @Override
        protected void onPostExecute(List<Gym> result) {
            adapter.gymList = result;
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<Gym> getData() {
        GymDataSource gds = new GymDataSource(getActivity());
        gds.open();
        gd = gds.getGymDiary();

        // When no diary is stored yet, temporary data is inserted and the diary read again before
        // its list is taken.
        if(gd.gymDiary == null) {
            gds.insertTempData();
            gd = gds.getGymDiary();
        }
        ArrayList<Gym> lstGym = gd.gymDiary.ListGymDiary;
        gds.close();

        return lstGym;
    }

    @Override
    public void onDataSetChanged(List<Gym> result) {
    }

    @Override
    public void onGymClick(int position, int pkId) {
        selectedPosition = position;
        // Indexes gd's list rather than the adapter's, which only match after a successful load.
        selectedGym = gd.gymDiary.ListGymDiary.get(position);
        menu.setHeaderTitle(selectedGym.Day);
        menu.show();
    }

    /**
     * Receives the time chosen in TimepickerFragment under the bundle key "selectedTime" and saves
     * it for the selected row.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gym gym = adapter.gymList.get(selectedPosition);
            gym.Timer = msg.getData().getString("selectedTime");
            // Removing and re-adding the same object at the same index leaves the order unchanged.
            adapter.gymList.remove(selectedPosition);
            adapter.gymList.add(selectedPosition, gym);

            // The cast holds when the adapter's list came from getData, which returns an
            // ArrayList.
            gd.gymDiary.ListGymDiary = (ArrayList<Gym>) adapter.gymList;

            new updateGymDataTask().execute(gd.gymDiary.ListGymDiary);
        }
    };

    @Override
    public void onItemSelected(PopupMenuItem item) {
        switch (item.getItemId()){
            case MENU_REMINDER:
                selectedGym = gd.gymDiary.ListGymDiary.get(selectedPosition);
                TimepickerFragment dialog = new TimepickerFragment(getSherlockActivity(), h, "Set " + selectedGym.Day + " time");
                dialog.setTime(selectedGym.Timer);
                dialog.show(getFragmentManager(), "timepickerdialogGym");
                break;
            case MENU_RESET:
                Gym gymTmp = gd.gymDiary.ListGymDiary.get(selectedPosition);
                // "-1" marks a day with no reminder; the adapter shows it as "N/A".
                gymTmp.Timer = "-1";
                gd.gymDiary.ListGymDiary.remove(selectedPosition);
                gd.gymDiary.ListGymDiary.add(selectedPosition, gymTmp);

                new updateGymDataTask().execute(gd.gymDiary.ListGymDiary);
                break;
        }
    }

    class updateGymDataTask extends AsyncTask<List<Gym>, Integer, String[]> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(List<Gym>... params) {
            // When anything throws, the status says the diary was not saved.
            String[] status = new String[2];

            GymDataSource gds = new GymDataSource(getActivity());

            try {
                gds.open();
                // The diary is first stored as NotSync, so it stays marked unsynced unless the
                // server confirms.
                String data = gds.updateGymDiary(gd.pkId, gd.gymDiary, SyncStatus.NotSync.getValue());

                status = NutritionRxReminderApplication.Instance.syncData(SyncType.Gym, data, Utils.getCurrentDateForSyncService());

                // status[0] is parsed as a sync code; only GymDiarySynced flips the stored row to
                // Sync.
                if (Integer.parseInt(status[0]) == SyncStatus.GymDiarySynced.getValue()) {
                    gds.updateGymDiarySyncStatus(gd.pkId, SyncStatus.Sync.getValue());
                }

                gds.close();
                // remove old notification
                NutritionRxReminderApplication.Instance.deleteNotification(selectedGym.pkId, AlarmType.Gym);
                adapter.gymList = params[0];
            } catch (Exception ex) {
                Logger.e(TAG, ex);
                status = Utils.getNotSavedStatus();
            } finally {
                // Closes the source on the exception path, where the close above was skipped.
                if (gds.isOpen)
                    gds.close();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result[]) {
            Utils.showSyncedMessage(getSherlockActivity(), result);
            // On InvalidDeviceId the list is not refreshed and no time-change broadcast is sent.
            if (Integer.parseInt(result[0]) != SyncStatus.InvalidDeviceId.getValue()) {
                adapter.notifyDataSetChanged();
                NutritionRxReminderApplication.Instance.broadcastNotificationTimeChanged();
            }
        }
    }
}
