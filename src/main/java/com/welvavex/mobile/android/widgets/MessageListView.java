/*
 * List view that, on creation, fills itself with MessageManager's messages, newest first, and then
 * marks them all read, so the unread count drops to zero as soon as the view is inflated.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavex.mobile.android.messages.MessageManager;

/**
 * The messages screen's list; showing the messages marks them read.
 */
public class MessageListView extends ListView {

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, MessageManager.getInstance().getMessages()));
		MessageManager.getInstance().markAllRead();
	}
}
