/*
 * Image button that paints an optional badge drawable over its top-right corner after its normal
 * drawing. The badge shows only when it is set visible and a drawable has been given, and each
 * setter calls invalidate so the change is drawn.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that can show a small badge in its top right corner.
 */
public class BadgableImageButton extends ImageButton {
	private Drawable badge;
	private boolean badgeVisible = false;

	public BadgableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackground(int drawableResId) {
		setBackgroundResource(drawableResId);
	}

	public void setBadgeBackground(int drawableResId) {
		badge = getResources().getDrawable(drawableResId, null);
		invalidate();
	}

	public void setBadgeVisible(boolean visible) {
		badgeVisible = visible;
		invalidate();
	}

	public boolean isBadgeVisible() {
		return badgeVisible;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (badgeVisible && badge != null) {
			// The badge is a square a third of the shorter side; a 90x60 button gets a 20x20 badge
			// at x 70-90, y 0-20.
			int size = Math.min(getWidth(), getHeight()) / 3;
			badge.setBounds(getWidth() - size, 0, getWidth(), size);
			badge.draw(canvas);
		}
	}
}
