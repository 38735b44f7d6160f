package com.beldanex.MyNR;

/**
 * Implemented by screens that handle the back button themselves.
 */
public interface iOnBackPressed {

	/**
	 * Called when the back button is pressed.
	 */
	public void onBackPressed();
}
