package com.welvavex.mobile.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import stub.billing.BillingService;

/**
 * The app's purchases, asked of the store's billing service.
 */
public class PurchaseManager {
	public static final String PURCHASE_SYNC_COMPLETED = "com.welvavex.mobile.android.inapp.PURCHASE_SYNC_COMPLETED";
	// The pro upgrade; it brings pro features and map caching.
	public static final String SKU_PRO = "pro_upgrade";
	// A map bundle's product: this prefix and the bundle id
	public static final String SKU_BUNDLE = "bundle_";

	private static final PurchaseManager instance = new PurchaseManager();

	public static PurchaseManager getInstance() {
		return instance;
	}

	public void register(Activity activity) {
		BillingService.connect(activity);
	}

	public void detach() {
		BillingService.disconnect();
	}

	public boolean hasProFeatureAccess() {
		return BillingService.isPurchased(SKU_PRO);
	}

	public boolean isMapCachingAvailable() {
		return hasProFeatureAccess();
	}

	public boolean isBundleOwned(int bundleId) {
		return hasProFeatureAccess() || BillingService.isPurchased(SKU_BUNDLE + bundleId);
	}

	// True once the store has been paid; a paid purchase syncs the purchases, an unpaid one is told.
	public boolean purchase(Context context, String sku) {
		boolean paid = BillingService.purchase(context, sku);
		if (paid)
			syncPurchases(null);
		else
			Toast.makeText(context, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
		return paid;
	}

	/**
	 * Announces PURCHASE_SYNC_COMPLETED: the billing service answers each ownership question itself.
	 */
	public void syncPurchases(Object listener) {
		LocalBroadcastManager.getInstance(WelvavexBaseApplication.getInstance()).sendBroadcast(new Intent(PURCHASE_SYNC_COMPLETED));
	}
}
