/*
 * Account kinds with codes 1 to 3, readable as an int or a decimal string and convertible back
 * from an int.
 */
package com.pelsalor.utils;

public enum UserType {
	Normal(1), Facebook(2), Twitter(3), 
	;
	final int numUserType;

	 UserType(int _numUserType)
	 {
	   numUserType=_numUserType;
	 }

	 public int getValue() {
	   return numUserType;
	 }
	 
	 public String getValueString() {
		   return String.valueOf(numUserType);
		}

	 /**
	  * No constant has code 0, so toUserType(0) returns null, as does any value above 3.
	  */
	 public static UserType toUserType(int val)
	 {
		 UserType retUserType=null;
		 for (UserType tempUserType : UserType.values())
		   {
		     if(tempUserType.getValue()== val)
		     {
		    	 retUserType= tempUserType;
		    	 break;
		     }
		   }
		   return retUserType;
	 }

}
