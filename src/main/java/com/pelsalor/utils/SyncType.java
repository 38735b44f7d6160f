/*
 * Sync categories with int codes 0 to 4, plus DefaultStaus at -1111; toSyncType reverses the
 * mapping.
 */
package com.pelsalor.utils;

public enum SyncType {
	Food(0),
	Supplement(1),
	Gym(2),
	Prescription(3),
	SleepDiary(4),
	DefaultStaus(-1111);
	
	final int numSync;

	 SyncType(int _numSync)
	 {
	   numSync=_numSync;
	 }

	 public int getValue() {
	   return numSync;
	 }
	 
	 /**
	  * Any code outside the six listed, e.g. 5, returns null.
	  */
	 public static SyncType toSyncType(int val)
	 {
		 SyncType retSyncType=null;
		 for (SyncType tempSyncType : SyncType.values())
		   {
		     if(tempSyncType.getValue()== val)
		     {
		    	 retSyncType= tempSyncType;
		    	 break;
		     }
		   }
		   return retSyncType;
	 }
}
