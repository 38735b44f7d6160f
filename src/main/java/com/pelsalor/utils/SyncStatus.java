/*
 * Sync and account result codes, each tied to a distinct int; the codes are not contiguous and
 * include negatives such as -200 and -100, so lookups scan rather than index.
 */
package com.pelsalor.utils;

public enum SyncStatus {
	ServiceDelay(-1),
	Sync(1),
	NotSync(0),
	SyncError(-200),
	InvalidDeviceId(-100),
	ValidDeviceId(31),
	FoodDiarySynced(18),
	SleepDiarySynced(19),
	GymDiarySynced(20),
	SupplementDiarySynced(21),
	PrescriptionDiarySynced(27),
	
	MealUpdatedSuccess(29),
	ProfileUpdateSuccess(2),
	ForgotPwdEmailSentSuccess(4);
	
	final int numSync;

	 SyncStatus(int _numSync)
	 {
	   numSync=_numSync;
	 }

	 public int getValue() {
	   return numSync;
	 }
	 
	 /**
	  * Decimal text of the code, e.g. SyncError gives "-200".
	  */
	 public String getValueString() {
		   return String.valueOf(numSync);
		}
	 
	 /**
	  * Returns the first constant whose code matches, or null for an unlisted code such as 3.
	  */
	 public static SyncStatus toSyncStatus(int val)
	 {
		 SyncStatus retSyncType=null;
		 for (SyncStatus tempSyncType : SyncStatus.values())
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
