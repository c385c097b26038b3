/*
 * Runs the main screen, which shows wifi spots on a Google map with a scrolling list over it, and
 * merges two sources of spots on each refresh. Camera moves call refreshData, which expands the
 * visible bounds, runs a QueryForWifiList and then LookUpWifisFromDBTask to fill dbWifis.
 * MonitorWifi's periodic scans fill scannedWifis. refreshWifiList merges both into wifisToShow for
 * the list adapter, and refreshMapMarkers syncs markers and polylines with them.
 * ConnectionChangeReceiver keeps currentWifi and the header status views in step with the
 * connection. Most of this state is static and shared across threads under locks on dbWifis,
 * scannedWifis and wifisToShow, and the receivers are registered in onResume and unregistered in
 * onPause.
 */
package com.raltatia.wifi;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raltatia.wifi.activities.HistoryActivity;
import com.raltatia.wifi.activities.LoginActivity;
import com.raltatia.wifi.data.HotspotDatabase;
import com.raltatia.wifi.datacollection.DistanceFormatter;
import com.raltatia.wifi.datareception.QueryForWifiList;
import com.raltatia.wifi.datareception.WifiAndVenue;
import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifi.export.DatabaseExportAssistant;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifiusagecollection.MeasuringSettings;
import com.raltatia.wifiusagecollection.SettingsManager;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.WifiUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Loader callbacks serve the place search, with ids 0 and 1 chosen in handleIntent. The Google API
 * callbacks serve a one-off fused last-location fix in onConnected.
 */
public class Main extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Used for log messaging
    private static final String TAG = "Main";

    /**
     * The wifi the device is connected to. It is replaced on disconnect, when wifi is turned off,
     * and by lookUpWifi when details arrive, so code that keeps an older reference won't see the
     * newer object.
     */
    static WifiSimple currentWifi;
    /**
     * The latest list query, kept so refreshData can cancel it before scheduling another.
     */
    private static QueryForWifiList wifiListQuery;
    WifiManager wifiManager;
    static ListViewWithTouchDelegate wifiList;
    LatLng currentLocation;
    /**
     * Becomes true once the camera has been moved to a real location. It enables the zoom
     * restriction in the camera listener and the small-move filter in the location listener.
     */
    boolean locationCentred = false;
    /**
     * One-shot flag for fixListFocus, so the automatic scroll to the list happens at most once per
     * activity instance.
     */
    private boolean focusScrolled = false;
    /**
     * Set in onCreate. getAppResources returns null before that.
     */
    private static Resources resources;
    /**
     * The registered listener is added in onStart and removed in onStop, so attempts are only
     * flagged while the activity is visible.
     */
    WifiSimple.WifiConnectionAttemptListener connectionAttemptListener = new WifiSimple.WifiConnectionAttemptListener() {

        @Override
        public void onConnectionAttempt() {
            // Arms the authentication-error toast in ConnectionChangeReceiver. That toast clears
            // the flag again, so it shows at most once per connection attempt.
            authenticationFailed = true;
        }
    };
    /**
     * Created in onCreate after setContentView, because its constructor looks up views in the
     * layout.
     */
    private static WifiOnButNotConnected wifiOnNotConnected;


    public static Resources getAppResources() {
        return resources;
    }

    /**
     * Wifis loaded from the database for the expanded view bounds, sorted by wifiComparator. The
     * list object also serves as the lock for itself, dbWifiKeys and bssidsInRange.
     */
    private static List dbWifis = new ArrayList<WifiSimple>();
    /**
     * Wifis picked from the latest scan by calculateRecommendations. This list is cleared at the
     * start of every scan result.
     */
    private static List scannedWifis = new ArrayList<WifiSimple>();
    /**
     * The adapter's backing list: the scanned wifis first, then the filtered database wifis. The
     * list row at position p holds element p - 2 because of the two header views.
     */
    static List wifisToShow = new ArrayList<WifiSimple>();

    /**
     * BSSIDs from the last database lookup. Its size is the count shown by the not-connected
     * indicator.
     */
    private static HashMap dbWifiKeys = new HashMap<String, Boolean>();
    /**
     * Marker id to wifi for database wifis, keyed on the map by BSSID. CustInfoWindowAdapter
     * receives this same map, so it can find the wifi behind a tapped marker.
     */
    private static HashMap markerWifis = new HashMap<String, WifiSimple>();
    /**
     * Marker id to marker for the same BSSID-keyed markers, kept parallel to markerWifis.
     */
    private static HashMap markers = new HashMap<String, Marker>();
    /**
     * BSSIDs of the current dbWifis, rebuilt in refreshMapMarkers. calculateRecommendations uses
     * it to reuse the database object for a scanned BSSID.
     */
    private static HashMap bssidsInRange = new HashMap<String, Boolean>();
    /**
     * BSSIDs that currently have a marker on the map.
     */
    private static HashMap bssidsOnMap = new HashMap<String, Boolean>();
    /**
     * Marker id to wifi and marker id to marker for the scanned wifis, which are keyed by SSID on
     * the map.
     */
    private static HashMap ssidMarkerWifis = new HashMap<String, WifiSimple>();
    private static HashMap ssidMarkers = new HashMap<String, Marker>();
    /**
     * SSIDs picked from the latest scan by addScannedWifi. It is also the set of SSID markers that
     * must stay on the map, and it keeps one wifi per SSID in a scan.
     */
    private static HashMap ssidsOnMap = new HashMap<String, Boolean>();
    /**
     * SSIDs that currently have a marker on the map.
     */
    private static HashMap ssidKeysOnMap = new HashMap<String, Boolean>();
    /**
     * Lines from the user's location to wifis, keyed by SSID, so each SSID has at most one line.
     */
    private static HashMap polylines = new HashMap<String, Polyline>();
    private CustArrayAdapter wifiListAdapter;
    /**
     * BSSID whose current-wifi marker is drawn. It starts as "/" and becomes "" in onPause, so any
     * real BSSID differs and the marker is drawn again.
     */
    private static String currentBssid = "/";
    private static Marker currentWifiMarker;

    private static TextView statusView;
    private static TextView currentSsidView;
    private static TextView wifiOffTextView;
    private static View wifiOffBackground;
    private static Button wifiOnButton;

    private static Button statsButton = null;

    /**
     * The wifi-off message, background and turn-on button, shown and hidden together by
     * updateWifiState.
     */
    private static View[] wifiOffViews;
    private CustWifiType wifiTypeView;

    /**
     * Line widths in pixels, set to 2dp and 1dp in onCreate.
     */
    private static float thickLineWidth;
    private static float thinLineWidth;

    private static RelativeLayout expandList;
    private static GoogleMap.OnCameraChangeListener cameraChangeListener;

    GoogleMap map;

    static SearchView searchView;
    private static LookUpWifisFromDBTask lookUpTask;
    private static GoogleApiClient apiClient;

    /**
     * These hold the expanded bounds computed in refreshData. westBound and eastBound hold
     * latitudes and southBound and northBound hold longitudes, and isViewChanged and the database
     * query use them that way. Each is -999 until the first refresh.
     */
    private double westBound;
    private double southBound;
    private double eastBound;
    private double northBound;

    /**
     * The delayed lookup most recently posted by refreshData.
     */
    private static Runnable pendingRefresh;
    private BroadcastReceiver connectionReceiver;

    /**
     * Set by connectionAttemptListener and consumed when an authentication error arrives.
     */
    static boolean authenticationFailed = false;

    /**
     * Height in pixels used by offsetForHeader to shift the map centre. It starts from a dimension
     * resource and is recomputed on every list scroll.
     */
    static float listHeight;
    /**
     * Corners of the visible map region, updated by the camera listener, refreshData and
     * isViewChanged.
     */
    static LatLng viewNorthEast;
    static LatLng viewSouthWest;
    /**
     * Scale for wifiComparator's distance weighting. The default of 100 applies until the first
     * camera change computes it.
     */
    static double viewArea = 100;

    /**
     * Posts the delayed refresh runnables.
     */
    private static Handler handler = new Handler();

    /**
     * The zoom at the last isViewChanged call. Any difference from it counts as a view change.
     */
    private static float lastZoom = 16;

    private static float displayDensity;

    private ProgressBar refreshProgress;
    private ImageView refreshProgressStatic;
    /**
     * Rotates the static refresh icon half a turn around its centre. Its repeat count doubles as
     * the running flag in startRefreshAnimation and stopRefreshAnimation.
     */
    private RotateAnimation refreshAnimation = new RotateAnimation(0, -180,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Created in onCreate. Scanning only runs between onResume and onPause.
     */
    private MonitorWifi wifiMonitor;


    /**
     * Orders wifis by a quality score that closer spots get boosted, with the best first. Both
     * dbWifis sorts use it.
     */
    private static Comparator wifiComparator = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            return compareByScore((WifiSimple) object1,  (WifiSimple) object2);
        }

        public int compareByScore(WifiSimple paramWifiSimple1,
                                  WifiSimple paramWifiSimple2) {

            // Score = (1 + exp(-d²/viewArea)) × quality, so the factor runs from 2 at distance 0
            // down toward 1 far away. For example, with viewArea 100 and d = 10 the factor is 1 +
            // e⁻¹ ≈ 1.37. A wider view makes viewArea larger, so distance matters less.
            double WifiSimple1 = (1 + Math.exp(-1.0
                    * paramWifiSimple1.computeDistance()
                    * paramWifiSimple1.computeDistance() / viewArea))
                    * paramWifiSimple1.getQualityScore();
            double WifiSimple2 = (1 + Math.exp(-1.0
                    * paramWifiSimple2.computeDistance()
                    * paramWifiSimple2.computeDistance() / viewArea))
                    * paramWifiSimple2.getQualityScore();

            // A higher score returns -1, which sorts that wifi first. Equal scores keep their
            // relative order, since Collections.sort is stable.
            int i = 0;
            if (WifiSimple1 == WifiSimple2) {
                i = 0;
            } else if (WifiSimple1 < WifiSimple2) {
                i = 1;
            } else {
                i = -1;
            }
            return i;

        }
    };

    /**
     * Runs before onCreate, so it only sets up fields that need no views or context.
     */
    public Main() {
        refreshAnimation.setDuration(500);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        // Animation.ABSOLUTE is 0, so the animation plays once. More importantly, it isn't
        // INFINITE, which lets the first startRefreshAnimation call start it.
        refreshAnimation.setRepeatCount(Animation.ABSOLUTE);

        // -999 is below any real coordinate, so on the first isViewChanged call
        // viewNorthEast.latitude > eastBound holds and the view counts as changed.
        this.westBound = -999;
        this.southBound = -999;
        this.eastBound = -999;
        this.northBound = -999;

        this.wifiListAdapter = null;

        // Only created here. It is registered in onResume and unregistered in onPause.
        connectionReceiver = new ConnectionChangeReceiver();
    }

    /**
     * Controls the overlay shown when wifi is on but not connected, which fades in and out and
     * shows how many database wifis are nearby.
     */
    private class WifiOnButNotConnected {
        private String inRangeFormat;
        private String zoomOutFormat;
        private TextView countText;
        private View background;
        private View[] views;

            WifiOnButNotConnected() {
            inRangeFormat = getResources()
                    .getString(R.string.n_wifi_in_range);
            zoomOutFormat = getResources()
                    .getString(R.string.n_wifi_in_range_zoom_out);

            countText = (TextView) findViewById(R
                    .id.wifi_on_not_connected_text);
            background = findViewById(R
                    .id.wifi_on_not_connected_bg);
            // The text and background are faded together by AnimationHelper.
            views = new View[]{countText, background};
        }

        void hideIndicator() {
            AnimationHelper.applyVisibilityWithAlpha(views, false, true);
            Log.d("Jconn", "hide");
        }

        void showIndicator() {
            Log.d("Jconn", "show");
            AnimationHelper.applyVisibilityWithAlpha(views, true, true);
        }

        /**
         * The count comes from dbWifiKeys.size(), the number of database rows loaded for the
         * expanded view.
         */
        void updateCount(int nWifis) {
            Log.d("Jconn", "show");

            // More than 49 wifis uses the plain in-range text and fewer uses the zoom-out text.
            // For example, 50 picks inRangeFormat and 49 picks zoomOutFormat. The result may
            // contain HTML markup, which Html.fromHtml renders.
            String wifisString = String.format(nWifis >49 ?
                    inRangeFormat : zoomOutFormat,nWifis);
            countText.setText(Html.fromHtml(wifisString));
        }
    }

    /**
     * Centres a location on the map. If the header is expanded, the location
     * is centred on the part of the map which is visible, a bit higher than
     * the centre of the full map.
     *
     * @param latlon A location
     * @param centreMarker Whether to centre the marker and not the pin
     * @return The new location
     */
    private LatLng offsetForHeader(LatLng latlon, boolean centreMarker) {
        // A null location comes back as null, and animateToLocation never reaches here with null.
        LatLng markerLocation;
        if (latlon == null) {
            markerLocation = null;
        } else {
            markerLocation = latlon;
            Projection projection = map.getProjection();
            Point markerScreenLocation = projection.toScreenLocation(latlon);
            // A screen point of exactly (0,0) is returned unshifted.
            if (markerScreenLocation.x != 0 ||
                    markerScreenLocation.y != 0) {
                Log.e("event_offset2",
                        "" + Main.listHeight);
                // The new target lies listHeight/2 pixels above the location on screen, plus 30dp
                // when centreMarker is set. Once the camera centres on it, the location shows that
                // far below the centre. For example, listHeight 600 and density 2 give a shift of
                // 300 + 60 = 360 pixels.
                Point shiftedDownScreenLocation = new Point(
                        markerScreenLocation.x,
                        (int) (markerScreenLocation.y -
                                Main.listHeight/2
                                - (centreMarker ?
                                (30 * Main.density) : 0)));
                markerLocation = projection
                        .fromScreenLocation(shiftedDownScreenLocation);
            }

        }
        return markerLocation;
    }

    /**
     * Animate the map to move to a new location. This includes the case where
     * no animation is needed.
     *
     * @param latlon A location
     * @param centreMarker Whether to centre the marker and not the pin
     */
    final void animateToLocation (LatLng latlon, boolean centreMarker) {
        // A null location, such as no fix yet, leaves the camera where it is.
        if (latlon != null) {
            final int POI_ANIMATION_DURATION=300;
            map.animateCamera(CameraUpdateFactory
                    .newLatLng(offsetForHeader(latlon, centreMarker)),
                            POI_ANIMATION_DURATION, null);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but the preference flag limits the dialog to the first use.
        showFirstUseDialog();
        // checkPlayServices, called next, hides the map again if Play services are missing.
        this.findViewById(R.id.map).setVisibility(View.VISIBLE);

        checkPlayServices();

        // Paired with removeListener in onStop, so the static listener list doesn't keep this
        // activity after it stops.
        WifiSimple.addListener(connectionAttemptListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        WifiSimple.removeListener(connectionAttemptListener);
    }

    /**
     * Uses the "default" preferences. "first_use" decides whether to show the dialog and
     * "first_use_time" is later read by onCreateOptionsMenu.
     */
    private void showFirstUseDialog(){
        // Check if the user has used the app before
        SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);
        boolean first_time_use = prefs.getBoolean("first_use", true);
        // Show welcome dialog
        if (first_time_use) {
            // Store current time
            prefs.edit().putLong("first_use_time", System.currentTimeMillis()).apply();
            // Initial config
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R
                    .layout.welcome_dialogue, null);
            builder.setView(v);
            final AlertDialog welcomeDialog = builder.create();

            v.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    welcomeDialog.dismiss();
                }
            });
            // The settings button opens LoginActivity and dismisses the dialog.
            v.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Main.this, LoginActivity.class));
                    welcomeDialog.dismiss();
                }
            });
            // The window attributes are copied and the height changed only after show(), so the
            // dialog's window already carries its shown attributes.
            welcomeDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.copyFrom(welcomeDialog.getWindow().getAttributes());
            lp.height = (int) getResources().getDimension(R.dimen.welcome_dialog_height);
            welcomeDialog.getWindow().setAttributes(lp);
            // Store state
            prefs.edit().putBoolean("first_use", false).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, and before creating
        // WifiOnButNotConnected, which also looks up views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Preferences are loaded before DistanceFormatter.getLastLocation is read later in this
        // method.
        DistanceFormatter.loadPreferences(this);

        // Only constructs the monitor. onResume starts scanning and registers its receiver.
        this.wifiMonitor = new MonitorWifi(this);

        resources = getResources();
        listHeight = getResources()
                .getDimension(R.dimen.initial_list_height);
        wifiList = (ListViewWithTouchDelegate) this
                .findViewById(R.id.wifi_list);
        // The first header is a tall spacer, so the list's rows start near the bottom of the
        // screen.
        final View header =
                getLayoutInflater().inflate(R.layout.map_header, wifiList, false);

        DisplayMetrics dm = resources.getDisplayMetrics();
        displayDensity = dm.density;
        // The expanded list height is the screen height minus 25dp and the current-wifi header.
        // For example, 1920px at density 3 with a 180px header gives 1920 - (int)(75 + 180) =
        // 1665.
        final int expandedListHeight = dm.heightPixels
                - (int) (25* Main.displayDensity
                + getAppResources()
                .getDimension(R.dimen.current_wifi_height));
        float currentWifiHeight = getAppResources()
                .getDimension(R.dimen.current_wifi_height);

        // The spacer header's height. With the numbers above it is 1920 - (int)(180 + 255) = 1485
        // pixels.
        int size = dm.heightPixels - (int) (currentWifiHeight +
                85* displayDensity);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, size);
        header.setLayoutParams(headerParams);
        thinLineWidth = 1* displayDensity;
        thickLineWidth = 2* displayDensity;
        wifiList.addHeaderView(header);

        final View currWifiH = getLayoutInflater().inflate(R.layout.current_wifi_header,
                wifiList, false);
        // The second header. Together with the spacer, it is why item clicks subtract 2 from the
        // position.
        wifiList.addHeaderView(currWifiH);

        // No adapter until the first refresh. updateWifiListAdapter creates one.
        wifiList.setAdapter(null);
        wifiOnNotConnected = new WifiOnButNotConnected();
        wifiList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

                // A touch scroll pulls focus to the list, for example away from the search field,
                // once something else holds it.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ==
                        scrollState) {
                    if (getCurrentFocus()!=null) {
                        wifiList.requestFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                // Scrolling up lowers the first child's bottom and raises listHeight. For example,
                // a bottom of 900 gives 1665 - 900 = 765. offsetForHeader then shifts the map
                // centre accordingly.
                if (wifiList.getChildAt(0) != null) {
                    listHeight = expandedListHeight -
                            wifiList.getChildAt(0).getBottom();

                    Log.e("list_height", listHeight + "");

                }
            }
        });
        // Shows the type of the current wifi
        wifiTypeView = (CustWifiType) currWifiH.findViewById(R.id.cust_wifi);

        // Action bar with search and menu buttons
        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Views in the current wifi header showing the WiFi status
        this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        statusView = (TextView) currWifiH.findViewById(R.id.status);
        currentSsidView = (TextView) currWifiH.findViewById(R.id.current_ssid);
        wifiOffTextView = (TextView) currWifiH.findViewById(R.id.wifi_off_text);
        wifiOffBackground = currWifiH.findViewById(R.id.wifi_off_bg);
        wifiOnButton = (Button) currWifiH.findViewById(R.id.wifi_on_button);

        statsButton = (Button) this.findViewById(R.id.stats);
        statsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows general statistics when there is no connected wifi, otherwise the
                // connected wifi's own statistics.
                if (currentWifi == null || currentWifi.isEmpty2()) {
                    WifiSimple.openStats(Main.this);
                } else {
                    currentWifi.showStats(Main.this);
                }
            }
        });
        wifiOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling runs asynchronously. The resulting WIFI_STATE_CHANGED broadcast reaches
                // updateWifiState, which hides the wifi-off views.
                wifiManager.setWifiEnabled(true);
                EventTracker.sendEvent(TAG, "buttonclick",
                        WifiUtils.joinWithUnderscore("turnOnWifiButton",
                        "turnOnWifi"), 0L);
            }
        });
        wifiOffViews = new View[] { wifiOffTextView,
                wifiOffBackground, wifiOnButton };
        expandList = (RelativeLayout) this.findViewById(R.id.expand_list);
        expandList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentWifi.openDetail(Main.this);
            }
        });
        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
        refreshProgressStatic = (ImageView) findViewById(R.id.refresh_progress_static);
        // Usage measuring follows the data-collection setting while scanning is always enabled,
        // and the combined settings are then passed to SettingsManager.
        MeasuringSettings usage =
                MeasuringSettings.getInstance(this);
        usage.setMeasuringEnabled(WifiSettings.isDataCollection(this));
        usage.setScanEnabled(true);
        SettingsManager.getInstance(this).updateSettings2(usage);

        // Get a handle to the Google Map fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // All map setup is skipped when Play services report a user-recoverable error. map then
        // stays null and none of the listeners below are attached.
        if (this.playServicesAvailable()) {
            map = mapFragment.getMap();
            map.setMyLocationEnabled(true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            map.setBuildingsEnabled(true);
            map.getUiSettings().setCompassEnabled(true);
            // The built-in zoom and my-location buttons are off. The centre_location button below
            // stands in for the latter.
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            // Connects for a fused last location that may centre the map faster. See onConnected.
            this.connectGoogleApi();
            // OnClick listeners of the two (non text) widgets that lie on top
            // of the map, i.e. "centre location" button and "refresh" button.
            findViewById(
                    R.id.centre_location).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Centres on the pin rather than the marker offset. With no location yet,
                    // nothing moves.
                    animateToLocation(currentLocation, false);

                    // searchView is assigned in onCreateOptionsMenu, so this relies on the menu
                    // having been created before the button is tapped.
                    searchView.clearFocus();

                    EventTracker.sendEvent(
                            TAG, "buttonclick",
                            WifiUtils.joinWithUnderscore(
                                    "myLocationButtonClick", "centreLocation"), 0L);
                }
            });
            findViewById(
                    R.id.refresh).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.sendEvent(
                            Main.TAG, "buttonclick",
                            WifiUtils.joinWithUnderscore(
                                    "refreshButtonClick",
                                    "refreshWifi"), 0L);

                    refreshData();
                }
            });
            // Initial connected wifi taken from the connection info. Its emptiness decides whether
            // the not-connected indicator starts visible.
            currentWifi = new WifiSimple(this.wifiManager, this.wifiManager.getConnectionInfo());

            if (currentWifi.isEmpty2()) {
                wifiOnNotConnected.showIndicator();

            } else {
                wifiOnNotConnected.hideIndicator();
            }
            Log.d("JCOM", "coninfo " + wifiManager.getConnectionInfo());

            final MapViewWrapper mapViewWrapper =
                    (MapViewWrapper) findViewById(R
                            .id.map_relative_layout);

            // The wrapper gets the map and a 59dp offset, and the list forwards touches to it
            // through setMyTouchDelegate.
            mapViewWrapper.setMapAndOffset(map, Main.dpToPx(this, 59));
            wifiList.setMyTouchDelegate(mapViewWrapper);

            // Adapter for the info windows when a user clicks a marker, and
            // method called when a new info window is shown
            map.setInfoWindowAdapter(new CustInfoWindowAdapter(this, Main.markerWifis,
                    Main.ssidMarkerWifis,
                    Main.currentWifi, mapViewWrapper, map));
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    EventTracker.sendEvent(TAG,
                            "wifiMarker_clicked", "wifiMarker_infoShown", 0L);
                    // Returning true consumes the click, so the map's default camera move and info
                    // window don't happen. This code does both itself, with the marker offset
                    // applied.
                    animateToLocation(marker.getPosition(), true);
                    marker.showInfoWindow();
                    return true;
                }
            } );

            // Automatically handle search intents
            this.handleIntent(this.getIntent());

            // Initial centring: the map's own fix first, otherwise the location saved in
            // onDestroy. A latitude of 0.0 counts as no location throughout this class.
            android.location.Location mylocation = map.getMyLocation();
            WifiSimple.setCurrentLocation(currentLocation);
            // centre on the current location at the start, if there is one
            if ((mylocation != null) && (mylocation.getLatitude() != 0.0)) {
                this.locationCentred = true;

                this.currentLocation = new LatLng(
                        mylocation.getLatitude(),
                        mylocation.getLongitude());
                // Zoom 17 on the raw location, without the header offset used in the fallback
                // branch.
                map
                        .moveCamera(CameraUpdateFactory
                                        .newLatLngZoom(currentLocation,
                                                17));
            } else {
                LatLng lastLoc = DistanceFormatter
                        .getLastLocation(this);
                // if there's a location previously saved, go to it
                if (lastLoc.latitude != 0.0d) {
                    // The saved location becomes currentLocation, but locationCentred stays false,
                    // so the first real fix still recentres the camera.
                    this.currentLocation = lastLoc;
                    map
                            .moveCamera(CameraUpdateFactory
                                            .newLatLngZoom(offsetForHeader(
                                                    lastLoc,
                                                    false), 17));
                }
            }

            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location mylocation) {

                    // After centring, a fix whose latitude × 500000 truncates to the same integer
                    // is ignored. For example, 51.0000001 and 51.0000009 both give 25500000. Moves
                    // in longitude alone are ignored by this test.
                    if ((currentLocation != null) &&
                            ((int) (currentLocation.latitude * 500000) ==
                                    (int) (mylocation
                                    .getLatitude() * 500000))
                            && (locationCentred)) {
                        Log.d("Main", "locn change too small");
                    } else {
                        currentLocation = new LatLng(
                                mylocation.getLatitude(),
                                mylocation.getLongitude());

                        // Centre on the current location the first time one is known
                        if (!locationCentred & (currentLocation.latitude != 0)) {
                            map
                                    .moveCamera(CameraUpdateFactory
                                            .newLatLngZoom(
                                                    offsetForHeader(
                                                            currentLocation,
                                                            false), 17));
                            locationCentred = true;
                        }
                        // Each accepted fix updates the location shared with WifiSimple for its
                        // distances and redraws all lines from the new point.
                        WifiSimple.setCurrentLocation(currentLocation);
                        Log.d("Main", "refreshConnectedWifiLines due to locn change");
                        redrawLines();
                    }
                }
            });
            // Listener to detect when the map's camera changes
            cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    // Zooming out below 13 is undone once the camera has been centred. The toast
                    // explains why, and no refresh runs in that case.
                    final float THRESHOLD = 13;
                    if (cameraPosition.zoom < THRESHOLD && locationCentred && cameraPosition.target.latitude != 0) {
                        map.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(cameraPosition.target, THRESHOLD));
                        Toast.makeText(Main.this, R.string.zoom_restricted, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        viewNorthEast = map.getProjection().getVisibleRegion().farRight;
                        viewSouthWest = map.getProjection().getVisibleRegion().nearLeft;
                        // Calculate viewing area (proportional to surface area, but will do)
                        viewArea = 7.076322800334452E11
                                * Math.abs(
                                Math.sin(viewNorthEast.latitude) - Math.sin(viewSouthWest.latitude))
                                * Math.abs(viewNorthEast.longitude - viewSouthWest.longitude);
                        // Refreshes only when the view left the expanded bounds or the zoom
                        // changed, and map auto-refresh is enabled. isViewChanged also stores the
                        // new corners and zoom.
                        if (isViewChanged() && WifiSettings.isMapAutoRefresh(Main.this)) {
                            refreshData();
                        }
                    }

                }
            };
            map.setOnCameraChangeListener(cameraChangeListener);

            // Checked once per create, after the map is set up.
            showLocationServicesDialog();
        }
    }

    /**
     * If location services are disabled, show a dialog prompting the user
     * to enable them.
     */
    private void showLocationServicesDialog() {
        // Prompts only when location is off, and reports that state as an event.
        if (!WifiUtils.isLocationEnabled(this)) {
            EventTracker.sendEvent(TAG, "state",
                    WifiUtils.joinWithUnderscore("locationServicesDisabled", ""), 0L);

            // Initial config
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.location_services_dialogue, null);
            builder.setView(v);
            final AlertDialog locationServicesDialog = builder.create();

            v.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system location settings screen and records that the user chose to
                    // go there.
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    EventTracker.sendEvent(TAG, "state",
                            WifiUtils.joinWithUnderscore("locationServicesDisabled",
                            "goToLocationDisabled"), 0L);
                    locationServicesDialog.dismiss();
                }
            });
            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationServicesDialog.dismiss();
                }
            });
            locationServicesDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.copyFrom(locationServicesDialog.getWindow().getAttributes());
            lp.height = (int) getResources().getDimension(
                    R.dimen.locationservices_dialog_height);
            locationServicesDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Hides the progress bar and spins the static icon in its place.
     */
    private void startRefreshAnimation() {
        refreshProgress.setIndeterminate(true);
        refreshProgress.setVisibility(View.INVISIBLE);
        refreshProgressStatic.setVisibility(View.VISIBLE);

        // Restarts only when stopped, so repeated refreshes don't reset a spin that is already
        // running.
        if (refreshAnimation.getRepeatCount() != Animation.INFINITE) {
            refreshAnimation.setRepeatCount(Animation.INFINITE);
            refreshProgressStatic.startAnimation(refreshAnimation);
        }
    }

    private void stopRefreshAnimation() {
        // A repeat count of 0 lets the current half-turn finish and then stops. The next
        // startRefreshAnimation sees a count other than INFINITE and starts it again.
        refreshAnimation.setRepeatCount(Animation.ABSOLUTE);
    }

    /**
     * Queries the expanded bounds at the integer zoom, so 15.7 becomes 15. then is handed to
     * QueryForWifiList to run when it calls back.
     */
    private void queryWifisInView(Runnable then ) {
        wifiListQuery = new QueryForWifiList(this,
                then, this.westBound,
                this.southBound, this.eastBound,
                this.northBound, (int) map.getCameraPosition().zoom, ""
        );
        wifiListQuery.execute();
    }
/**
     * Fetches data about wifis within the current view plus a threshold (see
     * {@link #queryWifisInView} and {@link #startDbLookup}.
     */
    final void refreshData() {
        // The spinner starts even if the method returns early below for lack of a projection.
        startRefreshAnimation();
        Log.i("JDATA", "refreshData");

        // The first refresh can come before any camera change, so the corners are read from the
        // projection here.
        if ((viewNorthEast == null) && (map != null)) {
            Projection projection =  map
                    .getProjection();
            if (projection == null) {
                return;
            }
            viewNorthEast = projection.getVisibleRegion().farRight;
            viewSouthWest = projection.getVisibleRegion().nearLeft;
        }

        if (viewNorthEast != null) {
            // Expands the view by a quarter of its span on each side. For example, latitudes 51.0
            // to 51.2 give latDiff 0.2, westBound 50.95 and eastBound 51.25. Small pans inside
            // that margin don't trigger another refresh.
            double latDiff = viewNorthEast.latitude
                    - viewSouthWest.latitude;
            double lngDiff = viewNorthEast.longitude
                    - viewSouthWest.longitude;

            this.westBound = viewSouthWest.latitude
                    - (latDiff * 1.0 / 4);
            this.southBound = viewSouthWest.longitude
                    - (lngDiff * 1.0 / 4);
            this.eastBound = viewNorthEast.latitude
                    + (latDiff * 1.0 / 4);
            this.northBound = viewNorthEast.longitude
                    + (lngDiff * 1.0 / 4);

            // The database is read twice: once right away with what it already holds, and again
            // when the list query calls back.
            pendingRefresh = new Runnable() {
                @Override
                public void run() {
                    Log.i("JDATA", "onCameraChanged run");
                    startDbLookup();
                    queryWifisInView(new Runnable() {
                        @Override
                        public void run() {
                            startDbLookup();
                        }
                    });

                }
            };
            // A running list query is cancelled, since its bounds are out of date.
            if (wifiListQuery != null) wifiListQuery.cancel(true);
            handler.removeCallbacks(pendingRefresh);
            // Runs the lookup 500 ms later on the handler.
            handler.postDelayed(pendingRefresh, 500);
        }
    }

    /**
     * Has side effects: it stores the new visible corners and zoom. A second call with an
     * unchanged view returns false.
     */
    final boolean isViewChanged() {
        Log.d(TAG, map.getProjection().getVisibleRegion().toString());

        viewNorthEast = map.getProjection().getVisibleRegion().farRight;
        viewSouthWest = map.getProjection().getVisibleRegion().nearLeft;

        float newZoom = map.getCameraPosition().zoom;
        boolean zoomChanged = (lastZoom != newZoom);
        lastZoom = newZoom;

        // Compares the corners with the expanded bounds. Bounds of -999 make the first call true.
        return zoomChanged
                || (viewNorthEast.latitude > this.eastBound)
                || (viewNorthEast.longitude > this.northBound)
                || (viewSouthWest.latitude < this.westBound)
                || (viewSouthWest.longitude < this.southBound);
    }

    /**
     * Start looking up wifis from the db. If one is already running, cancel it.
     */
    final void startDbLookup() {

        // cancel(true) interrupts the old task. Its cursor loop stops at the next isCancelled
        // check and its onPostExecute is skipped.
        if (lookUpTask != null) {
            lookUpTask.cancel(true);
        }
        lookUpTask = new LookUpWifisFromDBTask();
        lookUpTask.execute();
    }

    private class LookUpWifisFromDBTask extends AsyncTask<Void,
            Void, Void> {

        /**
         * Runs on the UI thread before doInBackground, so the lists are empty while the new query
         * runs.
         */
        @SuppressWarnings("unchecked")
        protected void onPreExecute() {
            synchronized (dbWifis) {
                dbWifis.clear();
                dbWifiKeys.clear();
            }
        }



        protected Void doInBackground(Void... params) {

            // Takes the dbWifis lock and then the database instance lock. Code that needs both
            // must take them in this order.
            synchronized (dbWifis) {
                synchronized (HotspotDatabase.getInstance(Main.this)) {

                    // Opened here and closed in the finally block, so a failed query still closes
                    // the database and cursor.
                    HotspotDatabase
                            .getInstance(Main.this).open();
                    Cursor databaseQueryRows = null;
                    try {
                        databaseQueryRows = HotspotDatabase
                                .getInstance(Main.this)
                                .queryWifisInArea(0, westBound,
                                                southBound,
                                                eastBound,
                                                northBound,
                                                true);
                        // An empty cursor leaves dbWifis empty. The list then shows only scanned
                        // wifis.
                        if (databaseQueryRows.moveToFirst()) {
                            do {
                                WifiSimple currentRow =
                                        new WifiSimple(
                                                wifiManager,
                                                databaseQueryRows);
                                Main.dbWifis.add(currentRow);
                                dbWifiKeys.put(currentRow.getBssid(),
                                        true);
                            } while (databaseQueryRows.moveToNext() && !isCancelled());
                        }
                    } finally {
                        if (databaseQueryRows != null) {
                            databaseQueryRows.close();
                        }
                        HotspotDatabase.getInstance(Main.this).close();
                    }
                    // Sorted while still holding the lock, so readers never see the list unsorted.
                    Collections.sort(dbWifis, wifiComparator);
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Refreshes both the list and the BSSID markers, then lets the spinner finish its
            // turn.
            if (!this.isCancelled()) {
                refreshWifiList(true, false);
                stopRefreshAnimation();
            }
        }
    }

    /**
     * The first call builds the adapter over wifisToShow, mapping the column keys to row view ids.
     * Later calls only notify it of changes.
     */
    private void updateWifiListAdapter() {
        if (wifiListAdapter != null) {
            wifiListAdapter.notifyDataSetChanged();

            Log.d("JR", "listAdapter != null");
        } else {
            wifiListAdapter = new CustArrayAdapter(this,
                    R.layout.single_wifi,
                    wifisToShow,
                    new String[] { "FOUR_SQUARE_NAME", "SSID",
                            "DISTANCE",
                            "SECURE", "TYPE", "NO_USERS" },
                    new int[] { R.id.venue,
                            R.id.ssid,
                            R.id.distance, R.id.secure,
                            R.id.type, R.id.nr_users });
            Log.d("JR", "wifi_list_view.setAdapter(listAdapter) ");
            wifiList.setAdapter(wifiListAdapter);
            wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    EventTracker.sendEvent(
                            TAG, "listitem_selected",
                            "wifiListItem_goToWifiFetail", position-2);
                    // the first two rows are the list headers
                    WifiSimple selectedWifi =
                            (WifiSimple) wifisToShow.get(position - 2);
                    selectedWifi.openDetail(Main.this);

                }
            });
        }
    }

    /**
     * Focus the app on the list of wifis rather than the map, scrolling it
     * up. This happens once, when more than two wifis are shown.
     *
     * @return True if the focus was switched
     */
    private boolean fixListFocus() {
        // Scrolls the list up once the first time more than two wifis are shown, so the rows come
        // into view.
        boolean fixed = false;
        // On this device and version, the list's descendants are blocked
        // from taking focus instead.
        if ((Build.VERSION.SDK_INT == 19)
                && Build.MODEL.contains("Note2")) {
            wifiList.setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        } else if (!focusScrolled) {
            if (wifisToShow.size() > 2) {
                focusScrolled = true;
                wifiList.clearFocus();
                // Posted so the focus request and scroll run after the current layout work on the
                // UI thread.
                wifiList.post(new Runnable() {
                    @Override
                    public void run() {
                        wifiList.requestFocusFromTouch();
                        // Scrolls three and a half rows in 300 ms. For example, 72px rows give 252
                        // pixels.
                        int pixelsToScroll = (int) (3.5 *
                                getAppResources()
                                        .getDimension(R.dimen.singlewifiitem_height));
                        wifiList.smoothScrollBy(
                                pixelsToScroll, 300);

                    }
                });
                fixed = true;
            }
        }
        return fixed;
    }


    /**
     * Updates the custom array data structure with the current list of wifis
     * in range and refreshes the list's own adapter.
     *
     * @param refreshMap
     *            remove and re-add markers on the map
     * @param rebuildExtraWifis
     *            Whether to refresh the markers of the scanned wifis.
     *
     */
    private void refreshWifiList(
            boolean refreshMap, boolean rebuildExtraWifis) {
        // Markers are rebuilt first. refreshMap covers the BSSID-keyed database markers, and the
        // SSID-keyed scan markers are refreshed whenever either flag is set.
        if (refreshMap || rebuildExtraWifis) {
            refreshMapMarkers(refreshMap);
        }

        List mergedWifis;

        ArrayList wifis_to_merge_with_scan;
        synchronized (dbWifis) {
            // Filters a copy, so dbWifis itself keeps every row for markers and later refreshes.
            wifis_to_merge_with_scan =
                    (ArrayList) WifiUtils.addAllToCollection(new ArrayList(), dbWifis);
            int dbIndex = 0;
            for (WifiSimple dbWifi : (List<WifiSimple>)dbWifis) {
                // leave out paid wifis
                if (dbWifi.isPaid()
                        // leave out private wifis
                        || dbWifi.isPrivate()
                        // among the first 11 items, leave out SSIDs already
                        // added from the scan
                        || (dbIndex<11
                            && ssidsOnMap.containsKey(dbWifi.getSsid()))
                        || ((currentWifi != null)
                        && (!currentWifi.isEmpty2()) &&
                        (currentWifi
                                .getSsid()
                                .equals(dbWifi.getSsid())))

                    ) {
                    // remove(Object) drops the first equal element from the copy.
                    wifis_to_merge_with_scan.remove(dbWifi);
                }
                dbIndex+=1;
            }
        }

        synchronized (wifisToShow) {
            wifisToShow.clear();
            Log.e("JR",
                    "wifis_in_range_to_show length " + scannedWifis.size());

            mergedWifis = wifisToShow;
            // The scanned wifis go first, then the filtered database ones, so nearby signals lead
            // the list.
            mergedWifis = (List) WifiUtils.addAllCollections(
                    mergedWifis, scannedWifis,
                    wifis_to_merge_with_scan);
            wifisToShow = (ArrayList)mergedWifis;

            this.updateWifiListAdapter();
        }
        // Runs after the adapter is updated, because it checks wifisToShow's size.
        this.fixListFocus();
        // Counts all database rows, including those filtered out of the list.
        wifiOnNotConnected.updateCount(dbWifiKeys.size());
    }

    private Marker addWifiMarker(
            GoogleMap map,
                                          WifiSimple wifi) {
        // The icon depends on the wifi's type and whether it is current (see GetMarker). The
        // position is the wifi's stored location.
        MarkerOptions wifi_markerO = new MarkerOptions()
                .icon(GetMarker.getMarkerFor(wifi))
                // Setting position from lat & lon
                .position(wifi.getLatLng());
        Marker wifiMarker = map
                .addMarker(wifi_markerO);
        return wifiMarker;
    }



    /**
     * Adds a marker for the wifi to the map, unless its key is already on
     * the map.
     *
     * @param usesSsid Whether the wifi is keyed by SSID rather than BSSID
     */
    private void addWifiToMap(WifiSimple wifi, boolean usesSsid,
            HashMap onMap, HashMap stringToWifi, HashMap stringToMarker) {

            // BSSID-keyed sets hold one marker per access point. SSID-keyed sets hold one per
            // network name.
            String key = usesSsid ? wifi.getSsid() : wifi.getBssid();

            // A key that already has a marker is skipped. For example, a second scanned BSSID with
            // a known SSID gets no extra marker.
            if (!onMap.containsKey(key)) {
                Marker wifi_marker = addWifiMarker(map, wifi);
                // Both maps are keyed by marker id, so the wifi behind a tapped marker can be
                // found.
                stringToWifi.put(wifi_marker.getId(), wifi);
                stringToMarker.put(wifi_marker.getId(),
                        wifi_marker);
                key = usesSsid ? wifi.getSsid() : wifi.getBssid();
                onMap.put(key, true);
            } else {
                Log.e("POLY",
                        "already on map " + wifi.getSsid());
            }
    }


    /**
     * Remove a series of markers from the map and reference lists. This
     * includes the line, if it is keyed by SSID. Only remove if it's not
     * currently the selected marker (i.e. the InfoWindow, the big box above
     * a marker that appears when tapped, is currently visible).
     *
     * @param uses_ssid Whether the markers are keyed by SSID rather than BSSID
     * @param onMap Keys currently on the map
     * @param range Keys that should stay on the map
     * @param stringToWifi Wifis by marker id
     * @param stringToMarker Markers by marker id
     */
    private void removeStaleMarkers(
            boolean uses_ssid, HashMap onMap,
            HashMap range, HashMap stringToWifi, HashMap stringToMarker) {
        // Ids are collected first and removed after the loop, because removing from the maps while
        // iterating keySet would throw ConcurrentModificationException.
        ArrayList<String> marker_ids_remove =
                new ArrayList<>();
        ArrayList<String> ssidsTo_remove =
                new ArrayList<>();
        for (String id : (Set<String>) stringToWifi.keySet()) {
            // Removes a marker whose key is no longer in range, unless its info window is open.
            // Open markers stay and are checked again on the next refresh.
            if (!range.containsKey(uses_ssid ?
                    ((WifiSimple)stringToWifi.get(id))
                            .getSsid() : ((WifiSimple)stringToWifi.get(id))
                            .getBssid())
                    && !((Marker)stringToMarker.get(id)).isInfoWindowShown()) {
                ((Marker)stringToMarker.get(id)).remove();
                marker_ids_remove.add(id);
                ssidsTo_remove.add(uses_ssid ?
                        ((WifiSimple)stringToWifi.get(id))
                                .getSsid() : ((WifiSimple)stringToWifi.get(id))
                        .getBssid());
            }
        }

        // we split this up so we won't be using them on the same loop
        for (String id : marker_ids_remove) {
            stringToWifi.remove(id);
            stringToMarker.remove(id);
        }
        // Frees the key so addWifiToMap can add it again. In SSID mode the wifi's line is removed
        // too.
        for (String id : ssidsTo_remove) {
            if (onMap.containsKey(id)) {
                onMap.remove(id);
            }
            if (uses_ssid && polylines.containsKey(id)) {
                ((Polyline) polylines
                        .get(id)).remove();
                polylines.remove(id);
            }
        }
    }

    /**
     * refreshByBssid also syncs the database markers. The scanned SSID markers and the
     * current-wifi marker are handled on every call.
     */
    private void refreshMapMarkers(boolean refreshByBssid) {

        if (playServicesAvailable()) {

            /*
              Remove those wifis from the map that were there before but
              aren't now, using the map of bssids in range.
             */

            if (refreshByBssid) {

                // Rebuilt from dbWifis under its lock, so the in-range set matches the latest
                // lookup.
                bssidsInRange.clear();
                synchronized (dbWifis) {
                    for (WifiSimple simple : (List<WifiSimple>)dbWifis) {
                        bssidsInRange.put(simple.getBssid(), true);
                    }
                    // Stale markers are removed before adding, and addWifiToMap skips keys still
                    // on the map, so unchanged wifis keep their existing markers.
                    removeStaleMarkers(false, bssidsOnMap, bssidsInRange,
                            markerWifis, markers);



                    for (WifiSimple simple : (List<WifiSimple>)dbWifis) {
                        addWifiToMap(simple, false, bssidsOnMap, markerWifis, markers);
                    }
                }
            }

            {

                /*
                 Now do the same as above but store data under SSIDs (on the map /
                 off the map include both BSSIDS/SSIDs, but storage only uses SSIDs
                 */

                removeStaleMarkers(true, ssidKeysOnMap, ssidsOnMap,  ssidMarkerWifis,
                        ssidMarkers);

                // The keep set is ssidsOnMap, filled by the latest scan. Only scanned wifis within
                // 1000 of computeDistanceLogged's units get a marker and a line.
                for (WifiSimple simple : (List<WifiSimple>)scannedWifis) {

                    if (simple.computeDistanceLogged()<=1000) {
                        Log.e("POLY", "checking to + " + simple.getSsid());

                        addWifiToMap(simple, true, ssidKeysOnMap, ssidMarkerWifis, ssidMarkers);
                        drawLineToWifi(simple);
                    }

                }

                Log.e("POLY","curr_bssid_onmap " + currentBssid);

                Log.e("POLY", "currWifi lat "+ currentWifi.getLatitude());

                Log.e("POLY", "currWifi isEmpty  " + currentWifi.isEmpty2());

                // Redraws the current-wifi marker only when the connected BSSID differs from the
                // one drawn and the wifi has a nonzero latitude.
                if ( (currentWifi!=null) && (!currentWifi.isEmpty2())
                        && !(currentWifi.getBssid().equals(currentBssid)) &&
                        (currentWifi.getLatLng()!=null && currentWifi.getLatitude()!=0.0) ) {
                    Log.e("POLY", "currWifi not null, great!");

                    // The old marker goes whenever the BSSID changed. A new one and the
                    // currentBssid update come only within 999, so a farther wifi is checked again
                    // on later calls.
                    if (currentWifiMarker != null) {
                        currentWifiMarker.remove();
                        Log.e("POLY", "curr_wifi_marker not null, removed");
                    }
                    if (currentWifi.computeDistanceLogged() < 999) {
                        Log.e("POLY",
                                "currWifi.getCurrDistanceForLine() < 999");

                        currentBssid = currentWifi.getBssid();
                        currentWifiMarker = addWifiMarker(map,
                                currentWifi);
                        drawLineToWifi(currentWifi);
                        // The wifi's sort key becomes its marker id.
                        currentWifi.setSortKey(
                                currentWifiMarker.getId());
                    }
                }

            }
        }
    }

    /**
     * Wifi and network state broadcasts are sticky, so the receiver gets the last state right
     * after registering and the header starts in step.
     */
    @Override
    protected void onResume() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter
                .addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        this.registerReceiver(this.connectionReceiver, intentFilter);
        
        // Start looking for wifis in range
        this.wifiMonitor.startScanning();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing currentBssid makes the next marker refresh redraw the current-wifi marker. The
        // scan stop and unregister calls mirror onResume and must stay paired with it.
        Main.currentBssid = "";
        this.wifiMonitor.stopScanning();
        this.unregisterReceiver(this.connectionReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to an existing instance take the same path as the launch
        // intent.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A typed search loads place results with loader 0. A selected suggestion with ACTION_VIEW
        // loads its details with loader 1, keyed by the suggestion's extra data.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            this.startSearchLoader(query);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Toast.makeText(this, "Searching", Toast.LENGTH_SHORT).show();
            this.startJumpLoader(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
            EventTracker.sendEvent("Main", "listitem_selected",
                    WifiUtils.joinWithUnderscore("locationSearchItemSelected",
                    "jumpToLocation"), 0L);
        }
    }

    private void startSearchLoader(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        // restartLoader drops any earlier search on the same id, so only the newest query's
        // results arrive.
        this.getSupportLoaderManager().restartLoader(0, args, this);
    }

    private void startJumpLoader(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        this.getSupportLoaderManager().restartLoader(1, args, this);

    }


    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        Loader loader = null;
        // The ids match startSearchLoader and startJumpLoader. Any other id returns null.
        if (loaderId == 0) {
            // The query goes to PlaceProvider as the only selection argument.
            loader = new CursorLoader(this.getBaseContext(), PlaceProvider.SEARCH_URI,
                    null, null, new String[] { args.getString("query") }, null);
        } else if (loaderId == 1) {
            loader = new CursorLoader(this.getBaseContext(), PlaceProvider.DETAILS_URI,
                    null, null, new String[] { args.getString("query") }, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // Both loader ids end here, so a search and a detail lookup both move the camera.
        this.zoomToSearchResult(data);

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void zoomToSearchResult(Cursor mCursor) {
        LatLng place = null;
        // The last row wins. Columns 1 and 2 are parsed as latitude and longitude, and a
        // non-numeric value throws NumberFormatException. No rows means no move.
        while (mCursor.moveToNext()) {
            place = new LatLng(Double.parseDouble(mCursor.getString(1)),
                    Double.parseDouble(mCursor.getString(2)));
        }
        if (place != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(place, 15);
            this.map.animateCamera(cameraUpdate);
        }
    }

    /**
     * "Draw" a single line from the user's current location, stretching to
     * reach the given wifi spot.
     *
     * @param wifi The wifi spot
     */
    private void drawLineToWifi(WifiSimple wifi) {

        // Draws nothing without a map or a location, or when in-range lines are turned off in the
        // settings.
        if ((map != null)
                && (currentLocation != null) && WifiSettings.isDrawInRangeLines(this)) {

            // One line per SSID: the previous line for the SSID is removed before the new one is
            // stored.
            if (polylines.containsKey(wifi.getSsid())) {
                ((Polyline) polylines
                        .get(wifi.getSsid())).remove();
            }

            Polyline line = map
                    .addPolyline(new PolylineOptions()
                            .add(currentLocation,
                                    wifi.getLatLng())
                            .width(wifi.isActive2() ? thickLineWidth
                                    : thinLineWidth)
                            .color(wifi.isActive2() ? 0xFF009688
                                    : 0xFF4192F0));

            polylines.put(wifi.getSsid(), line);
        }
    }

    /**
     * Redraw lines, removing all existing ones and drawing new ones.
     * Lines are drawn from the user's current location to each wifi spot
     * currently in range.
     */
    final void redrawLines() {
        // Removes every line first, because the user's end point has moved.
        for (Polyline line
                        : (Collection<Polyline>) this.polylines
                .values()) {
            line.remove();
        }
        this.polylines.clear();
        // draw a line to the current wifi, if there is one in range
        if ((currentWifi != null)
                && !currentWifi.isEmpty2()
                && (currentWifi.computeDistanceLogged() < 999)) {
            drawLineToWifi(currentWifi);
        }

        // Locked because scan results replace entries in this list from MonitorWifi.
        synchronized (scannedWifis) {
            for (WifiSimple wifi : (List<WifiSimple>)scannedWifis) {
                // Wifis without a latitude are skipped, as are those at 999 or farther.
                if ((wifi.getLatitude()!=0)
                        && (wifi.computeDistanceLogged() < 999)) {
                    Log.d("POLY", "Adding " + wifi.getSsid());
                    this.drawLineToWifi(wifi);
                }
            }
        }
    }

    /**
     * Sets up the action bar menu and the search view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // These three items are in the menu resource but removed here, so they don't show.
        menu.removeItem(R.id.delete);
        menu.removeItem(R.id.export);
        menu.removeItem(R.id.debug_settings);

        // Don't include the 'rate' menu item unless it has been at least 4 days
        final long FOUR_DAYS = 1000*60*60*24*4;
        long firstUseTime = this.getSharedPreferences("default",
                Context.MODE_PRIVATE).getLong("first_use_time", 0);
        // A missing first-use time, stored as 0, also hides the rate item.
        if ((firstUseTime == 0)
                || (System.currentTimeMillis()-firstUseTime
                < FOUR_DAYS)) {
            menu.removeItem(R.id.rate);
        }

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchView is set here for the centre-location button. The searchable configuration
        // routes submitted queries back as ACTION_SEARCH intents.
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getResources().getString(R.string.find_place));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    /**
     * Handle menu clicks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (item.getItemId() == R.id.favourites) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (item.getItemId() == R.id.debug_settings) {
            startActivity(new Intent(this, Settings.class));
        } else if (item.getItemId() == R.id.export) {
            new DatabaseExportAssistant.exporterTask(this).execute();
        } else {
            MenuCode.handleMenuItem(item.getItemId() ,this);
        }
        return false;
    }

    /**
     * Each call builds a new client and replaces the static reference. onDestroy disconnects
     * whichever is current.
     */
    protected synchronized void connectGoogleApi() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A fix older than 30 seconds is ignored. For example, one taken 45 s ago leaves the
        // location to the map's own listener.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if ((lastLocation != null) && (lastLocation.getLatitude() != 0.0)) {
            Log.e(TAG, "last age " + (System.currentTimeMillis() - lastLocation.getTime()));
            Log.e(TAG, "last lat, lng " + lastLocation.getLatitude() + ","
                    + lastLocation.getLongitude());
            // only use a last location from the past 30 seconds
            if (System.currentTimeMillis() - lastLocation.getTime() < 30000) {
                currentLocation = new LatLng(lastLocation.getLatitude(),
                        lastLocation.getLongitude());
                WifiSimple.setCurrentLocation(currentLocation);
                if (!locationCentred && (map != null)) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
                    locationCentred = true;
                }
                // Disconnects only after using a fresh fix. Otherwise the client stays connected
                // until onDestroy.
                apiClient.disconnect();
            }
        }
    }

    /**
     * Suspension and failure are ignored. The map's location listener still supplies fixes.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Forgets which SSIDs are in range. This is called when WiFi is
     * disabled.
     *
     */
    private void clearSsidsOnMap() {
        // ssidsOnMap is the keep set for SSID markers, so clearing it lets the next marker refresh
        // remove them, except any with an open info window.
        ssidsOnMap.clear();
    }

    /**
     * Gives the wifi a location near the current location, offset by an
     * amount derived from its SSID.
     */
    private void inventLocation(WifiSimple wifiSimple) {
        // Places a wifi with no known location near the user so it can appear on the map. The
        // offset is fixed for a given SSID.
        try {
            if ((currentLocation != null)
                && (currentLocation.latitude != 0)
                    && (wifiSimple != null)
                    && (!wifiSimple.getSsid()
                    .equals(""))) {

                synchronized (wifiSimple) {

                    String old_ssid = wifiSimple.getSsid();
                    String ssid = old_ssid;
                    final int minLength = 4;
                    // Short SSIDs are repeated four times to reach the four bytes getInt needs.
                    // For example, "ab" becomes "abababab".
                    if (old_ssid.length() < minLength) {
                        ssid = old_ssid + old_ssid + old_ssid + old_ssid;
                    }
                    // Reads the first four bytes of the SSID's default-charset encoding as a
                    // big-endian int.
                    Integer bytes = ByteBuffer.wrap(ssid.getBytes())
                            .getInt(0);

                    // The remainder's digits are appended after "0.000". For example, 1234 gives
                    // 0.0001234 for both offsets. 1234 is even, so the latitude moves by
                    // -0.0001234/6. 1234 % 3 is 1, so the longitude moves by +0.0001234/3.
                    String latOffStr = "" + (bytes % 3000);
                    float latOff = Float.parseFloat("0.000" + latOffStr);

                    String lonOffStr = "" + bytes % 5000;
                    float lonOff = Float.parseFloat("0.000" + lonOffStr);
                    // The user's actual position is stored as the real coordinates, while the
                    // offset coordinates are used for drawing.
                    wifiSimple.setRealLatitude(currentLocation.latitude);
                    wifiSimple.setRealLongitude(currentLocation.longitude);

                    wifiSimple.setLatitude(currentLocation.latitude
                            + (latOff
                            * (bytes % 2 == 1 ? 1 : -1) / 6));
                    wifiSimple
                            .setLongitude(currentLocation.longitude
                                    + (lonOff * (bytes % 3 == 1 ? 1
                                    : -1) / 3));
                }
            }
        } catch (Exception latE) {}
    }

    @Override
    public void onDestroy() {
        Log.e("JR", "Main onDestroy");
        // remember the location for the next start
        DistanceFormatter.saveLastLocation(
                this.currentLocation, this);
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Caches the density on first use. For example, 59dp at density 1.5 gives (int)(88.5 + 0.5) =
     * 89 pixels.
     */
    public static int dpToPx(Context context, float dp) {
        if (Main.density == 0) {
            DisplayMetrics metrics = context.getResources()
                    .getDisplayMetrics();
            Main.density = metrics.density;
        }

        return (int) (Main.density * dp + 0.5f);
    }

    /**
     * Scans for wifis in range periodically and looks up the ones found.
     */
    class MonitorWifi {
        /**
         * BSSID to looked-up wifi. A null value marks a lookup in progress, so the same BSSID
         * isn't queried twice.
         */
        HashMap knownWifis = new HashMap<String, WifiSimple>();
        int scanIntervalMs = 15000;
        Handler scanHandler = new Handler();
        /**
         * BSSID to scanned wifi. It is kept across scans, so a BSSID seen again reuses and updates
         * the same object.
         */
        private HashMap scannedWifisByBssid = new HashMap<String, WifiSimple>();
        Runnable scanRunnable = new Runnable() {
            @Override
            public void run() {
                // Scans and then reposts itself, repeating every 15 s until stopScanning removes
                // it.
                manager.startScan();
                scanHandler.postDelayed(MonitorWifi.this.scanRunnable, scanIntervalMs);
            }
        };
        private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each batch of results replaces the scanned list and refreshes the screen through
                // calculateRecommendations.
                List<ScanResult> scanResults = manager.getScanResults();
                calculateRecommendations(scanResults);
            }
        };
        private Context context;
        WifiManager manager;

        public MonitorWifi(Context context) {
            this.context = context;
            manager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        }

        /**
         * Replace the scanned wifi with the same BSSID by the given one.
         */
        private void replaceScannedWifi(WifiSimple wifi) {
            // Swaps in the looked-up object at the same index, so the list order stays the same. A
            // BSSID that is no longer in the list is ignored.
            if (wifi != null) {
                synchronized (scannedWifis) {
                    int index = -1;
                    for (WifiSimple scanned : (List<WifiSimple>) scannedWifis) {
                        index++;
                        if (scanned.getBssid().equals(wifi.getBssid())) {
                            scannedWifis.remove(index);
                            scannedWifis.add(index, wifi);
                            // Leaving right after changing the list keeps the for-each iterator
                            // from throwing ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Use a known version of the wifi, or query it if it isn't known yet.
         *
         * @param isCurrent Whether the wifi is the one connected to
         */
        private void lookUpWifi(final WifiSimple wifi, final boolean isCurrent) {
            // Security is read from the scanned object now, because the looked-up object that
            // replaces it may not carry the scan's capabilities.
            final boolean secured = wifi.isSecure();
            final String capabilities = wifi.getSecurity();
            Log.e("JR", "WifiSimple");
            // A wifi that already has a location counts as known and needs no query.
            if (wifi.getLatitude() != 0.0) {
                knownWifis.put(wifi.getBssid(), wifi);
            }
            // A known wifi is used directly. A null entry means a query is still running, and
            // nothing is done.
            if (knownWifis.containsKey(wifi.getBssid())) {
                WifiSimple known = (WifiSimple) knownWifis.get(wifi.getBssid());
                if (known != null) {
                    if (isCurrent) {
                        currentWifi = known;
                        Log.d("cwifilat", "lookUpIfNotKnown lat " + currentWifi.getLatitude());
                    } else {
                        replaceScannedWifi(known);
                    }
                }
            } else {
                // Gives the wifi a provisional location so it can be drawn before the query
                // answers.
                if (currentLocation != null && currentLocation.latitude != 0.0) {
                    inventLocation(wifi);
                }
                // mark as being looked up
                knownWifis.put(wifi.getBssid(), null);
                new WifiAndVenue.QueryForDetail(Main.this, new WifiAndVenue.QueryForDetail.WifiCallBack() {
                    @Override
                    public void onDetailLoaded(WifiAndVenue venue) {
                        WifiSimple parsed = venue;
                        // A missing venue or one without a location falls back to the scanned
                        // wifi, placed near the user if it still has no location.
                        if (venue == null || venue.getLatitude() == 0.0) {
                            parsed = wifi;
                            if (currentLocation != null && currentLocation.latitude != 0.0
                                    && parsed.getLatitude() == 0.0) {
                                inventLocation(parsed);
                            }
                        }
                        knownWifis.put(parsed.getBssid(), parsed);
                        parsed.setLookedUp(true);
                        parsed.setSecurity(capabilities);
                        parsed.setSecure(secured);
                        // The connected wifi replaces currentWifi and updates the type view. Other
                        // wifis take their place in the scanned list.
                        if (isCurrent) {
                            currentWifi = parsed;
                            updateCurrentWifiType(true);
                            Log.d("cwifilat", "lookUpIfNotKnown QueryForSingleWifi lat "
                                    + currentWifi.getLatitude());
                        } else {
                            replaceScannedWifi(parsed);
                        }
                    }
                }, wifi).execute();
            }
        }

        private void addScannedWifi(WifiSimple wifi) {
            // Skips a wifi whose SSID was already picked in this scan or that matches the
            // connected wifi, so each scan keeps one BSSID per SSID.
            if (!ssidsOnMap.containsKey(wifi.getSsid())
                    && (currentWifi == null || currentWifi.isEmpty2()
                    || !wifi.getSsid().equals(currentWifi.getSsid()))) {
                scannedWifisByBssid.put(wifi.getBssid(), wifi);
                scannedWifis.add(wifi);
                lookUpWifi(wifi, false);
                ssidsOnMap.put(wifi.getSsid(), true);
            }
        }

        /**
         * Picks the wifis to show from a scan: saved ones, strong ones that
         * aren't secured, and the two strongest of the rest.
         */
        private void calculateRecommendations(List scanResults) {
            // Each scan starts from empty lists. The objects per BSSID survive in
            // scannedWifisByBssid.
            scannedWifis.clear();
            ssidsOnMap.clear();
            int bestLevel = Integer.MIN_VALUE;
            int secondLevel = Integer.MIN_VALUE;
            String bestSsid = "jk";
            String secondSsid = "ja";
            WifiSimple best = null;
            WifiSimple second = null;
            for (ScanResult result : (List<ScanResult>) scanResults) {
                String ssid = result.SSID;
                String bssid = result.BSSID;
                // Hidden networks with an empty SSID are skipped.
                if (!ssid.equals("")) {
                    WifiSimple fresh = new WifiSimple(false);
                    WifiSimple candidate = scannedWifisByBssid.containsKey(bssid)
                            ? (WifiSimple) scannedWifisByBssid.get(bssid) : fresh;
                    WifiSimple wifi = candidate;
                    // A BSSID that has a database entry uses the database object, so scan data
                    // updates the same wifi that is listed and marked.
                    if (bssidsInRange.containsKey(bssid)) {
                        synchronized (dbWifis) {
                            for (WifiSimple dbWifi : (List<WifiSimple>) dbWifis) {
                                if (dbWifi.getBssid().equals(bssid)) {
                                    wifi = dbWifi;
                                    break;
                                }
                            }
                        }
                    }
                    wifi.updateFromScanResult(result);
                    Log.e("wli", "Scan ssid " + ssid);
                    if (currentWifi != null) {
                        Log.e("wli", "currWifi ssid " + currentWifi.getSsid());
                        Log.e("wli", "currWifi empty " + currentWifi.isEmpty2());
                        Log.e("wli", "currWifi name match " + ssid.equals(currentWifi.getSsid()));
                    }
                    // The connected wifi is updated and marked active but never added to the
                    // scanned list. Without a location it is looked up as current.
                    if (currentWifi != null && !currentWifi.isEmpty2()
                            && ssid.equals(currentWifi.getSsid())) {
                        Log.e("wli", "is curr so won't add " + currentWifi.getSsid());
                        if (currentWifi.getLatitude() == 0.0) {
                            lookUpWifi(currentWifi, true);
                        }
                        currentWifi.updateFromScanResult(result);
                        Log.d("cwifilat", "calculateRecommendations lat "
                                + currentWifi.getLatitude());
                        currentWifi.setActive(true);
                    } else if (wifi.isSaved() && !wifi.isSecure()) {
                        addScannedWifi(wifi);
                    } else if (wifi.isSaved()) {
                        addScannedWifi(wifi);
                    } else if (!wifi.isSecure() && result.level > -80) {
                        addScannedWifi(wifi);
                    } else if (wifi.getSignalLevel() > bestLevel && !ssid.equals(secondSsid)) {
                        secondSsid = bestSsid;
                        secondLevel = bestLevel;
                        second = best;
                        bestSsid = wifi.getSsid();
                        bestLevel = result.level;
                        best = wifi;
                    } else if (wifi.getSignalLevel() > secondLevel && !ssid.equals(bestSsid)) {
                        secondSsid = wifi.getSsid();
                        secondLevel = result.level;
                        second = wifi;
                    }
                }
            }
            // The best and second are added last, so addScannedWifi skips them if an earlier pick
            // has the same SSID.
            if (best != null) {
                addScannedWifi(best);
            }
            if (second != null) {
                addScannedWifi(second);
            }
            // Resorts because scan updates may have changed the database wifis' scores.
            synchronized (dbWifis) {
                Collections.sort(dbWifis, wifiComparator);
            }
            // Refreshes the list and the SSID markers only. The BSSID markers wait for the next
            // database lookup.
            refreshWifiList(false, true);
        }

        void startScanning() {
            // The first scan starts immediately rather than after 15 s.
            scanRunnable.run();
            context.registerReceiver(scanResultsReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        /**
         * Must follow startScanning. Unregistering a receiver that isn't registered throws
         * IllegalArgumentException.
         */
        void stopScanning() {
            scanHandler.removeCallbacks(scanRunnable);
            context.unregisterReceiver(scanResultsReceiver);
        }
    }

    /**
     * Listens for changes in wifi connection state and updates the status
     * views accordingly.
     *
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles four actions: wifi on or off, supplicant connection, network state, and
            // supplicant state with its authentication errors.
            String action = intent.getAction();
            Log.d("Jconn2", "Action " + action);

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                Log.d("WifiManager", "ConnectionChangeReceiver "
                        + wifiState);
                updateWifiState(wifiState);
            } else if (action.equals(
                    WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                updateConnectionState(
                                WifiInfo.getDetailedStateOf(
                                        (SupplicantState) intent
                                                .getParcelableExtra(WifiManager
                                                        .EXTRA_SUPPLICANT_CONNECTED)));
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo aNetworkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = aNetworkInfo
                        .getDetailedState();
                updateConnectionState(state);

                // A missing or empty currentWifi is rebuilt from the connection info. Otherwise
                // the existing object is updated in place, so references to it stay valid.
                if (currentWifi == null || currentWifi.isEmpty2()) {
                    currentWifi = new WifiSimple(
                            wifiManager, wifiManager.getConnectionInfo());
                } else {
                    // just a failsafe. It should be null when not connected
                    if ((!currentWifi.isEmpty2()) &&
                            (!currentWifi.getSsid().equals(wifiManager.getConnectionInfo().getSSID()))) {
                        // When the stored SSID differs from the connection's, the type shown no
                        // longer applies and is reset to "unknown".
                        wifiTypeView.setType("unknown");
                    }

                    Log.e("wli",
                            "About to update, EMpty: "
                                    + currentWifi
                                    .isEmpty2());
                    currentWifi.updateFromWifiInfo(wifiManager.getConnectionInfo());
                    Log.e(
                            "wli", "Post update, EMpty: " +
                            currentWifi.isEmpty2());
                }

                if (!currentWifi.isEmpty2()) {
                    // Strips the double quotes WifiInfo puts around SSIDs, so "\"Cafe\"" shows as
                    // Cafe.
                    currentSsidView.setText(currentWifi.getSsid()
                            .replaceAll("\"", ""));
                    currentWifi.setActive(true);
                    // Looks up details for the connected wifi. An answer replaces currentWifi and
                    // updates the type view.
                    wifiMonitor.lookUpWifi(currentWifi, true);
                }
            } else if (action
                    .equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                Log.d("WifiReceiver",
                        ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
                SupplicantState state = (SupplicantState) intent
                        .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // Every state is only logged. The authentication check below applies whatever the
                // state is.
                switch (state) {
                    case ASSOCIATED: {
                        Log.i("SupplicantState", "ASSOCIATED");
                        break;
                    }
                    case ASSOCIATING: {

                        Log.i("SupplicantState", "ASSOCIATING");
                        break;
                    }
                    case COMPLETED: {

                        Log.i("SupplicantState", "Connected");
                        break;
                    }
                    case DISCONNECTED: {

                        Log.i("SupplicantState", "Disconnected");
                        break;
                    }
                    case DORMANT: {

                        Log.i("SupplicantState", "DORMANT");
                        break;
                    }
                    case FOUR_WAY_HANDSHAKE: {

                        Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
                        break;
                    }
                    case GROUP_HANDSHAKE: {

                        Log.i("SupplicantState", "GROUP_HANDSHAKE");
                        break;
                    }
                    case INACTIVE: {

                        Log.i("SupplicantState", "INACTIVE");
                        break;
                    }
                    case INVALID: {

                        Log.i("SupplicantState", "INVALID");
                        break;
                    }
                    case SCANNING: {

                        Log.i("SupplicantState", "SCANNING");
                        break;
                    }
                    case UNINITIALIZED: {

                        Log.i("SupplicantState", "UNINITIALIZED");
                        break;
                    }
                    default:
                        Log.i("SupplicantState", "Unknown");
                }

                int supl_error = intent
                        .getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Shows the toast only after a flagged connection attempt and clears the flag, so
                // one failed attempt shows it once.
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    if (Main.authenticationFailed) {
                        Main.authenticationFailed = false;
                        Log.d("SupplicantState", "ERROR_AUTHENTICATING!");
                        Toast.makeText(Main.this, R.string.error_authenticating,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        }

        private void updateConnectionState(NetworkInfo.DetailedState aState) {
            Log.d("Jconn1", "aState == " + aState);
            // SCANNING and DISCONNECTING show the not-connected indicator, CONNECTING and
            // CONNECTED hide it, and FAILED leaves it unchanged.
            if (aState == NetworkInfo.DetailedState.SCANNING) {
                Main.statusView.setText("Scanning");
                wifiOnNotConnected.showIndicator();
            } else if (aState == NetworkInfo.DetailedState.CONNECTING) {
                Main.statusView.setText("Connecting");
                wifiOnNotConnected.hideIndicator();
                Log.d("Jconn", "aState == DetailedState.CONNECTING");
            } else if (aState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                // Fades the status text in over one second while an IP address is obtained.
                ObjectAnimator anim = ObjectAnimator.ofFloat(Main.statusView, "alpha",
                        0f, 1f);
                anim.setDuration(1000);
                anim.start();
                Main.statusView.setText("Obtaining IP");
                Log.d("Jconn", "aState == DetailedState.OBTAINING_IPADDR");
            } else if (aState == NetworkInfo.DetailedState.CONNECTED) {
                Main.statusView.setText(R.string.connected);
                Log.d("Jconn", "aState == DetailedState.CONNECTED");
                wifiOnNotConnected.hideIndicator();

            } else if (aState == NetworkInfo.DetailedState.DISCONNECTING) {
                Main.statusView.setText(R.string.disconnecting);
                wifiOnNotConnected.showIndicator();
                Log.d("Jconn", "aState == DetailedState.DISCONNECTING");


            } else if (aState == NetworkInfo.DetailedState.DISCONNECTED) {
                Main.statusView.setText(R.string.disconnected);
                // Replaces currentWifi with a new WifiSimple(true). Objects holding the old
                // reference keep the old wifi.
                currentWifi = new WifiSimple(true);
                Log.e("wli", "wifi DISCONNECTED");
                wifiOnNotConnected.showIndicator();
                Log.d("Jconn", "aState == DetailedState.DISCONNECTED");
            } else if (aState == NetworkInfo.DetailedState.FAILED) {
                Log.d("Jconn", "aState == DetailedState.FAILED");
                Main.statusView.setText(R.string.failed);
            }

        }

        /**
         * ENABLING hides the wifi-off views early. ENABLED also shows the stats button. DISABLED
         * reverses both and resets the current wifi and the scanned SSIDs.
         */
        private void updateWifiState(int wifiState) {
            if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                AnimationHelper.applyVisibilityWithAlpha(wifiOffViews, false, true);
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                AnimationHelper.applyVisibilityWithAlpha(wifiOffViews, false, true);
                AnimationHelper.applyVisibilityWithAlpha(new View[]{statsButton}, true, true);
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                // nothing to do while wifi is being disabled
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                AnimationHelper.applyVisibilityWithAlpha(wifiOffViews, true, true);
                AnimationHelper.applyVisibilityWithAlpha(new View[]{statsButton}, false, true);
                Log.e("wli", "wifi disabled");
                currentWifi = new WifiSimple(true);
                clearSsidsOnMap();
            }
        }
    }

    /**
     * Set the type of the current wifi spot.
     *
     * @param hasCurrentWifi Whether there is a current wifi to take the type from
     */
    final void updateCurrentWifiType(boolean hasCurrentWifi) {
        // With no current wifi, or when told there is none, the view shows "unknown".
        if (hasCurrentWifi) {
            wifiTypeView.setType(
                    currentWifi.getType());
        } else {
            wifiTypeView
                    .setType("unknown");
        }

    }

    /**
     * Markers of: paid, private, free and empty (unknown) wifis, with a
     * separate set for the current wifi spot.
     *
     */
    public static class GetMarker {
        /**
         * Icons are loaded on the first getMarkerFor call, with paidNotConnected as the loaded
         * check.
         */
        private static BitmapDescriptor paidNotConnected;
        private static BitmapDescriptor privateNotConnected;
        private static BitmapDescriptor freeNotConnected;
        private static BitmapDescriptor unknownNotConnected;
        private static BitmapDescriptor paidConnected;
        private static BitmapDescriptor privateConnected;
        private static BitmapDescriptor freeConnected;
        private static BitmapDescriptor unknownConnected;
        public static BitmapDescriptor getMarkerFor(WifiSimple wifi) {
            if (paidNotConnected == null) {
                loadMarkerIcons();
            }
            // The current wifi gets a connected icon if it matches one of the four types,
            // otherwise it falls through to the not-connected icons.
            if (wifi.isCurrent()) {
                // markers for the current wifi
                if (wifi.isUnknown()) {
                    return unknownConnected;
                } else if (wifi.isPrivate()) {
                    return privateConnected;
                } else if (wifi.isPaid()) {
                    return paidConnected;
                } else if (wifi.isFree()) {
                    return freeConnected;
                }
            }
            // markers for all else
            BitmapDescriptor markerIcon;
            if (wifi.isUnknown()) {
                markerIcon = unknownNotConnected;
            } else if (wifi.isPrivate()) {
                markerIcon = privateNotConnected;
            } else if (wifi.isPaid()) {
                markerIcon = paidNotConnected;
            } else if (wifi.isFree()) {
                markerIcon = freeNotConnected;
            } else {
                // A wifi matching none of the four types shows the private icon.
                markerIcon = privateNotConnected;
            }
            return markerIcon;
        }
        private static void loadMarkerIcons() {
            paidNotConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.paid_not_connected);
            privateNotConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.private_not_connected);
            freeNotConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.free_not_connected);
            unknownNotConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.unknown_not_connected);
            paidConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.paid_connected);
            privateConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.private_connected);
            freeConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.free_connected);
            unknownConnected = BitmapDescriptorFactory
                    .fromResource(R.drawable.unknown_connected);
        }
    }

    /**
     * Returns false only for user-recoverable errors, so SUCCESS and non-recoverable statuses both
     * count as available.
     */
    private boolean playServicesAvailable() {
        int status =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return !GooglePlayServicesUtil.isUserRecoverableError(status);
    }

    /**
     * Shared by dpToPx, which fills it on first use, and offsetForHeader.
     */
    private static float density = 0;
    /**
     * Static, so the error dialog shows at most once per process across activity instances.
     */
    private static boolean playServicesErrorShown = false;

    private void checkPlayServices() {
        int status =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 is ConnectionResult.SUCCESS. Any other status hides the map and shows the dialog once.
        boolean available = status == 0;
        if (!available && !playServicesErrorShown) {
            this.findViewById(R.id.map).setVisibility(View.INVISIBLE);
            playServicesErrorShown = true;
            // Request code 0. No result from the dialog is handled here.
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
        }
    }
}
