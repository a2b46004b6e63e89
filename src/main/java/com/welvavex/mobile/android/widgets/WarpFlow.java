package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A carousel of images; the ones not selected are drawn through a filter.
 */
@SuppressWarnings("deprecation")
public class WarpFlow extends Gallery {
	private ColorFilter unselectedFilter;

	public WarpFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUnselectedFilter(ColorFilter filter) {
		unselectedFilter = filter;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The gallery lays its children out again whenever the selection moves.
		View selected = getSelectedView();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageView)
				((ImageView) child).setColorFilter(child == selected ? null : unselectedFilter);
		}
	}
}
