package com.pelsalor.widget;

/**
 * One entry of a {@link PopupMenu}: the id the caller gave it and its title.
 */
public class PopupMenuItem {

	int itemId;
	CharSequence title;

	/**
	 * Created only within this package, as PopupMenu.add does.
	 */
	PopupMenuItem(int itemId, CharSequence title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}
}
