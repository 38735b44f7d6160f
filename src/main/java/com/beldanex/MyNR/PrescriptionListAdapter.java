/*
 * Binds a list of Prescription records to rows showing a decoded name, the time for the adapter's
 * date and an action button. A tap on that button reports the row position and the prescription's
 * pkId through iOnPrescriptionClick; the button is hidden when the adapter's date is before today.
 */
package com.beldanex.MyNR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsalor.models.Prescription;
import com.pelsalor.utils.Utils;

import java.util.List;

public class PrescriptionListAdapter extends BaseAdapter {
	List<Prescription> prescriptionList;
	private LayoutInflater inflater = null;
	static String TAG = "PrescriptionListAdapter";
	iOnPrescriptionClick iOnPrescriptionClick;
	int selectedPosition;
	int date = 0;
	TextView txtPrescriptionName, txtPrescriptionTime;
	ImageButton btnPrescriptionAction;
	boolean showSettingsButton=true;
	public PrescriptionListAdapter(LayoutInflater _inflater,
			List<Prescription> _prescriptionList, int _date) {
		prescriptionList = _prescriptionList;
		inflater = _inflater;
		setDate(_date);
	}

	/**
	 * Only refreshes the flag; rows already on screen change once the list redraws.
	 */
	public void setDate(int _date) {
		date = _date;
		// Only a date strictly earlier than Utils.getCurrentDateInt() hides the button; today and
		// later dates keep it.
		if(date<Utils.getCurrentDateInt()){			
			 showSettingsButton=false;
		}
		else {
			 showSettingsButton=true;
		}		
	}

	/**
	 * Replaces the list reference without notifying observers, so callers need
	 * notifyDataSetChanged for the view to redraw.
	 */
	public void setList(List<Prescription> _prescriptionList) {

		prescriptionList = _prescriptionList;
	}

	@Override
	public int getCount() {

		return prescriptionList.size();
	}

	@Override
	public Prescription getItem(int position) {

		return prescriptionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_supplement_diary, null);
			holder.txtPrescriptionName = (TextView) view
					.findViewById(R.id.txtSupplementName);
			holder.txtPrescriptionTime = (TextView) view
					.findViewById(R.id.txtSupplementTime);
			holder.btnPrescriptionAction = (ImageButton) view
					.findViewById(R.id.btnSupplementAction);

			// Set once per inflated row; the position is read from the button's tag at click time,
			// so a recycled row reports the row it currently shows. Clicks are dropped while no
			// listener is assigned.
			holder.btnPrescriptionAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (iOnPrescriptionClick != null) {
						int position = Integer.parseInt(v.getTag().toString());
						iOnPrescriptionClick.onPrescriptionClick(position,
								prescriptionList.get(position).pkId);
					}
				}
			});

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();

		}
		final Prescription s = prescriptionList.get(position);
		holder.txtPrescriptionName.setText(Utils.decodeBase64ToString(s.Name));
		holder.txtPrescriptionTime.setText(Utils.getTimeString(s.getTimer(date)));
		// Refreshed on every bind because recycled views still carry the tag of their previous
		// row.
		holder.btnPrescriptionAction.setTag(position);
		
		if(!showSettingsButton){
			// INVISIBLE keeps the button's space, so rows line up whether or not it shows.
			holder.btnPrescriptionAction.setVisibility(View.INVISIBLE);
		}
		else  holder.btnPrescriptionAction.setVisibility(View.VISIBLE);

		return view;

	}

	public interface iOnPrescriptionClick {
		public void onPrescriptionClick(int position, int prescriptionID);

	}

	static class ViewHolder {
		public TextView txtPrescriptionTime, txtPrescriptionName;
		public ImageButton btnPrescriptionAction;
		public int pkId;
	}

}
