package com.welvavex.mobile.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogTripSort extends AlertDialog {
	public DialogTripSort(Context context, DialogInterface.OnClickListener listener) { super(context); throw new UnsupportedOperationException("Trips"); }
}
