/*
 * XML root for one prescription with a Base64-encoded Name and a Days list of Day entries. getName
 * decodes Name through Utils. getTimer turns a date int into a weekday name using
 * Utils.db_dateFormat and Utils.sdfDay. It returns the Timer of the first Day whose name matches
 * ignoring case and whose timer is non-empty, or "" when none does.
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
public class Prescription {

    @Attribute
    public int pkId;

    @Attribute
    public String Name;

    public String getName() {
        return Utils.decodeBase64ToString(this.Name);
    }

    @ElementList(name = "Days")
    public ArrayList<Day> Listdays;

    public String getTimer(int date) {
        String timer = "";
        if (Listdays != null && Listdays.size() > 0) {
            Log.i("", Utils.decodeBase64ToString(this.Name));
            String selectedDay = "";
            try {
                // On a ParseException the trace is printed and selectedDay stays "", so only a Day
                // with an empty name could then match.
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
