/*
 * Renders map marker icons for hotspots from one inflated layout and caches them. createMarker
 * builds a string key from the hotspot's state and place type. On a miss it fills the shared
 * marker view with the matching Wi-Fi icon, place type icon and favourite star, draws the view
 * into a bitmap and stores the descriptor. init must supply a context before the first marker,
 * since decoding and inflation use it. The inflated views are shared static state, so each miss
 * rewrites them before the snapshot is taken.
 */
package com.raltatia.wifi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;

import java.util.HashMap;
import java.util.Map;

public class MarkerFactory {

	private final static String TAG = MarkerFactory.class.getSimpleName();
	/**
	 * Application context, which, unlike an Activity, can be held in a static field.
	 */
	private static Context appContext;
	/**
	 * Inflated on the first createMarker and reused for every uncached marker.
	 */
	private static View markerView;
	private static ImageView markerIconView;
	private static ImageView markerTypeIconView;
	private static ImageView starView;
	/**
	 * Screen size in pixels, read in inflateMarkerView and used to measure the marker view.
	 */
	private static int screenWidth;
	private static int screenHeight;

	// Marker icons cached by hotspot type key
	private static Map<String, BitmapDescriptor> markerCache = new HashMap<String, BitmapDescriptor>();
	/**
	 * Counts cache misses, used only in the log.
	 */
	private static int markerCount = 0;

	/**
	 * Constructs a new MarkerFactory
	 */
	private MarkerFactory() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Example: a current, public, free, non-favourite hotspot with place type id 42 gets the key
	 * "connected-public-free-42". Hotspots with the same flags and place type share one
	 * descriptor. Any exception returns the default marker, which is not cached.
	 */
	public static BitmapDescriptor createMarker(Hotspot2 hotspot) {
		try {
			if (markerView == null) {
				inflateMarkerView();
			}

			String hotspotKey = "";

			if (hotspot.isCurrent()) {
				hotspotKey += "connected-";
			} else {
				hotspotKey += "disconnected-";
			}

			if (hotspot.isUnknownType()) {
				hotspotKey += "unknown-";
			}

			if (hotspot.isPrivate()) {
				hotspotKey += "private-";
			} else {
				hotspotKey += "public-";
			}

			if (hotspot.isPaid()) {
				hotspotKey += "paid-";
			}

			if (hotspot.isFree()) {
				hotspotKey += "free-";
			}

			if (hotspot.isFavourite()) {
				hotspotKey += "favourite-";
			}

			int placeType = hotspot.getPlaceTypeIconWhite();

			hotspotKey += placeType;

			BitmapDescriptor icon;
			if (markerCache.containsKey(hotspotKey)) {
				MessageUtils.logTagged(TAG, "-- marker from cache: " + hotspotKey);
				icon = markerCache.get(hotspotKey);
			} else {
				// Later checks override earlier ones, so free beats paid, paid beats private and
				// private beats unknown; a private free hotspot gets the free icon. With no flag
				// set, the unknown not-connected icon remains, even for the current hotspot.
				Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_unknown_not_connected);

				if (hotspot.isCurrent()) {
					// connected
					if (hotspot.isUnknownType()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_unknown_connected);
					}
					if (hotspot.isPrivate()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_private_connected);
					}
					if (hotspot.isPaid()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_paid_connected);
					}
					if (hotspot.isFree()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_free_connected);
					}
				} else {
					// disconnected
					if (hotspot.isUnknownType()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_unknown_not_connected);
					}
					if (hotspot.isPrivate()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_private_not_connected);
					}
					if (hotspot.isPaid()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_paid_not_connected);
					}
					if (hotspot.isFree()) {
						bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wifi_type_free_not_connected);
					}
				}

				markerIconView.setImageBitmap(bm);
				// placeType is used directly as a drawable resource id.
				markerTypeIconView.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), placeType));
				starView.setVisibility(hotspot.isFavourite() ? View.VISIBLE : View.GONE);

				// The snapshot is taken right after the views are filled, because the next miss
				// overwrites them.
				icon = BitmapDescriptorFactory.fromBitmap(viewToBitmap(markerView));

				MessageUtils.logTagged(TAG, "-- markers created so far: x" + (++markerCount) + " (this for " + hotspotKey + ")");
				markerCache.put(hotspotKey, icon);
			}

			return icon;
		} catch (Exception e) {
			MessageUtils.logError(TAG, e);
			return BitmapDescriptorFactory.defaultMarker();
		}
	}

	/**
	 * Failures are logged; while markerView stays null, inflation is tried again on the next
	 * createMarker.
	 */
	private static void inflateMarkerView() {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics.setTo(appContext.getResources().getDisplayMetrics());
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
			LayoutInflater vi = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			markerView = vi.inflate(R.layout.custom_marker, null);
			markerIconView = (ImageView) markerView.findViewById(R.id.ivMarkerIcon);
			markerTypeIconView = (ImageView) markerView.findViewById(R.id.ivMarkerPlaceTypeIcon);
			starView = (ImageView) markerView.findViewById(R.id.ivStar);
		} catch (Exception e) {
			MessageUtils.logError(TAG, e);
		}
	}

	/**
	 * Measures and lays out the view at screen size, then draws it into a new bitmap of its
	 * measured size. It relies on screenWidth and screenHeight set by inflateMarkerView.
	 */
	public static Bitmap viewToBitmap(View view) {
		// Renders the view into a bitmap, e.g. for use as a map marker icon
		view.setLayoutParams(new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		view.measure(screenWidth, screenHeight);
		view.layout(0, 0, screenWidth, screenHeight);
		view.buildDrawingCache();

		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		return b;
	}
}
