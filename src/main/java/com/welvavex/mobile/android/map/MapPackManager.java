/*
 * Keeps map packs, which are rectangular regions stored as map_packs rows, and downloads their map
 * tiles from the web service into the app's cache directory. createMapPack stores the region with
 * the tile count from tiles, broadcasts MAPPACK_ADDED and starts a background sync. syncMapPacks
 * walks each selected pack's tiles, fetches any that are not yet cached, and writes the count to
 * tiles_done, broadcasting MAPPACK_UPDATED for each pack. tiles, tileX and tileY compute the z/x/y
 * names, so the stored total and the sync agree for the same bounds.
 */
package com.welvavex.mobile.android.map;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.database.Cursor;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

/**
 * Map packs: named regions whose map tiles are fetched from the web service into the tile cache.
 */
public class MapPackManager {
	public static final String MAPPACK_ADDED = "com.welvavex.mobile.android.map.packs.MAPPACK_ADDED";
	public static final String MAPPACK_DELETED = "com.welvavex.mobile.android.map.packs.MAPPACK_DELETED";
	public static final String MAPPACK_UPDATED = "com.welvavex.mobile.android.map.packs.MAPPACK_UPDATED";
	/**
	 * Every pack covers these five zoom levels, and each level up roughly quadruples the tiles of
	 * a region.
	 */
	private static final int MIN_ZOOM = 10, MAX_ZOOM = 14;

	public void createMapPack(String name, double minLat, double minLon, double maxLat, double maxLon) {
		DatabaseHelper.db(WelvavexBaseApplication.getInstance()).execSQL("INSERT INTO map_packs (name, min_lat, min_lon, max_lat, max_lon, tiles_total) VALUES (?, ?, ?, ?, ?, ?)",
			new Object[] { name, minLat, minLon, maxLat, maxLon, tiles(minLat, minLon, maxLat, maxLon).size() });
		DigitalMapBundlesManager.send(new Intent(MAPPACK_ADDED));
		// Passing false limits the sync to incomplete packs, which includes the new pack as long
		// as its tiles_done starts below its total.
		syncMapPacks(false, null);
	}

	public void deleteMapPack(long id) {
		// Only the row goes; tiles already fetched stay in the cache directory, where other packs
		// may use them too.
		DatabaseHelper.db(WelvavexBaseApplication.getInstance()).delete("map_packs", "_id = ?", new String[] { String.valueOf(id) });
		DigitalMapBundlesManager.send(new Intent(MAPPACK_DELETED));
	}

	// Fetches in the background the tiles the packs (all, or the incomplete ones) lack.
	public void syncMapPacks(final boolean all, Object listener) {
		new Thread() {
			public void run() {
				// The cursor is read on this worker thread and closed after the last pack; each
				// pack's progress is written as soon as that pack is done.
				Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).rawQuery("SELECT _id, min_lat, min_lon, max_lat, max_lon FROM map_packs" + (all ? "" : " WHERE tiles_done < tiles_total"), null);
				while (c.moveToNext()) {
					// done counts tiles present, whether fetched now or already cached; an
					// IOException stops the count at the failing tile, so later tiles, even cached
					// ones, are not counted.
					int done = 0;
					try {
						for (String tile : tiles(c.getDouble(1), c.getDouble(2), c.getDouble(3), c.getDouble(4))) {
							File f = new File(WelvavexBaseApplication.getInstance().getCacheDir(), "tiles/" + tile);
							// A cached tile is not fetched again, so a rerun only downloads what
							// is missing.
							if (!f.exists()) {
								f.getParentFile().mkdirs();
								try (InputStream in = new URL(RestAPIMethod.url("tiles/" + tile)).openStream()) {
									Files.copy(in, f.toPath());
								}
							}
							done++;
						}
					} catch (IOException e) {
						// The server is out of reach: the pack keeps the tiles it has.
					}
					DatabaseHelper.db(WelvavexBaseApplication.getInstance()).execSQL("UPDATE map_packs SET tiles_done = ? WHERE _id = ?", new Object[] { done, c.getLong(0) });
					// The extra's key is the action name itself and carries the pack's id.
					DigitalMapBundlesManager.send(new Intent(MAPPACK_UPDATED).putExtra(MAPPACK_UPDATED, c.getLong(0)));
				}
				c.close();
			}
		}.start();
	}

	// The "z/x/y" names of the tiles covering the region
	static List<String> tiles(double minLat, double minLon, double maxLat, double maxLon) {
		// For a region that is a single point at 0,0, each zoom gives one tile, five names in all,
		// from 10/512/512 to 14/8192/8192.
		List<String> out = new ArrayList<String>();
		// y runs from maxLat to minLat because tile rows are numbered from north to south.
		for (int z = MIN_ZOOM; z <= MAX_ZOOM; z++)
			for (int x = tileX(minLon, z); x <= tileX(maxLon, z); x++)
				for (int y = tileY(maxLat, z); y <= tileY(minLat, z); y++)
					out.add(z + "/" + x + "/" + y);
		return out;
	}

	private static int tileX(double lon, int z) {
		// Longitude -180..180 maps linearly onto 2^z columns; at z=10, longitude 0 gives
		// floor(0.5*1024) = 512.
		return (int) Math.floor((lon + 180) / 360 * (1 << z));
	}

	private static int tileY(double lat, int z) {
		double r = Math.toRadians(lat);
		// Web Mercator row, with row 0 at the north; at latitude 0 and z=10, log(0+1) is 0, so
		// (1-0)/2*1024 = 512.
		return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}
}
