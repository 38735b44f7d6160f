/*
 * Expandable-list adapter that shows each meal name as a group row and its foods as child rows,
 * using the platform's simple list layouts. Each group's list in listDataChild is looked up by the
 * name at the same position in listDataHeader. Child positions are shifted by one to skip the
 * Header entry.
 */
package com.beldanex.MyNR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Meals as groups and their foods as children, keyed by the meal's name. Each child list starts
 * with a "Header" and ends with a "Footer" entry, which are not shown.
 */
public class FoodListAdapter extends BaseExpandableListAdapter {

	Context ctx;
	List<String> listDataHeader;
	/**
	 * Every name in listDataHeader must be a key here, with at least two entries. A missing key
	 * makes getChildrenCount throw NullPointerException.
	 */
	HashMap<String, List<String>> listDataChild;

	public FoodListAdapter(Context _ctx, List<String> _listDataHeader,
			HashMap<String, List<String>> _listDataChild) {
		ctx = _ctx;
		listDataHeader = _listDataHeader;
		listDataChild = _listDataChild;
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: [Header, Apple, Bread, Footer] gives 2 children, Apple at 0 and Bread at 1.
		return listDataChild.get(listDataHeader.get(groupPosition)).size() - 2;
	}

	@Override
	public String getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Skips the "Header" entry at index 0.
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition + 1);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions, so they change when the lists change. hasStableIds accordingly
	 * returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition),
				convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition),
				convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reuses convertView when one is given. Both layouts used hold a TextView with id text1, which
	 * takes the row's text.
	 */
	View row(int layout, String text, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(layout, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(text);
		return view;
	}
}
