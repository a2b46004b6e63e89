package com.welvavex.mobile.android.map;

import com.welvavex.outdoors.gpsapp.restapi.DrmGetDownloadUrl;

public class MapBundleDownloadHelper {
	public static MapBundleDownloadHelper getInstance() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public long enqueueDownload(DrmGetDownloadUrl.DirectDownloadInfo info, boolean wifiOnly, boolean a, boolean b, boolean c) { throw new UnsupportedOperationException("Off-the-grid maps"); }
}
