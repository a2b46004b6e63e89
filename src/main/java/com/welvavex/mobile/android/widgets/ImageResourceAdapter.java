/*
 * Adapter that turns an array of drawable resource ids into image views, one item per array entry,
 * using the position as the item id.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows an image resource for each item; a 0 id shows the empty image.
 */
public class ImageResourceAdapter extends BaseAdapter {
	private final Context context;
	private final int[] imageResIds;
	private final int emptyResId;

	public ImageResourceAdapter(Context context, int[] imageResIds, int emptyResId) {
		this.context = context;
		this.imageResIds = imageResIds;
		this.emptyResId = emptyResId;
	}

	public int getCount() {
		return imageResIds.length;
	}

	public Object getItem(int position) {
		return imageResIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView; anything else is replaced by a new
		// one.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// 0 is never a valid resource id, so it marks an entry with no image; for {5, 0}, the
		// first row shows resource 5 and the second shows emptyResId.
		view.setImageResource(imageResIds[position] != 0 ? imageResIds[position] : emptyResId);
		return view;
	}
}
