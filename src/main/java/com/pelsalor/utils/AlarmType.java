/*
 * Alarm kinds, each tied to a distinct int code from 0 to 4; getValue gives the code and
 * toAlarmType maps a code back.
 */
package com.pelsalor.utils;

public enum AlarmType {
	Food(0), 
	Supplement(1), 
	Gym(2), 
	Water(3), 
	Prescription(4), 
	 ;
	 final int numAlarm;

	 AlarmType(int _numAlarm)
	 {
	   numAlarm=_numAlarm;
	 }

	 public int getValue() {
	   return numAlarm;
	 }

	 /**
	  * Linear scan over values(); any code outside 0 to 4, such as 5, returns null.
	  */
	 public static AlarmType toAlarmType(int val)
	 {
	   AlarmType retAlarmType=null;
	   for (AlarmType tempAlarmType : AlarmType.values())
	   {
	     if(tempAlarmType.getValue()== val)
	     {
	    	 retAlarmType= tempAlarmType;
	    	 break;
	     }
	   }
	   return retAlarmType;
	 }
}
