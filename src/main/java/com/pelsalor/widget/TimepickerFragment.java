/*
 * Dialog fragment that shows the platform TimePickerDialog, titled with _title, and sends the
 * chosen time to a Handler. The picker starts at the time given to setTime, or at the current time
 * when none is set. On confirmation it packs the hour, minute, a zero-padded "HHmm" string and a
 * millisecond value into a Bundle and sends it as a Message. Only the title survives recreation
 * through saved state.
 */
package com.pelsalor.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.format.Time;
import android.widget.TimePicker;

import com.pelsalor.utils.Utils;

import java.util.Calendar;

public class TimepickerFragment extends DialogFragment {
	Context _ctx;
	Handler h;
	String _title;

	int hourOfDay = 0;
	int minute = 0;

	/**
	 * For the framework, which recreates a shown dialog with this constructor (after a rotation,
	 * say); onCreateDialog then takes the title back from the saved state. The handler is not
	 * kept, so the recreated dialog's buttons just close it.
	 */
	public TimepickerFragment() {
	}

	/**
	 * The handler receives the picked time. Without it, confirming the picker sends nothing.
	 */
	public TimepickerFragment(Context ctx, Handler arg_h, String title) {
		h = arg_h;
		_title = title;
		_ctx = ctx;

	}

	/**
	 * Call this before the dialog is shown, because onCreateDialog reads hourOfDay and minute when
	 * it builds the picker.
	 */
	public void setTime(String time) {
		Calendar c = Utils.getTimeInCalendar(time);
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

	}

	public void setTitle(String title) {
		_title = title;
	}

	public Dialog onCreateDialog11(Bundle savedInstanceState) {

		if (hourOfDay == 0 && minute == 0) {
			hourOfDay = Utils.getCurrentDate().get(Calendar.HOUR_OF_DAY);
			minute = Utils.getCurrentDate().get(Calendar.MINUTE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
		// Add the buttons
		builder.setMessage(_title)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								TimepickerFragment.this.getDialog().cancel();
							}
						});
		return builder.create();
	}

	// Guards against delivering the picked time more than once per dialog
	boolean isCalled;
	/**
	 * Acts only while isCalled is armed and a handler exists, so each created dialog delivers at
	 * most one Message.
	 */
	private TimePickerDialog.OnTimeSetListener callbackTimer = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (isCalled && h != null) {
				isCalled = false;
				Message msg = new Message();

				Bundle data = new Bundle();
				// The hour is on the 24-hour scale (0-23), even though the picker shows AM/PM.
				data.putInt("hours", hourOfDay);
				data.putInt("minutes", minute);

				Utils.get12HourTime(hourOfDay, minute);

				Time userTime = new Time();
				userTime.hour = hourOfDay;
				userTime.minute = minute;

				int selectedTime = (int) userTime.toMillis(true);
				// Each part is padded to two digits. For example, 9:05 becomes "0905" and 14:30
				// becomes "1430".
				String time = (hourOfDay < 10 ? "0" + String.valueOf(hourOfDay)
						: String.valueOf(hourOfDay))
						+ (minute < 10 ? "0" + String.valueOf(minute) : String
								.valueOf(minute));

				data.putString("selectedTime", time);
				data.putInt("selectedTimeLong", selectedTime);

				msg.setData(data);
				h.sendMessage(msg);
			}

		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Hour and minute are not saved, so a recreated fragment starts again from 0:00 and thus
		// from the current time.
		outState.putString("title", _title);
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		if (bundle != null)
			_title = bundle.getString("title");
		// Re-arm delivery each time a dialog is built.
		isCalled = true;

		// 0:00 (the initial value, or midnight from setTime) counts as unset and is replaced by
		// the current hour and minute.
		if (hourOfDay == 0 && minute == 0) {
			hourOfDay = Utils.getCurrentDate().get(Calendar.HOUR_OF_DAY);
			minute = Utils.getCurrentDate().get(Calendar.MINUTE);
		}

		// With false, the picker shows a 12-hour clock with AM/PM.
		boolean is24HourView = false;

		TimePickerDialog tpdialog = new TimePickerDialog(getActivity(),
				callbackTimer, hourOfDay, minute, is24HourView);
		tpdialog.setTitle(_title);
		return tpdialog;
	}
}
