/*
 * Lists online supplement names in a ListView, one text row per OnlineSupplementModel, inflating a
 * row only when no convertView is offered. setList swaps the backing list, and getCount, getItem
 * and getView all read whichever list is current.
 */
package com.beldanex.MyNR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsalor.models.OnlineSupplementModel;

import java.util.List;

public class SupplementNamesListAdapter extends BaseAdapter {
	List<OnlineSupplementModel> supplementNamesList;
	private LayoutInflater inflater = null;
	int selectedPosition;

	public SupplementNamesListAdapter(LayoutInflater _inflater,
			List<OnlineSupplementModel> _supplementNamesList) {
		supplementNamesList = _supplementNamesList;
		inflater = _inflater;
	}

	static String TAG = SupplementNamesListAdapter.class.getSimpleName();

	public void setList(List<OnlineSupplementModel> _supplementNamesList) {
		// Empties the list object held until now, which a caller may still reference, before
		// switching to the new one.
		supplementNamesList.clear();
		supplementNamesList = _supplementNamesList;
	}

	public int getCount() {
		return supplementNamesList.size();
	}

	public OnlineSupplementModel getItem(int position) {
		return supplementNamesList.get(position);
	}

	/**
	 * The id is the item's category id, so rows in one category share an id.
	 */
	public long getItemId(int position) {
		return supplementNamesList.get(position)
				.getfkOnlineSupplementCategoryId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		OnlineSupplementModel supplement = supplementNamesList.get(position);
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_supplement_names, null);

		TextView supplementName = (TextView) vi
				.findViewById(R.id.txt_supplement_name);
		supplementName.setText(supplement.getSupplementName());

		return vi;
	}
}
