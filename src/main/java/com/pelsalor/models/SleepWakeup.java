/*
 * XML root for one day's wakeup and sleep time strings, with an id and a day name.
 */
package com.pelsalor.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class SleepWakeup
{
	@Attribute
	public int pkId;
	
	@Attribute
	public String DayName;

    @Attribute
    public String WakeupTime;

    @Attribute
    public String SleepTime;
	
}
