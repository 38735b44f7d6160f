package com.beldanex.MyNR;

import com.pelsalor.models.Gym;

import java.util.List;

/**
 * Receives the new gym list whenever it changes.
 */
public interface iOnNotifyDataSetChanges {

	/**
	 * Called when the gym list has changed.
	 * 
	 * @param gymList
	 *            the gym list
	 */
	public void onDataSetChanged(List<Gym> gymList);
}
