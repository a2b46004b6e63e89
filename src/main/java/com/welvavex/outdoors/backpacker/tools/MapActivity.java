package com.welvavex.outdoors.backpacker.tools;

import com.welvavex.outdoors.backpacker.android.ToolBaseActivity;

public class MapActivity extends ToolBaseActivity {
	@Override
	protected String getToolName() { throw new UnsupportedOperationException("Trips"); }
	@Override
	protected String getViewTitle() { throw new UnsupportedOperationException("Trips"); }
	@Override
	protected int toolViewLayout() { throw new UnsupportedOperationException("Trips"); }
}
