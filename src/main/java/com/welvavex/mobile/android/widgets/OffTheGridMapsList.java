package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvavex.outdoors.gpsapp.restapi.DrmGetDownloadUrl;

public class OffTheGridMapsList extends LinearLayout {
	public interface ListUpdateListener {
		void onStartUpdate(int tabTypeFilter);
		void onListUpdated(int tabTypeFilter);
		void onEmptyList(int tabTypeFilter);
	}
	public OffTheGridMapsList(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setPurchaseView(ElitePlatinumPurchaseView view) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void setListUpdateListener(ListUpdateListener listener) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void setFilterType(int filterType) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public int getFilterType() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void updateDownloadDB(DrmGetDownloadUrl.DirectDownloadInfo info, int placeId) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void updateViews() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void setupDownloadProgressUpdater() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void collateDigitalMapBundlesAsync() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void purchaseCompleted() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void refreshMapPacks(long mapPackId) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public boolean backPressed() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void hideSoftKeyboardIfShown() { throw new UnsupportedOperationException("Off-the-grid maps"); }
}
