package com.pelsalor.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NutritionDialogFragment extends DialogFragment {
	/**
	 * Optional. Both buttons check for null, so without a listener the dialog just closes.
	 */
	public iOnDialogClick iOnDialogClick ;
	String message;
	String okButtonText;
	String cancelButtonText;
	
	/**
	 * For the framework, which recreates a shown dialog with this constructor (after a rotation,
	 * say); onCreateDialog then takes the texts back from the saved state. The listener is not
	 * kept, so the recreated dialog's buttons just close it.
	 */
	public NutritionDialogFragment() {
	}

	public NutritionDialogFragment(String message, String okButtontext, String cancelButtonText) {
		
		this.message = message;
		this.okButtonText = okButtontext;
		this.cancelButtonText = cancelButtonText;
	}
	
	/**
	 * The message is read in onCreateDialog, so a change only shows in a dialog built after this
	 * call.
	 */
	public void setMessage(String message)
	{
		this.message= message;
	}

	public interface iOnDialogClick {
		public void onDialogClick(boolean status);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("texts", new String[] { message, okButtonText, cancelButtonText });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String[] texts = savedInstanceState.getStringArray("texts");
			message = texts[0];
			okButtonText = texts[1];
			cancelButtonText = texts[2];
		}
		// OK reports true and Cancel reports false to the listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Add the buttons
		builder.setMessage(message)
				.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						if(iOnDialogClick != null)
						{
						iOnDialogClick.onDialogClick(true);
						}
					}
				})
				.setNegativeButton(cancelButtonText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								if(iOnDialogClick != null)
								{
								iOnDialogClick.onDialogClick(false);
								}
							}
						});
		return builder.create();
	}

}
