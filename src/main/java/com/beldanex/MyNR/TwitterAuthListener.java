/*
 * Twitter authorisation callback: one error message or one completion value.
 */
package com.beldanex.MyNR;

public interface TwitterAuthListener {
	public void onError(final String errorMessage);

	public void onComplete(final String value);
}
