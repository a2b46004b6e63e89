/*
 * Stand-in for the app store's in-app billing service, which cannot be had here. It connects,
 * answers every purchase unpaid and owns nothing; only a test's own call grants a purchase.
 */
package stub.billing;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

public class BillingService {
	private static final Set<String> granted = new HashSet<String>();
	private static boolean connected = false;

	public static void connect(Context context) {
		connected = true;
	}

	public static void disconnect() {
		connected = false;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static boolean isPurchased(String sku) {
		return granted.contains(sku);
	}

	/**
	 * The store's purchase flow: here it always ends unpaid.
	 */
	public static boolean purchase(Context context, String sku) {
		return false;
	}

	/**
	 * For tests only: records a purchase as the store would after a payment.
	 */
	public static void grantForTest(String sku) {
		granted.add(sku);
	}

	public static void resetForTest() {
		granted.clear();
	}
}
