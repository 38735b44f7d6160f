/*
 * Holds a user's registration fields. Saripaar annotations on the first three let a validator
 * check, in the given order, that the personal email is present and well formed, that the password
 * meets the password rule with at least six characters, and that the confirmation matches it; the
 * other fields have no rules.
 */
package com.pelsalor.nutritionrxreminder.models;

import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

@SuppressWarnings("unused")
public class RegistrationModel {
	
	@Required(order = 1)
	@Email(order = 2)
	public String PersonalEmail;
	@Password(order = 3)
	@TextRule(order = 4,message = "Enter at least 6 characters.", minLength = 6)
	public String Password;
	@ConfirmPassword(order = 5)
	public String ConfirmPassword;
	
	public float Weight;
	public String LastName;
	public String FirstName;
	public float Height;
	public int pkUserId;
	public String UserName;
	public String ProfessionalEmail;
	public String BloodType;
	public String Address;
	public String CellPhone;
	public String MedicalProvider;
	public String MedicalProviderPhone;
	public String GroupNumber;
	
	public RegistrationModel() {

	}

}
