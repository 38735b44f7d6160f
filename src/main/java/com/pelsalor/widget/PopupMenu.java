package com.pelsalor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions shown as a dialog, titled with the header title. Tapping an item closes the
 * dialog and hands the item to the listener.
 */
public class PopupMenu {

	Context context;
	CharSequence headerTitle;
	OnItemSelectedListener listener;
	/**
	 * Row order in the dialog is the order of this list; the click index reads it directly.
	 */
	List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();

	public interface OnItemSelectedListener {
		public void onItemSelected(PopupMenuItem item);
	}

	public PopupMenu(Context ctx) {
		context = ctx;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		listener = l;
	}

	/**
	 * Items are shown in the order they are added.
	 */
	public void add(int itemId, int titleResId) {
		// The title is resolved when the item is added, not when shown.
		items.add(new PopupMenuItem(itemId, context.getString(titleResId)));
	}

	public void setHeaderTitle(CharSequence title) {
		headerTitle = title;
	}

	public void show() {
		// Titles are copied at each show.
		CharSequence[] titles = new CharSequence[items.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = items.get(i).title;
		}
		// The header title must be set before show to appear.
		new AlertDialog.Builder(context).setTitle(headerTitle)
				.setItems(titles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list dialog dismisses itself after this click.
						if (listener != null) {
							listener.onItemSelected(items.get(which));
						}
					}
				}).show();
	}
}
