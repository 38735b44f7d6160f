/*
 * Binds each Gym to a row showing its day and reminder time and passes timer-button taps to the
 * registered iOnGymClick with the row's position. A timer of "-1" shows as "N/A"; any other value
 * is formatted by Utils.getTimeString. When onDialogClick gets OK, it clears the timer at
 * selectedPosition and runs deleteGymNotificationTask, which removes the alarm notification off
 * the main thread and then reports the list to _iOnNotifyDataSetChanges. gymList is replaced from
 * outside, so getCount and getView read whichever list was assigned last.
 */
package com.beldanex.MyNR;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsalor.models.Gym;
import com.pelsalor.utils.AlarmType;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.NutritionDialogFragment;

import java.util.Calendar;
import java.util.List;

public class GymListAdapter extends BaseAdapter implements NutritionDialogFragment.iOnDialogClick {

    static String TAG = "GymListAdapter";
    private LayoutInflater inflater = null;
    boolean isTimerCanceled = false;
    List<Gym> gymList;
    FragmentManager fragmentManager;
    NutritionDialogFragment dialog;
    Calendar calendar;
    iOnGymClick iOnGymClick;
    /**
     * Set when a timer button is tapped and read by onDialogClick, so a dialog answer applies to
     * the last tapped row.
     */
    int selectedPosition;
    iOnNotifyDataSetChanges _iOnNotifyDataSetChanges;

    public interface iOnGymClick {
        void onGymClick(int position, int pkId);
    }

    public GymListAdapter(FragmentManager fragmentManager, LayoutInflater _inflater, List<Gym> _gymList) {
        gymList = _gymList;
        this.fragmentManager = fragmentManager;
        inflater = _inflater;
        calendar = Utils.getCurrentDate();
    }

    @Override
    public int getCount() {
        return gymList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Gym; data must be read from gymList by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows keep no holder, so the three views are looked up again on every bind.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_gym_diary, null);
        }

        TextView dayName = (TextView) vi.findViewById(R.id.textViewGymDay);
        TextView time = (TextView) vi.findViewById(R.id.textViewGymTime);
        ImageButton timer = (ImageButton) vi.findViewById(R.id.imgGymTimer);
        // The tag holds the row's position, which the click handler reads back.
        timer.setTag(position);

        dayName.setText(gymList.get(position).Day);

        if (gymList.get(position).Timer.equals("-1"))
            time.setText("N/A");
        else
            time.setText("" + Utils.getTimeString(gymList.get(position).Timer));

        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = Integer.parseInt(v.getTag().toString());
                if (iOnGymClick != null)
                    iOnGymClick.onGymClick(selectedPosition, -1);
            }
        });

        vi.setTag(position);

        return vi;
    }

    @Override
    public void onDialogClick(boolean isOkClicked) {
        if (isOkClicked) {
            Gym gym = gymList.get(selectedPosition);
            gym.Timer = "-1";
            // Removing and re-adding the same object keeps it at its index.
            gymList.remove(selectedPosition);
            gymList.add(selectedPosition, gym);
            new deleteGymNotificationTask().execute(gym.pkId);
        }
    }

    class deleteGymNotificationTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // The returned 0 is not read by onPostExecute.
            NutritionRxReminderApplication.Instance.deleteNotification(params[0], AlarmType.Gym);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread after the deletion; skipped when no listener is set.
            if (_iOnNotifyDataSetChanges != null)
                _iOnNotifyDataSetChanges.onDataSetChanged(gymList);
        }
    }
}
