/*
 * Same shape as Prescription: an XML root with a Base64-encoded Name and a Days list of Day
 * entries. getTimer maps a date int to a weekday name and looks up that day's timer.
 */
package com.pelsalor.models;

import android.text.TextUtils;
import android.util.Log;

import com.pelsalor.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Supplement {
    @Attribute
    public int pkId;
    @Attribute
    public String Name;


    /**
     * Get the Medicine/Food Supplement name
     *
     * @return the Base64-decoded name
     */
    public String getName() {
        return Utils.decodeBase64ToString(this.Name);
    }


    @ElementList(name = "Days")
    public ArrayList<Day> Listdays;

    /**
     * A null or empty Listdays returns "" without touching the date. Otherwise the Days are
     * scanned in list order, so if two entries match the weekday, the earlier one with a non-empty
     * timer wins.
     */
    public String getTimer(int date) {
        String timer = "";
        if (Listdays != null && Listdays.size() > 0) {
            Log.i("Supplement model", Utils.decodeBase64ToString(this.Name));
            String selectedDay = "";
            try {
                // The date int goes through String.valueOf, then Utils.db_dateFormat, then
                // Utils.sdfDay. On a ParseException only the trace is printed and selectedDay
                // stays "", so only a Day with an empty name can match.
                selectedDay = Utils.sdfDay.format(Utils.db_dateFormat.parse(String.valueOf(date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            for (Day day : Listdays) {
                if (selectedDay.equalsIgnoreCase(day.getName()) && !TextUtils.isEmpty(day.getTimer()))
                    return day.getTimer();
            }
        }
        return timer;
    }
}
