/*
 * Builds the maps screen's list in code: a search box above a scrolling column of rows, each a
 * text row plus an action button that stays hidden until its text is tapped.
 * collateDigitalMapBundlesAsync reads bundles, and for filter 2 map packs too, into Item records
 * on a worker thread. It then swaps them in on the main thread, renders, and reports to the
 * ListUpdateListener. render rebuilds every row from items, the search text, the open tray and the
 * progress map, which progressUpdater refreshes from the DownloadManager each second while
 * downloads run. The listener and purchase view must be set before the first collation.
 */
package com.welvavex.mobile.android.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvavex.mobile.android.OffTheGridMapsActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.map.DigitalMapBundlesManager;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.restapi.DrmGetDownloadUrl;

/**
 * The catalogue's map bundles (filter 0), the owned ones (1), or the bundles and map packs on the
 * device (2), searched by name. updateViews and setupDownloadProgressUpdater take any thread.
 */
public class OffTheGridMapsList extends LinearLayout {
	/**
	 * Each callback receives the filter the collation started with.
	 */
	public interface ListUpdateListener {
		void onStartUpdate(int tabTypeFilter);
		void onListUpdated(int tabTypeFilter);
		void onEmptyList(int tabTypeFilter);
	}

	/**
	 * One list row, a bundle or, with pack set, a map pack; action is the string id of its button
	 * and also decides what act does.
	 */
	private static class Item {
		boolean pack;
		int id, placeId, action;
		String name, status;
	}

	/**
	 * Renders and listener callbacks from the worker thread are posted here, so the views are
	 * touched only on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final EditText search;
	private final LinearLayout rows;
	/**
	 * -1 when the screen was not opened for a place; otherwise filter 0 lists only that place's
	 * bundle.
	 */
	private final int viewPlaceId;
	private ElitePlatinumPurchaseView purchaseView;
	private ListUpdateListener listener;
	private int filterType;
	/**
	 * Replaced as a whole on the main thread and never edited, so a collation can build its list
	 * off-thread.
	 */
	private List<Item> items = new ArrayList<Item>();
	// download progress in percent by the download's title, the bundle name
	private final Map<String, Integer> progress = new HashMap<String, Integer>();
	/**
	 * The item whose action button shows, compared by identity, so after a new collation no row
	 * matches it and no button shows.
	 */
	private Item openTray;

	public OffTheGridMapsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		search = new EditText(context);
		search.setHint(R.string.search_maps);
		search.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				render();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		addView(search);
		rows = new LinearLayout(context);
		rows.setOrientation(VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The context must be an Activity; its intent's place id fixes the bundle filter for the
		// view's whole life.
		viewPlaceId = ((Activity) context).getIntent().getIntExtra(OffTheGridMapsActivity.EXTRA_VIEW_PLACE_ID, -1);
	}

	// The catalogue is renewed each time the list shows.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The list itself is rebuilt only when asked, through updateViews, refreshMapPacks or
		// setFilterType.
		DigitalMapBundlesManager.getInstance().syncDigitalMapBundles(false, false, null);
	}

	public void setPurchaseView(ElitePlatinumPurchaseView view) {
		purchaseView = view;
	}

	public void setListUpdateListener(ListUpdateListener listener) {
		this.listener = listener;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
		// A tray among the old filter's rows is closed before the new list arrives.
		openTray = null;
		collateDigitalMapBundlesAsync();
	}

	public int getFilterType() {
		return filterType;
	}

	public void updateDownloadDB(DrmGetDownloadUrl.DirectDownloadInfo info, int placeId) {
		// Records a download by place and bundle with no download_id; enqueueDownload later fills
		// in its id on this bundle's row that still lacks one.
		DatabaseHelper.db(WelvavexBaseApplication.getInstance()).execSQL("INSERT INTO downloads (place_id, bundle_id, url) VALUES (?, ?, ?)", new Object[] { placeId, info.bundleId, info.url });
	}

	public void updateViews() {
		// Posting lets callers on any thread ask for a rebuild; the query itself then runs on its
		// own worker thread.
		handler.post(new Runnable() {
			public void run() {
				collateDigitalMapBundlesAsync();
			}
		});
	}

	public void setupDownloadProgressUpdater() {
		// Removing first keeps a single polling chain even when this is called repeatedly.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	public void collateDigitalMapBundlesAsync() {
		// The filter is captured so that a result for a filter that has since changed is dropped
		// rather than shown.
		final int filter = filterType;
		listener.onStartUpdate(filter);
		new Thread() {
			public void run() {
				final List<Item> list = collate(filter);
				handler.post(new Runnable() {
					public void run() {
						// If the user switches from filter 0 to 2 while the first query runs, the
						// filter-0 result arrives with filterType 2 and is discarded.
						if (filter != filterType)
							return;
						items = list;
						render();
						if (list.isEmpty())
							listener.onEmptyList(filter);
						else
							listener.onListUpdated(filter);
					}
				});
			}
		}.start();
	}

	public void purchaseCompleted() {
		openTray = null;
		render();
	}

	/**
	 * The pack id is not used; any change rebuilds the whole list.
	 */
	public void refreshMapPacks(long mapPackId) {
		updateViews();
	}

	public boolean backPressed() {
		// Back closes an open tray and is consumed; with no tray open, the caller handles it.
		if (openTray == null)
			return false;
		openTray = null;
		render();
		return true;
	}

	public void hideSoftKeyboardIfShown() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	private List<Item> collate(int filter) {
		List<Item> list = new ArrayList<Item>();
		// The screen opened for a place lists only that place's bundle.
		String[] place = filter == 0 && viewPlaceId != -1 ? new String[] { String.valueOf(viewPlaceId) } : null;
		// The subquery gives each bundle the lowest place id pointing to it, or NULL when none
		// does; that place is what a later download starts for.
		Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).rawQuery("SELECT _id, name, on_device, (SELECT MIN(_id) FROM places WHERE bundle_id = bundles._id) FROM bundles"
			+ (place != null ? " WHERE _id IN (SELECT bundle_id FROM places WHERE _id = ?)" : "") + " ORDER BY name", place);
		while (c.moveToNext()) {
			Item item = new Item();
			item.id = c.getInt(0);
			item.name = c.getString(1);
			item.placeId = c.getInt(3);
			boolean onDevice = c.getInt(2) == 1, owned = PurchaseManager.getInstance().isBundleOwned(item.id);
			// Filter 1 keeps owned bundles and filter 2 those on the device; filter 0 keeps all of
			// them.
			if (filter == 1 && !owned || filter == 2 && !onDevice)
				continue;
			// The status prefers on device over owned over for sale, so a bundle that is both
			// owned and on the device reads as on device.
			item.status = getContext().getString(onDevice ? R.string.tab_device : owned ? R.string.tab_purchased : R.string.map_for_sale);
			// Owned bundles offer a download even when already on the device; the rest offer a
			// purchase.
			item.action = owned ? R.string.download : R.string.buy;
			list.add(item);
		}
		c.close();
		if (filter == 2) {
			// Map packs come only with filter 2, after the bundles, each showing its done and
			// total tile counts.
			c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).rawQuery("SELECT _id, name, tiles_done, tiles_total FROM map_packs ORDER BY name", null);
			while (c.moveToNext()) {
				Item item = new Item();
				item.pack = true;
				item.id = c.getInt(0);
				item.name = c.getString(1);
				item.status = getContext().getString(R.string.map_pack_tiles, c.getInt(2), c.getInt(3));
				item.action = R.string.action_delete;
				list.add(item);
			}
			c.close();
		}
		return list;
	}

	private void render() {
		rows.removeAllViews();
		// The pro offer is hidden for the device filter.
		purchaseView.setVisibility(filterType == 2 ? GONE : VISIBLE);
		for (final Item item : items) {
			// A case-insensitive substring match on the name; an empty search keeps every row.
			if (!item.name.toLowerCase().contains(search.getText().toString().toLowerCase()))
				continue;
			// Progress is keyed by download title, which enqueueDownload sets to the bundle name,
			// so a running download replaces the row's status with its percent.
			Integer percent = progress.get(item.name);
			final TextView text = new TextView(getContext());
			text.setPadding(16, 16, 16, 16);
			text.setText(item.name + "\n" + (percent != null ? getContext().getString(R.string.map_downloading, percent) : item.status));
			rows.addView(text);
			// The row's tray, with its one action
			Button action = new Button(getContext());
			action.setText(item.action);
			action.setVisibility(openTray == item ? VISIBLE : GONE);
			rows.addView(action);
			OnClickListener click = new OnClickListener() {
				public void onClick(View v) {
					// A tap on the text toggles this row's tray and closes any other; a tap on the
					// button closes the tray and then acts.
					openTray = v == text && openTray != item ? item : null;
					render();
					if (v != text)
						act(item);
				}
			};
			text.setOnClickListener(click);
			action.setOnClickListener(click);
		}
	}

	private void act(Item item) {
		// Packs are deleted; bundles whose action is buy start the purchase of that bundle's SKU,
		// and owned ones reopen the screen to download for the item's place.
		if (item.pack)
			((OutdoorsApplication) WelvavexBaseApplication.getInstance()).getMapPackManager().deleteMapPack(item.id);
		else if (item.action == R.string.buy)
			PurchaseManager.getInstance().purchase(getContext(), PurchaseManager.SKU_BUNDLE + item.id);
		else {
			// The screen starts the download of the place it is opened for.
			Activity screen = (Activity) getContext();
			// The new screen receives the current filter so the same tab shows again.
			screen.startActivity(new Intent(screen, OffTheGridMapsActivity.class).putExtra(OffTheGridMapsActivity.EXTRA_START_DOWNLOAD_PLACE_ID, item.placeId)
				.putExtra(OffTheGridMapsActivity.EXTRA_TAB_TYPE, filterType));
			screen.finish();
		}
	}

	private final Runnable progressUpdater = new Runnable() {
		public void run() {
			// Cleared each pass so finished downloads drop out of the rows.
			progress.clear();
			// Only pending, running or paused downloads are queried; the status flags combine as a
			// bit mask.
			Cursor c = ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query()
				.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
			while (c.moveToNext()) {
				long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// 100 is multiplied before dividing so integer division keeps the percent: 50 of
				// 200 bytes gives 5000/200 = 25, where 50/200 first would give 0; an unknown total
				// of -1 shows 0.
				progress.put(c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)),
					total > 0 ? (int) (100 * c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) / total) : 0);
			}
			c.close();
			render();
			// Polling stops once no download runs; setupDownloadProgressUpdater starts it again.
			if (!progress.isEmpty())
				handler.postDelayed(this, 1000);
		}
	};
}
