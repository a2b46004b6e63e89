/*
 * Layout holding a single button that starts the purchase of the pro SKU through PurchaseManager
 * when tapped.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.inapp.PurchaseManager;

/**
 * The offer of the purchase that owns every map bundle (the pro upgrade).
 */
public class ElitePlatinumPurchaseView extends LinearLayout {
	public ElitePlatinumPurchaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button buy = new Button(context);
		buy.setText(R.string.elite_platinum_offer);
		buy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// getContext, read at click time, passes the view's context to
				// PurchaseManager.purchase for its flow.
				PurchaseManager.getInstance().purchase(getContext(), PurchaseManager.SKU_PRO);
			}
		});
		addView(buy);
	}
}
