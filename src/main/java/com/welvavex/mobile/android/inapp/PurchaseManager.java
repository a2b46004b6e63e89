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

	// True once the store has been paid
	public boolean purchasePro(Activity activity) {
		return BillingService.purchase(activity, SKU_PRO);
	}

	public boolean isMapCachingAvailable() {
		return hasProFeatureAccess();
	}

	public boolean isBundleOwned(int bundleId) {
		return hasProFeatureAccess() || BillingService.isPurchased(SKU_BUNDLE + bundleId);
	}

	// A paid purchase syncs the purchases; an unpaid one is told.
	public void purchase(Context context, String sku) {
		if (BillingService.purchase(context, sku))
			syncPurchases(null);
		else
			Toast.makeText(context, R.string.purchase_unpaid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the purchases again and announces PURCHASE_SYNC_COMPLETED.
	 */
	public void syncPurchases(Object listener) {
		LocalBroadcastManager.getInstance(WelvavexBaseApplication.getInstance()).sendBroadcast(new Intent(PURCHASE_SYNC_COMPLETED));
	}
}
