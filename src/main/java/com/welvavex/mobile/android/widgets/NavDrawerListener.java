package com.welvavex.mobile.android.widgets;

import android.view.View;
import android.widget.AdapterView;

public class NavDrawerListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { throw new UnsupportedOperationException("Tools"); }
}
