package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.android.messages.MessageManager;

/**
 * Shows the newest promotional message, and tells its listener whether there was one.
 */
public class PromoBanner extends TextView {
	private SuccessFailListener listener;

	public PromoBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerUpdateListener(SuccessFailListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the newest promotion again; the messages are local, so forced and plain updates read
	 * the same.
	 */
	public void updateBanner(boolean force) {
		String promo = MessageManager.getInstance().getNewestPromo();
		if (promo != null) {
			setText(promo);
			setVisibility(View.VISIBLE);
			if (listener != null)
				listener.success(promo);
		} else {
			setText(null);
			setVisibility(View.GONE);
			if (listener != null)
				listener.failure(null, "no promotion");
		}
	}
}
