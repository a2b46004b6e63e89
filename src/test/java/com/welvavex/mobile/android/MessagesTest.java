/*
 * Pushes two messages to the main page through the stub push service and checks each effect after
 * idling the main looper. A plain message shows the messages badge and keeps the ordinary maps
 * button; a promotion fills the banner and swaps that button for the bannered one. Clicking the
 * messages button opens the list, whose first item is the newer message, and leaves no unread
 * messages.
 */
package com.welvavex.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.mobile.android.messages.MessageManager;
import com.welvavex.mobile.android.widgets.BadgableImageButton;
import com.welvavex.outdoors.backpacker.android.MainPageActivity;
import com.welvavex.outdoors.backpacker.android.MessageListActivity;

import stub.push.PushService;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void pushedMessagesShowTheBadgeAndPromotionsTheBanner() {
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		BadgableImageButton button = main.findViewById(R.id.buttonMessages);
		assertFalse(button.isBadgeVisible());

		PushService.push(main, "Trail news", "A bridge is closed", false);
		// Delivery is posted to the main looper, so nothing shows until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isBadgeVisible());
		assertEquals(View.VISIBLE, main.findViewById(R.id.offTheGridMaps).getVisibility());

		PushService.push(main, "Sale", "Maps at half price", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Maps at half price", ((TextView) main.findViewById(R.id.promoBanner)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.offTheGridWithBanner).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.offTheGridMaps).getVisibility());

		// Opening the messages screen lists them, newest first, and marks them read.
		button.performClick();
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Each item is the title and body joined by a newline.
		assertEquals("Sale\nMaps at half price", ((ListView) list.findViewById(R.id.message_list_view)).getAdapter().getItem(0));
		assertEquals(0, MessageManager.getInstance().getUnreadMessageCount());
	}
}
