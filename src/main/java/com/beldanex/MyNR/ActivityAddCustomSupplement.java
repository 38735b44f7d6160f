/*
 * Screen for entering a custom supplement name and returning it to the caller. It builds the same
 * custom action-bar header as the food screen, with a save button and a close button. A non-empty
 * name goes back under ActivitySupplementCategory.SELECTED_SUPPLEMENT_NAME with RESULT_OK. Closing
 * returns nothing.
 */
package com.beldanex.MyNR;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ActivityAddCustomSupplement extends SherlockFragmentActivity {
	ActionBar actionBar;
	EditText editText_customSupplement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The standard action-bar pieces are turned off so the inflated header layout fills the
		// bar alone.
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);

		actionBar.getCustomView();

		TextView textViewTitle = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textViewTitle);
		textViewTitle.setText("Add custom supplement");

		ImageView imageBtnActionSave = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageBtnIndicator);

		imageBtnActionSave.setVisibility(View.VISIBLE);
		// setBackground was added in API 16, so on earlier versions the older
		// setBackgroundDrawable call is required.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			imageBtnActionSave.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.save_btn_background));
		} else {
			imageBtnActionSave.setBackground(getResources().getDrawable(
					R.drawable.save_btn_background));
		}

		imageBtnActionSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is read at tap time. An empty string keeps the screen open with no result.
				String selectedSupplementName = editText_customSupplement
						.getText().toString();
				if (!TextUtils.isEmpty(selectedSupplementName)) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra(
							ActivitySupplementCategory.SELECTED_SUPPLEMENT_NAME,
							selectedSupplementName);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		imageBtnActionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});

		setContentView(R.layout.activity_add_custom_supplement);
		// The field is looked up only after setContentView inflates the layout. The click listener
		// above reads it only later, when tapped.
		editText_customSupplement = (EditText) findViewById(R.id.editText_customSupplement);

	}

}
