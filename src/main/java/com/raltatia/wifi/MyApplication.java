/*
 * Application subclass that sets up app-wide services at startup and keeps shared in-memory and
 * static state. onCreate first offers startup to DataCollectionApp and stops there when that
 * returns true. Otherwise it starts crash reporting, stores the static context, loads error
 * messages, the image loader and the marker factory, builds the analytics tracker, reads the
 * device id and configures Realm. Trackers are cached in a static map filled by getTracker, which
 * getDefaultTracker then reads. Favourite hotspots and refresh keys are plain lists shared through
 * getters that hand out the lists themselves.
 */
package com.raltatia.wifi;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.login.ErrorMessages;
import com.raltatia.wifi.utils.ImageLoader;
import com.raltatia.wifi.utils.MarkerFactory;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifiusagecollection.measurement.DeviceInfoMeasurement;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends android.support.multidex.MultiDexApplication {

    private List<com.raltatia.wifi.models.ItemCount> favouriteHotspots = new ArrayList<>();
    private List<String> refreshKeys = new ArrayList<>();

    /**
     * Returns the backing list itself, so changes made by callers are seen by every other user of
     * this application object.
     */
    public List<com.raltatia.wifi.models.ItemCount> getFavouriteHotspots() {
        return favouriteHotspots;
    }

    public List<String> getRefreshKeys() {
        return refreshKeys;
    }


    public void addFavouriteHotspotToRefresh2(com.raltatia.wifi.models.ItemCount hotspotState) {

        com.raltatia.wifi.utils.MessageUtils.logTagged("MyApplication", "addFavouriteHotspotToRefresh()");

        // A hotspot already in the list is only logged and is still appended, so the list can hold
        // the same entry twice.
        if(favouriteHotspots.contains(hotspotState)) {
            com.raltatia.wifi.utils.MessageUtils.logTagged("MyApplication", "hotspotState present");
        }

        favouriteHotspots.add(hotspotState);
    }

    public void addRefreshKey(String thisRefreshKey) {
        refreshKeys.add(thisRefreshKey);
    }

    public void clearRefreshKeys() {
        refreshKeys.clear();
    }


    public enum TrackerName { APP_TRACKER, GLOBAL_TRACKER }
    private static GoogleAnalytics analytics;

    /*  Application class onCreate */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (DataCollectionApp.onApplicationCreate(getApplicationContext(),
                    WifiSettings.isDataCollection(this))) {
                // Returning here skips all later setup, leaving appContext null, deviceId empty
                // and no tracker cached.
                return;
            }
        } catch (DataCollectionException dataCollectionException) {
            dataCollectionException.printStackTrace();
        }

        Fabric.with(this, new Crashlytics());
        // Must be set before DeviceInfoMeasurement.getDeviceId below, which is passed appContext.
        MyApplication.appContext = this;
        ErrorMessages.loadMessages(this);
        ImageLoader.init(this);
        MarkerFactory.init(this);

        // Initialise relevant trackers to initialise analytics object
        getTracker(TrackerName.APP_TRACKER);

        deviceId = DeviceInfoMeasurement.getDeviceId(appContext);

        /* Realm Init */
        Realm.init(this);
        // When the stored schema no longer matches the models, the Realm file is deleted and
        // rebuilt instead of migrated, so its data is lost.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());

    }

    /**
     * Lazily builds one tracker per name and caches it in the static map. The method is
     * synchronized so two callers cannot both create the same tracker. Both names build from
     * R.xml.app_tracker, with advertising id collection switched on.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            if (debugLogging)
                MessageUtils.logTagged("MyApplication", "initializing tracker" );
            if (analytics == null) {
                if (debugLogging)
                    MessageUtils.logTagged("MyApplication", "GoogleAnalytics instance is null");
                analytics = GoogleAnalytics.getInstance(this);
            }

            if (debugLogging)
                MessageUtils.logTagged("MyApplication", "retrieved GA instance");

            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else {
                t = analytics.newTracker(R.xml.app_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            if (debugLogging)
                MessageUtils.logTagged("MyApplication", "created tracker");
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    /**
     * Returns null until onCreate has run getTracker for APP_TRACKER.
     */
    public static Tracker getDefaultTracker() {

        Tracker mTracker = null;
        if (debugLogging) {
            MessageUtils.logTagged("MyApplication", "getDefaultTracker");
        }
        if (trackers.containsKey(MyApplication.TrackerName.APP_TRACKER)) {
            mTracker = trackers.get(MyApplication.TrackerName.APP_TRACKER);
        } else {
            if (debugLogging) {
                MessageUtils.logTagged("MyApplication", "Uhoh, tracker null");
            }
        }
        return mTracker;
    }

    private static Context appContext;

    /** The application, once onCreate has run. */
    public static Context getAppContext() {
        return appContext;
    }

    public static boolean debugLogging = false;

    public static String deviceId = "";

    private static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

}
