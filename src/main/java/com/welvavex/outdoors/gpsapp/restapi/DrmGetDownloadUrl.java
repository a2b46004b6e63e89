/*
 * Looks up the map bundle for one place: getPath puts the place id into the request path,
 * parseResponse reads bundleId, name and url from the JSON reply into a DirectDownloadInfo, and
 * getDirectDownloadInfo returns it once parsed.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import org.json.JSONObject;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

/**
 * Asks the web service where the map bundle covering a place is downloaded from.
 */
public class DrmGetDownloadUrl extends RestAPIMethod {
	public static class DirectDownloadInfo {
		public int bundleId;
		public String name, url;
	}

	private final int placeId;
	private DirectDownloadInfo info;

	public DrmGetDownloadUrl(int placeId, RestAPISuccessFailureListener listener) {
		super(listener);
		this.placeId = placeId;
	}

	@Override
	protected String getPath() {
		// Place 42 asks for "drm/42".
		return "drm/" + placeId;
	}

	@Override
	protected void parseResponse(String response) throws Exception {
		JSONObject o = new JSONObject(response);
		info = new DirectDownloadInfo();
		info.bundleId = o.getInt("bundleId");
		info.name = o.getString("name");
		info.url = o.getString("url");
	}

	/**
	 * Null until a reply has been parsed.
	 */
	public DirectDownloadInfo getDirectDownloadInfo() {
		return info;
	}
}
