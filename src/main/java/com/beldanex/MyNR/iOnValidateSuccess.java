package com.beldanex.MyNR;

import com.pelsalor.models.NutritionUser;

/**
 * Receives the result of validating a user together with the NutritionUser.
 */
public interface iOnValidateSuccess {
	
	/**
	 * Called with the result of a validation.
	 *
	 * @param isValid whether the validation succeeded
	 * @param nutritionUser the nutrition user
	 */
	public void validateSuccess(boolean isValid, NutritionUser nutritionUser);
}
