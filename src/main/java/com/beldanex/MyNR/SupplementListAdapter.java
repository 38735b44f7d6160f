/*
 * Feeds a list of Supplement rows into a ListView, showing each decoded name with its time for the
 * date set by setDate, plus an action button that reports the row's position and pkId to the
 * registered iOnSupplementClick. Rows are recycled through a ViewHolder kept in the view tag, and
 * the button is hidden for dates before today.
 */
package com.beldanex.MyNR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsalor.models.Supplement;
import com.pelsalor.utils.Utils;

import java.util.List;

public class SupplementListAdapter extends BaseAdapter {
	List<Supplement> supplementList;
	private LayoutInflater inflater = null;
	int selectedPosition;
	/**
	 * Receiver of action-button taps; while it is null, taps are ignored.
	 */
	iOnSupplementClick iOnSupplementClick;
	ImageButton btnSupplementAction;
	TextView txtSupplementName;
	TextView txtSupplementTime;

	/**
	 * Day whose timer each row shows; it stays 0 until setDate is called.
	 */
	int date = 0;
	boolean showSettingsButton;

	public SupplementListAdapter(LayoutInflater _inflater,
			List<Supplement> _supplementList) {
		supplementList = _supplementList;
		inflater = _inflater;
		showSettingsButton = true;
	}

	static class ViewHolder {
		public TextView txtSupplementName;
		public TextView txtSupplementTime;
		public ImageButton btnSupplementAction;
		public int pkId;
	}

	static String TAG = "SupplementListAdapter";

	public interface iOnSupplementClick {
		public void onSupplementClick(int position, int supId);
	}

	/**
	 * Dates earlier than Utils.getCurrentDateInt() hide the action buttons on the next redraw;
	 * today and later dates show them.
	 */
	public void setDate(int _date) {
		this.date = _date;
		if (date < Utils.getCurrentDateInt()) {
			showSettingsButton = false;
		}else
		{
			showSettingsButton= true;
		}
	}

	public int getCount() {
		return supplementList.size();
	}

	public Supplement getItem(int position) {
		return supplementList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View vi = convertView;
		// The listener is attached once per inflated row. It reads the position from the button
		// tag, which is rebound on every call, so a recycled row reports its current item.
		if (convertView == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.row_supplement_diary, null);
			holder.txtSupplementName = (TextView) vi
					.findViewById(R.id.txtSupplementName);
			holder.txtSupplementTime = (TextView) vi
					.findViewById(R.id.txtSupplementTime);
			holder.btnSupplementAction = (ImageButton) vi
					.findViewById(R.id.btnSupplementAction);
			holder.btnSupplementAction
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							if (iOnSupplementClick != null) {
								int clickedPosition = Integer.parseInt(v
										.getTag().toString());
								iOnSupplementClick.onSupplementClick(
										clickedPosition,
										supplementList.get(clickedPosition).pkId);
							}
						}
					});
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		Supplement s = supplementList.get(position);
		holder.txtSupplementName.setText(Utils.decodeBase64ToString(s.Name));
		holder.txtSupplementTime.setText(Utils.getTimeString(s
				.getTimer(this.date)));
		holder.btnSupplementAction.setTag(position);
		if (!showSettingsButton) {
			holder.btnSupplementAction.setVisibility(View.INVISIBLE);
		} else {
			holder.btnSupplementAction.setVisibility(View.VISIBLE);
		}
		// Stored here so that a recycled convertView yields this holder in the else branch above.
		vi.setTag(holder);
		return vi;
	}
}
