package com.welvavex.mobile.android;

import android.util.SparseIntArray;
import android.widget.BaseAdapter;

/**
 * An adapter for a grid of tools, each of which may show a badge.
 */
public abstract class ToolsGridAdapter extends BaseAdapter {
	protected final SparseIntArray badges = new SparseIntArray();

	/**
	 * Sets the badge drawable of a tool; -1 removes it.
	 */
	public void setBadgeResourceId(int index, int drawableResId) {
		if (drawableResId == -1)
			badges.delete(index);
		else
			badges.put(index, drawableResId);
	}
}
