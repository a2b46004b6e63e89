package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

public class DrmGetDownloadUrl extends RestAPIMethod {
	public static class DirectDownloadInfo {
	}
	public DrmGetDownloadUrl(int placeId, RestAPISuccessFailureListener listener) { super(listener); }
	@Override
	protected String getPath() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	@Override
	protected void parseResponse(String response) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public DirectDownloadInfo getDirectDownloadInfo() { throw new UnsupportedOperationException("Off-the-grid maps"); }
}
