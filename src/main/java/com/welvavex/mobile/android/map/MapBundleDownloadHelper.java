package com.welvavex.mobile.android.map;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.restapi.DrmGetDownloadUrl;

/**
 * Direct downloads of map bundles through the framework's DownloadManager; as the manifest's
 * receiver it puts a finished one on the device and announces a failed one.
 */
public class MapBundleDownloadHelper extends BroadcastReceiver {
	private static final MapBundleDownloadHelper instance = new MapBundleDownloadHelper();

	public static MapBundleDownloadHelper getInstance() {
		return instance;
	}

	/**
	 * The download id joins the download updateDownloadDB recorded. The screen always asks for a
	 * notification, a row in the downloads list and roaming, which the DownloadManager does by default.
	 */
	public long enqueueDownload(DrmGetDownloadUrl.DirectDownloadInfo info, boolean wifiOnly, boolean showNotification, boolean visibleInDownloadsUi, boolean allowRoaming) {
		Context context = WelvavexBaseApplication.getInstance();
		DownloadManager.Request r = new DownloadManager.Request(Uri.parse(info.url));
		r.setTitle(info.name);
		// The bundle id, read back when the download ends
		r.setDescription(String.valueOf(info.bundleId));
		r.setDestinationInExternalFilesDir(context, "bundles", info.bundleId + ".dmb");
		if (wifiOnly)
			r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(r);
		DatabaseHelper.db(context).execSQL("UPDATE downloads SET download_id = ? WHERE bundle_id = ? AND download_id IS NULL",
			new Object[] { id, info.bundleId });
		return id;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query()
			.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			// A bundle the catalogue has not brought yet is kept under the download's title.
			Object[] bundle = { c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)), c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)) };
			DatabaseHelper.db(context).execSQL("INSERT OR IGNORE INTO bundles (_id, name) VALUES (?, ?)", bundle);
			DatabaseHelper.db(context).execSQL("UPDATE bundles SET on_device = 1 WHERE _id = ?", new Object[] { bundle[0] });
			DigitalMapBundlesManager.send(new Intent(DigitalMapBundlesManager.BUNDLES_UPDATED));
		} else if (status == DownloadManager.STATUS_FAILED) {
			DigitalMapBundlesManager.send(new Intent("BROADCAST_ACTION_DIRECT_DOWNLOAD_FAILED").putExtra("BROADCAST_EXTRA_DIRECT_DOWNLOAD_ERROR_CODE",
				c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))));
		}
		c.close();
	}
}
