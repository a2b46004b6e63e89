package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ElitePlatinumPurchaseView extends LinearLayout {
	public ElitePlatinumPurchaseView(Context context, AttributeSet attrs) { super(context, attrs); }
}
