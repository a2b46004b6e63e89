/*
 * Stand-in for the analytics service, which cannot be had here: it records the names of the
 * screen views reported to it, in order.
 */
package stub.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
	public static final List<String> screenViews = new ArrayList<String>();

	public static void screenView(String name) {
		screenViews.add(name);
	}
}
