/*
 * Lists Day entries as rows with a name and a checkbox and reports checkbox taps to
 * iOnSupplementDayClick. A Holder caching both views is created with each new row and kept in its
 * tag; the click listener is added then and looks up its Day through the checkbox tag, which each
 * bind sets. When a listener exists, a tap copies the checked state into the Day first, so
 * getUpdatedList reflects the user's picks.
 */
package com.beldanex.MyNR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelsalor.models.Day;

import java.util.List;

public class ListAdapterSupplementDays extends ArrayAdapter<Day> {

    List<Day> lst;
    public iOnSupplementDayClick iOnSupplementDayClick;
    private LayoutInflater mInflater;

    public ListAdapterSupplementDays(Context context, int textViewResourceId, List<Day> _lst) {
        // lst is the same list the superclass holds, and getCount and getView read it.
        super(context, textViewResourceId, _lst);
        lst = _lst;
        mInflater = LayoutInflater.from(context);
    }

    public List<Day> getUpdatedList() {
        return lst;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class Holder {
        TextView DayName;
        CheckBox cb;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Day lstRow = lst.get(position);
        Holder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.row_day, null);
            holder = new Holder();
            holder.DayName = (TextView) v.findViewById(R.id.txt_day_name);
            holder.cb = (CheckBox) v.findViewById(R.id.cb_selected_day);
            // Final copy so the listener can read this row's checkbox, which is also the clicked
            // view.
            final Holder rowHolder = holder;
            holder.cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (iOnSupplementDayClick != null) {
                        // The tag holds the Day bound last, so a recycled row reports its current
                        // Day.
                        Day d = (Day) v.getTag();
                        d.IsSelected = rowHolder.cb.isChecked();
                        iOnSupplementDayClick.onSupplementDayClick(d);
                    }
                }
            });
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.DayName.setText(lstRow.Name);
        // setChecked does not trigger the OnClickListener, so binding leaves the Day unchanged.
        holder.cb.setChecked(lstRow.IsSelected);
        holder.cb.setTag(lstRow);

        return v;
    }

    interface iOnSupplementDayClick {
        void onSupplementDayClick(Day day);
    }
}
