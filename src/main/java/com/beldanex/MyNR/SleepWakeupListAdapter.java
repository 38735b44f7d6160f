/*
 * Turns a list of SleepWakeup entries into ListView rows showing the day name and the wake-up and
 * sleep times, formatted by Utils.getTimeString. An owner can replace swList directly and then
 * call notifyDataSetChanged, as SettingsFragment does. Save callbacks it receives are passed on to
 * onSaveClick when one is set.
 */
package com.beldanex.MyNR;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsalor.models.SleepWakeup;
import com.pelsalor.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class SleepWakeupListAdapter extends BaseAdapter implements ActivityChangeWakeupSleepTime.iOnSaveClick{

	 static String TAG="SleepWakeupListAdapter";
	   
    private LayoutInflater inflater=null;
    List<SleepWakeup> swList;
    int selectedPosition;
    android.support.v4.app.FragmentManager fragmentManager;
    Calendar calendar;
    ActivityChangeWakeupSleepTime.iOnSaveClick onSaveClick;
 
    public SleepWakeupListAdapter(FragmentManager fragmentManager,LayoutInflater _inflater,List<SleepWakeup> _swList) {
        
        this.swList=_swList;
        this.fragmentManager=fragmentManager;       
        inflater = _inflater;      
        
    }
 
    public int getCount() {
        return swList.size();
    }
 
    public SleepWakeup getItem(int position) {
        return swList.get(position);
    }
 
    /**
     * Ids are adapter positions, which leave out any header the ListView adds, so a ListView click
     * position is one higher when a header is present.
     */
    public long getItemId(int position) {
       return position;
    }
     
    /**
     * A recycled row is refilled instead of inflating a new one, and both the row and its
     * change-time image are tagged with the position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        if(convertView==null)
            vi = inflater.inflate(R.layout.row_sleep_wakeup_time, null);
        TextView dayName = (TextView)vi.findViewById(R.id.txtDay); 
        TextView txtWakeupTime=(TextView) vi.findViewById(R.id.txtWakeupTime);
        TextView txtSleepTime=(TextView) vi.findViewById(R.id.txtSleepTime);
        ImageView imgChangeSWTime=(ImageView) vi.findViewById(R.id.imgChangeSWTime);
        imgChangeSWTime.setTag(position);
       
        dayName.setText(swList.get(position).DayName);
        txtWakeupTime.setText(Utils.getTimeString(swList.get(position).WakeupTime));
        txtSleepTime.setText(Utils.getTimeString(swList.get(position).SleepTime));
        vi.setTag(position);
        
        return vi;
    }

	@Override
	public void OnSaveClick(int pkId,int position,String WakeupTime,String sleepTime) {
		// If no listener is set, the save is dropped.
		if(onSaveClick!=null)
		{
			onSaveClick.OnSaveClick(pkId, position, WakeupTime, sleepTime);
		}
		
	}
}
