package com.pelsalor.utils;

public enum UserType {
	Normal(1), Facebook(2), Twitter(3), 
	;
	final int numSync;

	 UserType(int _numSync)
	 {
	   numSync=_numSync;
	 }

	 public int getValue() {
	   return numSync;
	 }
	 
	 public String getValueString() {
		   return String.valueOf(numSync);
		}

	 /**
	  * Returns null for codes other than 1, 2 or 3, so callers must check before use.
	  */
	 public static UserType toUserType(int val)
	 {
		 UserType retSyncType=null;
		 for (UserType tempSyncType : UserType.values())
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
