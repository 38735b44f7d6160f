/*
 * XML root for a user's sleep schedule: a UserId attribute plus a ListSleepWakeupDiary element
 * list of SleepWakeup entries.
 */
package com.pelsalor.models;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SleepWakeupDiary {
    @Attribute
    public int UserId;

    @ElementList(name = "ListSleepWakeupDiary")
    public ArrayList<SleepWakeup> ListSleepWakeupDiary;
}
