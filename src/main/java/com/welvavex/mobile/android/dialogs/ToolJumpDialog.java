package com.welvavex.mobile.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.widgets.ImageResourceAdapter;

/**
 * Lists the tools; a pick records its activity name (null while none is picked) and closes.
 */
public class ToolJumpDialog extends Dialog {
	private String activityName;

	public ToolJumpDialog(Context context) {
		super(context);
		setTitle(R.string.tools);
		TypedArray icons = context.getResources().obtainTypedArray(R.array.tool_icons_main);
		int[] imageIds = new int[icons.length()];
		for (int i = 0; i < imageIds.length; i++)
			imageIds[i] = icons.getResourceId(i, 0);
		icons.recycle();
		final String[] classes = context.getResources().getStringArray(R.array.tool_classes_main);
		ListView list = new ListView(context);
		list.setAdapter(new ImageResourceAdapter(context, imageIds, R.drawable.empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activityName = classes[position];
				dismiss();
			}
		});
		setContentView(list);
	}

	/**
	 * 1 when the picked tool needs a logged-in user; none of the tools does.
	 */
	public int getPrecondition() {
		return 0;
	}

	public String getActivityName() {
		return activityName;
	}
}
