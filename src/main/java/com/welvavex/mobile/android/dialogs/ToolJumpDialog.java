package com.welvavex.mobile.android.dialogs;

import android.app.Dialog;
import android.content.Context;

public class ToolJumpDialog extends Dialog {
	public ToolJumpDialog(Context context) { super(context); throw new UnsupportedOperationException("Tools"); }
	public int getPrecondition() { throw new UnsupportedOperationException("Tools"); }
	public String getActivityName() { throw new UnsupportedOperationException("Tools"); }
}
