/*
 * Shows a food diary screen: an expandable list of meals with their foods, and a date header that
 * steps one day back or forward. The list data is fixed in prepareListData and handed to
 * FoodListAdapter; the date buttons only move the shared calendar and rewrite the header text,
 * leaving the list as it is.
 */
package com.beldanex.MyNR;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NutritionFragment extends Fragment {
	ExpandableListView expListView;
	FoodListAdapter listAdapter;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	DisplayMetrics metrics;
	int width;
	ImageButton btnNext;
	ImageButton btnPrevious;
	SimpleDateFormat datNameFormat;
	Calendar calendar;
	Date date;
	TextView txtDate;

	/**
	 * Retained across configuration changes, but onCreateView still resets calendar to now, so
	 * each newly created view starts on the current day.
	 */
	public NutritionFragment(){
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.food_diary_activity, container, 
				  false);	
		expListView = (ExpandableListView)view.findViewById(R.id.lvExp_Food_Diary);
		btnPrevious=(ImageButton)view.findViewById(R.id.btnPrevious);
		btnNext=(ImageButton)view.findViewById(R.id.btnNext);
		txtDate=(TextView)view.findViewById(R.id.txtDate);
		
		metrics = new DisplayMetrics();
		// width holds the default display's width in pixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;

		calendar=Calendar.getInstance();
		date=calendar.getTime();
		
		prepareListData();
		
		listAdapter = new FoodListAdapter(view.getContext(), listDataHeader, listDataChild);
		// setting list adapter
		expListView.setAdapter(listAdapter);
		
		// Both listeners return false, leaving the click unconsumed so the list's default
		// handling, such as expanding or collapsing a group, still happens.
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});

		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		
		// The header reads as the full weekday name, a comma, then month/day/year with two-digit
		// month and day.
		datNameFormat = new SimpleDateFormat("EEEE, MM/dd/yyyy");
		date=calendar.getTime();
		txtDate.setText(datNameFormat.format(date));
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.add rolls across month and year ends, so Next from the last day of a
				// month shows the first day of the next month.
				calendar.add(Calendar.DAY_OF_MONTH, +1);
				date=calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				
			}
		});
		
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				date=calendar.getTime();
				txtDate.setText(datNameFormat.format(date));
				btnPrevious.setFocusable(false);
			}
		});
		
		return view;
	}

	
	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to nearest: at
	 * density 1.5, 11 becomes 16.5 + 0.5 = 17.
	 */
	public int GetDipsFromPixel(float pixels)
	{
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Group order comes from listDataHeader and each group's children are looked up by its header
	 * string, so every header needs a matching key; the Snacks list is stored under "Snack1".
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// Adding header data
		listDataHeader.add("Breakfast");
		listDataHeader.add("Lunch");
		listDataHeader.add("Dinner");
		listDataHeader.add("Snack1");
		
		
		// Adding child data
		List<String> Breakfast = new ArrayList<String>();
		// Each child list starts with "Header" and ends with "Footer" around its foods, so a
		// group's child count is its foods plus two, for example Dinner has 4.
		Breakfast.add("Header");
		Breakfast.add("Apple");
		Breakfast.add("Orange");
		Breakfast.add("Bread");
		Breakfast.add("Milk");
		Breakfast.add("Footer");
		

		List<String> Lunch = new ArrayList<String>();
		Lunch.add("Header");
		Lunch.add("Chapati");
		Lunch.add("Curd");
		Lunch.add("Juice");
		Lunch.add("salad");
		Lunch.add("Footer");
		
		List<String> Dinner = new ArrayList<String>();
		Dinner.add("Header");
		Dinner.add("Rice");
		Dinner.add("Dal");
		Dinner.add("Footer");
		
		List<String> Snacks = new ArrayList<String>();
		Snacks.add("Header");
		Snacks.add("Lays");
		Snacks.add("Baked beans");
		Snacks.add("Footer");
		

		listDataChild.put(listDataHeader.get(0), Breakfast);
		listDataChild.put(listDataHeader.get(1), Lunch);
		listDataChild.put(listDataHeader.get(2), Dinner);
		listDataChild.put(listDataHeader.get(3), Snacks);
				
	}
}
