/*
 * Shows the details screen for one Wi-Fi hotspot and lets the user act on it. The hotspot first
 * comes from the launching intent's extras and is drawn at once. A WifiQueryTask then fetches the
 * fuller server record and redraws the panels, and its callback starts a CommentsTask for the
 * comment list. The static wifiSpot and the static views and resources are set in onCreate and
 * read by the inner panel classes. onResume registers a Wi-Fi broadcast receiver and an EventBus
 * subscription and onPause removes them, so the two methods must stay paired. Those two channels
 * report whether a password attempt started by this screen succeeded or failed.
 */
package com.raltatia.wifi.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltatia.wifi.ClassificationInfoDialogue;
import com.raltatia.wifi.MyApplication;
import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.customviews.CustWifiTypeLayout;
import com.raltatia.wifi.customviews.WifiDetailsAdapter;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.ApiClient.RequestException;
import com.raltatia.wifi.data.ApiClient.ResponseException;
import com.raltatia.wifi.data.Comment;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.LoginDialogue;
import com.raltatia.wifi.models.ItemCount;
import com.raltatia.wifi.models.Suggestion;
import com.raltatia.wifi.models.config.PasswordUsedEvent;
import com.raltatia.wifi.models.config.ScanResultHolder;
import com.raltatia.wifi.models.config.WifiConfigAccessor;
import com.raltatia.wifi.models.realm.WifiObject;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.tasks.FavouriteTask;
import com.raltatia.wifi.tasks.WifiQueryTask;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.DialogHelper;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.FontLoader;
import com.raltatia.wifi.utils.HeightAnimation;
import com.raltatia.wifi.utils.MarkerFactory;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.SpannedFormatter;
import com.raltatia.wifi.utils.WifiUtils;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDetailsActivity extends android.support.v7.app.AppCompatActivity {

    private static final String TAG = WifiDetailsActivity.class.getSimpleName();

    /**
     * These static fields are assigned in onCreate and read by the inner panel classes. Because
     * they are static, a second instance of this activity overwrites them for the first.
     */
    private static DisplayMetrics displayMetrics;

    private static ListView commentsList;

    private static View headerView;
    private static View loadingView;
    private static View footerView;

    private TextView venueText;
    private TextView ssidText;
    private TextView commentCounter;

    private static Button doneButton;

    private RelativeLayout yesLayout;
    private RelativeLayout noLayout;

    /**
     * Holds the rows currently given to the comment adapter. showComments and the sort spinner
     * swap this list with relevanceComments or newestComments. Those two lists cache the last
     * result loaded for each sort, so switching back to a sort does not fetch it again.
     */
    private ArrayList<HashMap<String, Object>> comments = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> relevanceComments;
    private ArrayList<HashMap<String, Object>> newestComments;

    private static WifiDetailsAdapter commentAdapter;
    private static View viewMoreComments;

    private static float density;

    /**
     * Set in showComments from the CommentsTask callback's siteUrl. When it is non-null, the "view
     * more" footer opens that URL in a browser.
     */
    private String nextUrl;

    private static int greyColor;
    private static int redColor;
    private static int greenColor;

    private WifiManager wifiManager;

    private boolean commentsLoaded = false;

    /**
     * commentSort holds the label text of the selected sort and is compared case-insensitively
     * with the string resources. lastCommentSort starts empty, so the spinner's first selection
     * always counts as a change; reselecting the same sort later is ignored.
     */
    private String commentSort = "";
    private String lastCommentSort = "";

    /**
     * Decremented and logged on every PasswordConnector.unregister call, whether or not a receiver
     * was actually registered.
     */
    private static int listenerCounter = 0;

    private ImageView favouriteIcon;
    private View favouriteIconBackground;
    /**
     * isFavourite is flipped as soon as the heart is tapped and flipped back if the server call
     * fails. position comes from the "position" intent extra, defaults to -1, and travels with the
     * ItemCount that the application queues for refresh.
     */
    private boolean isFavourite = false;
    private int position = -1;

    private PasswordConnector passwordConnector;
    private static AlreadyClassifiedPanel alreadyClassifiedPanel;
    private static ClassificationPanel classificationPanel;

    private static Resources resources;

    private boolean current;
    private boolean active;
    private boolean secure;
    private String security;
    private String venueName;

    private WifiQueryTask queryTask;
    private WifiQueryTask.WifiQueryCallback queryCallback;

    private Spinner commentsSpinner;

    private static GoogleMap googleMap;
    private Marker marker;
    private double venueLatitude;
    private double venueLongitude;

    private LinearLayout usersAgreeLayout;

    private LinearLayout commentsLoadingLayout;
    private ProgressBar progressBar;

    private com.raltatia.wifi.data.Hotspot2 pendingWifiSpot;
    private String ssid;
    private String bssid;
    private String hotspotId;
    private String hotspotUrl;
    private List<Suggestion> passwordEntries;

    /**
     * Both flags must be true before handleNetworkState reports a successful password connection.
     * passwordPending is set by the EventBus events when a password attempt starts.
     * connectionPending is set when the supplicant reaches COMPLETED.
     */
    private boolean passwordPending;
    private boolean connectionPending;
    /**
     * Starts as the hotspot built from the intent extras. The query callback replaces it with the
     * server result whenever that result's BSSID is null or at least 17 characters long.
     */
    private static com.raltatia.wifi.data.Hotspot2 wifiSpot;
    private LatLng venueLatLng;
    private static View nameUnderlay;

    private RelativeLayout passwordSharingLayout;
    private RelativeLayout copyPasswordLayout;
    private RelativeLayout connectWithPasswordLayout;
    private View connectWithPasswordButton;
    private View passwordSharingBackground;
    private TextView passwordText;
    private TextView passwordHeader;
    private AnimationDrawable connectingAnimation;
    private ImageView passwordHeaderIcon;

    /**
     * usedPassword and suggestedPassword come from PasswordUsedEvent. usedPassword is the value
     * passed to the success and failure reports.
     */
    private String usedPassword;
    private ImageView connectingImage;
    private String suggestedPassword;
    private Context context;
    /**
     * Created together with the activity, so onPause always has a receiver instance to pass to
     * unregisterReceiver.
     */
    private WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();
    private boolean unused = false;
    /**
     * Opened in onCreate and closed and nulled in onDestroy. updateFavouriteRecord checks it for
     * null, so a late favourite response after destruction writes nothing.
     */
    private Realm realm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below; otherwise those lookups
        // return null.
        setContentView(R.layout.wifi_detail);
        this.context = this;
        this.wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Stored statically before getAppResources is first used (the map offset and the panels).
        // Until this line runs, getAppResources returns null.
        resources = getResources();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.realm = Realm.getDefaultInstance();

        // The default sort is relevance, so the first CommentsTask started from the query callback
        // asks for "top".
        commentSort = getString(R.string.comment_sort_relevance);

        Bundle b = getIntent().getExtras();
        // Every detail field below is copied from the Hotspot2 built from the extras. The panels
        // drawn before the query returns use only these intent values.
        wifiSpot = new com.raltatia.wifi.data.Hotspot2(b);
        venueName = wifiSpot.getName();
        current = wifiSpot.isCurrent();
        active = wifiSpot.isActive();
        security = wifiSpot.getSecurity();
        secure = wifiSpot.isSecure();
        venueLatitude = wifiSpot.getLatitude();
        venueLongitude = wifiSpot.getLongitude();
        bssid = wifiSpot.getBssid();
        ssid = wifiSpot.getSsid();
        hotspotId = wifiSpot.getId();
        isFavourite = wifiSpot.isFavourite();
        hotspotUrl = wifiSpot.getUrl();

        // A missing extra leaves position at -1. Any exception while reading it is logged and the
        // screen continues.
        try {
            if (getIntent() != null) {
                position = getIntent().getIntExtra("position", -1);
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        // Keeps the keyboard closed when the screen opens. With adjust-pan, the window slides up
        // instead of resizing when the comment box gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        commentsList = (ListView) findViewById(R.id.comments_list);

        LayoutInflater inflater = getLayoutInflater();

        // The header is inflated against the list so the list's layout params apply, but it is not
        // attached here. addHeaderView attaches it further down.
        headerView = inflater.inflate(R.layout.wifi_detail_header, commentsList,
                false);

        this.commentCounter = (TextView) headerView.findViewById(R.id.tvCommentCounter);

        // Only on API 19 and above, the header and the top spacer are pushed down by the status
        // bar height. The name underlay becomes status bar plus title height tall; for example, 63
        // px plus a 168 px title gives a 231 px underlay.
        if (Build.VERSION.SDK_INT > 18) {
            headerView.findViewById(R.id.dumbtop).setPadding(0, getStatusBarHeight(), 0, 0);
            findViewById(R.id.detail_dumbtop)
                    .setLayoutParams(new RelativeLayout.LayoutParams(0, getStatusBarHeight()));
            findViewById(R.id.name_underlay).setLayoutParams
                    (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight() + (int) getResources()
                                    .getDimension(R.dimen.wifidetail_titleheight)));
        }

        loadingView = inflater.inflate(R.layout.wifi_detail_loading, commentsList,
                false);

        footerView = inflater.inflate(R.layout.wifi_detail_footer, commentsList,
                false);

        // Hidden further down and shown only when showComments receives a non-null next URL.
        viewMoreComments = footerView.findViewById(R.id.view_more_comments);

        displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;

        this.favouriteIcon = (ImageView) this.headerView.findViewById(R.id.ivFavouriteIcon);
        // Sets the heart icon from the intent value. WifiDetailsPanel sets it again from the
        // server record once the query returns.
        if (this.isFavourite) {
            this.favouriteIcon.setBackgroundResource(R.drawable.ic_fav_yes);
        } else {
            this.favouriteIcon.setBackgroundResource(R.drawable.ic_fav_no);
        }
        this.favouriteIconBackground = headerView.findViewById(R.id.vFavouriteIconBackground);
        this.favouriteIconBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles the server reply to an add or delete request. A reply containing "201"
                // or "204" counts as success. An error body or a null reply flips isFavourite back
                // instead, which undoes the optimistic toggle made on the tap.
                FavouriteTask favouriteTask = new FavouriteTask(new TextListener() {

                    @Override
                    public void onText(String result) {
                        MessageUtils.logTagged(TAG, "Server responded: " + String.valueOf(result));

                        if (result != null) {
                            // Either '201' or '204' in the response means the request succeeded
                            if(result.contains("201") || result.contains("204")) {
                                // By this point isFavourite already holds the value after the tap,
                                // so true here means an add request succeeded. Both branches also
                                // save the flag to the local Realm record and queue the hotspot
                                // for refresh in the application.
                                if (isFavourite) {
                                    //Add to favourites
                                    wifiSpot.setFavourite(true);
                                    WifiSettings.setHasFavourites(context, true);
                                    updateFavouriteRecord(wifiSpot);
                                    ItemCount fav = new ItemCount(wifiSpot, position);
                                    ((MyApplication) getApplication()).addFavouriteHotspotToRefresh2(fav);
                                    MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, getString(R.string.added_to_favourites));
                                    // The old marker is removed and a new one is drawn from the
                                    // updated hotspot, so the map icon reflects the new favourite
                                    // state. It is skipped when setupMap made no marker.
                                    if (marker != null) {
                                        marker.remove();
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(venueLatLng)
                                                .icon(MarkerFactory.createMarker(wifiSpot)));
                                    }
                                } else {
                                    //Remove from favourites
                                    wifiSpot.setFavourite(false);
                                    updateFavouriteRecord(wifiSpot);
                                    ItemCount fav = new ItemCount(wifiSpot, position);
                                    ((MyApplication) getApplication()).addFavouriteHotspotToRefresh2(fav);
                                    MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, getString(R.string.removed_from_favourites));
                                    if (marker != null) {
                                        marker.remove();
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(venueLatLng)
                                                .icon(MarkerFactory.createMarker(wifiSpot)));
                                    }
                                }
                            } else {
                                String errorMsg = ApiConfig.getErrorDetail(result);
                                // Reverts the flip made before execute, because the request did
                                // not take effect on the server.
                                isFavourite = isFavourite ? false : true;
                                MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, errorMsg);
                            }
                        } else {
                            isFavourite = isFavourite ? false : true;
                            MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, "Are you connected to internet? Please try again.");
                        }
                        // The icon is redrawn after every reply. On failure it returns to its
                        // previous state.
                        if (isFavourite) {
                            favouriteIcon.setBackgroundResource(R.drawable.ic_fav_yes);
                        } else {
                            favouriteIcon.setBackgroundResource(R.drawable.ic_fav_no);
                        }
                    }
                });

                // The state is flipped before the request so the icon changes at once. The new
                // value decides whether the add or the delete action is sent.
                isFavourite = !isFavourite;
                if (isFavourite) {
                    //Add to favourites
                    favouriteIcon.setBackgroundResource(R.drawable.ic_fav_yes);
                    favouriteTask.execute("wm.action.add_favourite", wifiSpot.getId(), ApiConfig.getAccessToken(context));
                } else {
                    //Remove from favourites
                    favouriteIcon.setBackgroundResource(R.drawable.ic_fav_no);
                    favouriteTask.execute("wm.action.delete_favourite", wifiSpot.getId(), ApiConfig.getAccessToken(context));
                }
            }
        });

        // The loading placeholder fills the space left under the fixed parts of the screen, but is
        // never smaller than the minimum height. For example, a 1920 px screen with a 150 px
        // footer, a 900 px header and density 3 gives 1920 - 150 - 900 - 75 = 795 px.
        int minCommentsHeight = (int) resources.getDimension(R.dimen.min_comments_height);
        int commentsHeight = Math.max(
                minCommentsHeight,
                displayMetrics.heightPixels
                        - (int) resources.getDimension(R.dimen.footer_height)
                        - (int) resources.getDimension(R.dimen.wifi_detail_header_height)
                        - (int) (density * 25));

        loadingView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, commentsHeight));

        // The list order is details header, then loading placeholder, then footer. showComments
        // removes the placeholder once at least one comment arrives; otherwise it reveals the
        // placeholder's "no comment" view.
        commentsList.addHeaderView(headerView);
        commentsList.addHeaderView(loadingView);
        commentsList.addFooterView(footerView);

        viewMoreComments.setVisibility(View.GONE);

        // Closes the screen with a slide transition.
        findViewById(R.id.back_arrow).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });

        commentsList.setAdapter(null);

        this.progressBar = (ProgressBar) findViewById(R.id.pbLoadingClassification);
        // The first pass of the attribute icons, built from intent data. The query callback builds
        // them again from the server record.
        new AttributesPanel();
        new ClassificationInfoPanel();
        // Must run before any WifiDetailsPanel is built, because those panels redraw the marker
        // only when setupMap created one.
        setupMap();

        this.commentsLoadingLayout = (LinearLayout) findViewById(R.id.layoutLoadingComments);

        nameUnderlay = findViewById(R.id.name_underlay);
        // A negative map height. When the header's top scrolls above this offset, onScroll shows
        // the pinned title bar. For example, with a 600 px map the bar appears once the header top
        // is below -600.
        final int mapOffset = (int) getAppResources().getDimension(R.dimen.wifidetail_map_height) * -1;

        // Hidden until AlreadyClassifiedPanel finds that the user has already classified this
        // hotspot.
        Button btSubmitComment = (Button) findViewById(R.id.edit_it_nows);
        btSubmitComment.setVisibility(View.INVISIBLE);

        passwordText = (TextView) findViewById(R.id.tvPassword);
        passwordHeader = (TextView) findViewById(R.id.tvPasswordHeader);
        this.passwordHeaderIcon = (ImageView) findViewById(R.id.ivPasswordHeaderIcon);
        passwordSharingLayout = (RelativeLayout) findViewById(R.id.rlPasswordSharing);
        connectingImage = (ImageView) findViewById(R.id.ivConnectionAnimation);
        // The animation drawable is also used for result frames: frame 0 is selected after an
        // authentication failure and frame 2 after a confirmed connection.
        connectingImage.setBackgroundResource(R.drawable.animation_connecting_to_wifi);
        connectingAnimation = (AnimationDrawable) connectingImage.getBackground();
        passwordSharingBackground = findViewById(R.id.vPasswordSharingBackground);
        // Opens the password list with request code 444, which onActivityResult checks. The
        // hotspot's passwords are passed as a JSON string only when they exist.
        passwordSharingBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(context, PasswordsActivity.class);
                    i.putExtra("id", wifiSpot.getId());
                    i.putExtra("name", wifiSpot.getName());
                    i.putExtra("ssid", wifiSpot.getSsid());
                    i.putExtra("bssid", wifiSpot.getBssid());
                    i.putExtra("in_range", wifiSpot.isActive());
                    if (wifiSpot.getPasswords() != null) {
                        i.putExtra("passwords", wifiSpot.getPasswords().toString());
                    }
                    startActivityForResult(i, 444);
                } catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                }
            }
        });

        this.copyPasswordLayout = (RelativeLayout) findViewById(R.id.rlCopyPassword);
        this.copyPasswordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed password. Devices below Honeycomb use the older text
                // clipboard API. Newer ones get a plain-text ClipData.
                if (passwordText != null && passwordText.getText() != null) {
                    MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, context.getString(R.string.password_copied_to_clipboard));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(passwordText.getText());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("WifiMapper-Password", passwordText.getText());
                        clipboard.setPrimaryClip(clip);
                    }
                } else {
                    MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, context.getString(R.string.we_dont_have_password));
                }
            }
        });
        this.connectWithPasswordLayout = (RelativeLayout) findViewById(R.id.rlConnectToWifiWithPassword);
        this.connectWithPasswordButton = findViewById(R.id.ivConnectToWifiWithPassword);
        connectWithPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.logTagged(TAG, "btConnectToHotspot");

                // Connects using the first suggested password when there is one, starting the
                // connecting animation first. Without suggestions it leaves the connection attempt
                // to tryConnect2.
                if (passwordEntries != null && passwordEntries.size() > 0) {
                    suggestedPassword = passwordEntries.get(0).getText();
                    if (connectingAnimation != null) {
                        connectingAnimation.start();
                    }

                    wifiSpot.connectWithPassword2(context, suggestedPassword);
                } else {
                    wifiSpot.tryConnect2(context);
                }
            }
        });
        // The connect option is shown only while the hotspot is in range. The query callback
        // re-evaluates this after live scan data is applied.
        if (wifiSpot.isActive()) {
            connectWithPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            connectWithPasswordLayout.setVisibility(View.GONE);
        }

        ImageView venueImage = (ImageView) findViewById(R.id.venue_image);
        View venueImageBorder = findViewById(R.id.venue_image_border);
        TextView venueImageNumbers = (TextView) findViewById(R.id.venue_image_numbers);

        // Hides the comment spinner and draws the result. commentsLoaded becomes true only for a
        // non-empty list, and the sort spinner switches lists only once it is true.
        com.raltatia.wifi.data.CommentsTask.CommentsCallback commentsCallback = new com.raltatia.wifi.data.CommentsTask.CommentsCallback() {
            @Override
            public void onCommentsLoaded(ArrayList<HashMap<String, Object>> result, String siteUrl) {
                commentsLoadingLayout.setVisibility(View.GONE);

                if (result != null && result.size() > 0) {
                    commentsLoaded = true;
                }
                showComments(result, siteUrl);
            }
        };

        // Runs when the server query finishes. A null result skips the redraw and the comment
        // fetch but still reaches the classification panel below.
        queryCallback = new WifiQueryTask.WifiQueryCallback() {
            @Override
            public void onResult(com.raltatia.wifi.data.Hotspot result) {
                if (result != null) {
                    if (result.getBssid() != null && result.getBssid().length() < 17) {
                        if (wifiSpot != null) {
                            String bssid = wifiSpot.getBssid() + "";
                            String ssid = wifiSpot.getSsid() + "";
                        }
                    } else {
                        // The server record replaces wifiSpot. When the SSID is visible in the
                        // current scan, capabilities, security and in-range state are taken from
                        // the live scan instead of the server data.
                        wifiSpot = result;
                        if (WifiUtils.isNetworkVisible(context, wifiManager, ssid)) {
                            wifiSpot.setCapabilities(WifiUtils.getCapabilities(context, wifiManager, ssid));
                            wifiSpot.setSecure(WifiUtils.isSecured(context, wifiManager, ssid));
                            wifiSpot.setActive(true);
                        }
                        // The suggestions drive the password panel. The panel then animates from
                        // its current height to the expanded dimension over 300 ms.
                        passwordEntries = result.getSuggestions();
                        updatePasswordView();
                        int newHeight = (int) getResources().getDimension(R.dimen.password_sharing_expanded);
                        HeightAnimation animation = new HeightAnimation(passwordSharingLayout, passwordSharingLayout.getHeight(), newHeight);
                        animation.setDuration(300);
                        passwordSharingLayout.startAnimation(animation);

                        Picasso imageLoader = Picasso.with(WifiDetailsActivity.this);
                        // The image is loaded only when an image id exists. On success, the border
                        // fades in, and the count badge fades in too when the count is above zero.
                        // Tapping the image opens the venue image gallery.
                        if (!wifiSpot.getImageId().equals("")) {
                            venueImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(WifiDetailsActivity.this, WifiVenueImagesActivity.class);
                                    wifiSpot.setName(venueName);
                                    wifiSpot.writeToIntent(intent);
                                    startActivity(intent);
                                }
                            });

                            imageLoader.load(com.raltatia.wifi.data.Hotspot.getImageUrl(wifiSpot.getImageId()))
                                    .into(venueImage, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            ObjectAnimator.ofFloat(venueImageBorder, "alpha", 0f, 1f)
                                                    .setDuration(300).start();
                                            venueImageBorder.setVisibility(View.VISIBLE);
                                            int nrPics = wifiSpot.getImageCount();
                                            if (nrPics > 0) {
                                                ObjectAnimator.ofFloat(venueImageNumbers, "alpha", 0f, 1f)
                                                        .setDuration(300).start();
                                                venueImageNumbers.setVisibility(View.VISIBLE);
                                                venueImageNumbers.setText("" + nrPics);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            MessageUtils.logTagged(TAG, "Error loading venue picture.");
                                        }
                                    });
                        }
                    }
                    // Comments are fetched only after the query, for any non-null result. The
                    // current sort label is mapped to the server value: relevance becomes "top"
                    // and anything else "newest".
                    new com.raltatia.wifi.data.CommentsTask(context, commentsCallback, wifiSpot,
                            commentSort.equalsIgnoreCase(getString(R.string.comment_sort_relevance)) ? "top" : "newest").execute();
                }
                // Runs even for a null result, so the classification progress bar is always hidden
                // once the query ends.
                alreadyClassifiedPanel = new AlreadyClassifiedPanel();
                alreadyClassifiedPanel.showClassifiedState();
                // Builds the details panel a second time, now from server data. It overwrites the
                // values set from the intent below, as do the type badge, the attribute icons and
                // the connect panel.
                new WifiDetailsPanel(wifiSpot);
                // A known type shows the type badge and the "users say" view. "unknown" shows the
                // three unclassified views instead.
                boolean typeKnown = !wifiSpot.getType().equals("unknown");
                ((CustWifiTypeLayout) findViewById(R.id.wifi_type)).setType(wifiSpot.getType());
                AnimationHelper.applyVisibility(new View[]{findViewById(R.id.wifi_type), findViewById(R.id.users_say)},
                        typeKnown, false, View.VISIBLE, View.INVISIBLE);
                AnimationHelper.applyVisibility(new View[]{findViewById(R.id.place_type_unknown),
                        findViewById(R.id.type_not_known), findViewById(R.id.not_yet_classified)},
                        !typeKnown, false, View.VISIBLE, View.INVISIBLE);
                new AttributesPanel();
                connectWithPasswordLayout.setVisibility(wifiSpot.isActive() ? View.VISIBLE : View.GONE);
            }
        };
        // Also restarted in onResume when onPause cancelled it, so a screen paused mid-query still
        // loads its data.
        queryTask = new WifiQueryTask(this, wifiSpot.getDetailsUrl(), ApiConfig.isLoggedIn(this.context), queryCallback);
        queryTask.execute();
        // The click handlers are bound here, before any tap can reach the yes, no or done buttons.
        classificationPanel = new ClassificationPanel();
        classificationPanel.setupViews();
        new WifiDetailsPanel(wifiSpot);

        this.usersAgreeLayout = (LinearLayout) findViewById(R.id.layoutUsersAgree);
        // Shown as "agree / total"; for example, 3 agreeing out of 5 classifications reads "3 /
        // 5". The row is hidden when nobody has classified the hotspot.
        if (wifiSpot.getClassificationCount() > 0) {
            usersAgreeLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvUsersAgreeCount)).setText(wifiSpot.getAgreeCount() + " / " + wifiSpot.getClassificationCount());
        } else {
            usersAgreeLayout.setVisibility(View.GONE);
        }

        venueText = (TextView) findViewById(R.id.venue);
        venueText.setText(wifiSpot.getName());
        ssidText = (TextView) findViewById(R.id.ssid);
        // The pinned title bar and the scrolling header show the same name and SSID text, for
        // example Wifi name: "Cafe".
        ssidText.setText(resources.getString(R.string.wifi_name) + ": \"" + wifiSpot.getSsid() + "\"");
        ((TextView) findViewById(R.id.venue_scrolling)).setText(wifiSpot.getName());
        ((TextView) findViewById(R.id.ssid_scrolling)).setText(
                resources.getString(R.string.wifi_name) + ": \"" + wifiSpot.getSsid() + "\"");

        // A touch scroll clears focus, so the comment box gives up focus when the user drags the
        // list.
        commentsList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Compared with the negative map height from above, so the pinned name and SSID
                // appear only after the header has scrolled past the map.
                if (headerView.getTop() < mapOffset) {
                    nameUnderlay.setVisibility(View.VISIBLE);
                    venueText.setVisibility(View.VISIBLE);
                    ssidText.setVisibility(View.VISIBLE);
                } else {
                    nameUnderlay.setVisibility(View.INVISIBLE);
                    venueText.setVisibility(View.INVISIBLE);
                    ssidText.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Both type layouts receive the type. For "unknown", the unknown layout replaces the
        // regular badge.
        String type = wifiSpot.getType();
        final CustWifiTypeLayout custWifiTypeLayout =
                (CustWifiTypeLayout) findViewById(R.id.wifi_type);
        custWifiTypeLayout.setType(type);

        final CustWifiTypeLayout placeTypeUnknownLayout =
                (CustWifiTypeLayout) findViewById(R.id.place_type_unknown);
        placeTypeUnknownLayout.setType(type);

        if (type.equals("unknown")) {
            custWifiTypeLayout.setVisibility(View.INVISIBLE);
            placeTypeUnknownLayout.setVisibility(View.VISIBLE);
        }

        final View comments = findViewById(R.id.users_say);
        final View notYetClassified = findViewById(R.id.not_yet_classified);
        final View placeTypeUnknown = findViewById(R.id.type_not_known);

        ((TextView) findViewById(R.id.edit_category)).setText(
                Html.fromHtml(wifiSpot.getType() == null ||
                        wifiSpot.getType().equals("unknown") || wifiSpot.getType().equals("paid") || wifiSpot.getType().equals("private") ?
                        resources.getString(R.string.is_it_free) :
                        String.format(getResources().getString(R.string.edit_it),
                                getResources().getString(WifiUtils.getAccessLabelRes("free")))));

        if (type.equals("unknown")) {
            comments.setVisibility(View.INVISIBLE);
            placeTypeUnknown.setVisibility(View.VISIBLE);
            notYetClassified.setVisibility(View.VISIBLE);
        } else {
            comments.setVisibility(View.VISIBLE);
            placeTypeUnknown.setVisibility(View.INVISIBLE);
            notYetClassified.setVisibility(View.INVISIBLE);
        }

        // Fires with the tapped row's view, whose text becomes the sort. Only a change of sort
        // acts. If comments loaded with at least one row, a cached list is shown or, when missing,
        // fetched with the loading layout visible. Before that, the change is only recorded.
        commentsSpinner = (Spinner) findViewById(R.id.spinnerComments);
        commentsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String currentSort = ((TextView) view).getText().toString();
                commentSort = currentSort;

                if (!commentSort.equalsIgnoreCase(lastCommentSort)) {
                    lastCommentSort = commentSort;

                    String sort;
                    if (currentSort.equalsIgnoreCase(getString(R.string.comment_sort_relevance))) {
                        sort = "top";
                    } else {
                        sort = "newest";
                    }

                    if (commentsLoaded) {
                        if (commentSort.equalsIgnoreCase(getString(R.string.comment_sort_relevance))) {
                            if (relevanceComments != null) {
                                WifiDetailsActivity.this.comments = relevanceComments;
                                commentAdapter.clear();
                                commentAdapter.addAll(WifiDetailsActivity.this.comments);
                            } else {
                                commentsLoadingLayout.setVisibility(View.VISIBLE);
                                new com.raltatia.wifi.data.CommentsTask(context, commentsCallback, wifiSpot, sort.toLowerCase()).execute();
                            }
                        } else if (commentSort.equalsIgnoreCase(getString(R.string.comment_sort_newest))) {
                            if (newestComments != null) {
                                WifiDetailsActivity.this.comments = newestComments;
                                commentAdapter.clear();
                                commentAdapter.addAll(WifiDetailsActivity.this.comments);
                            } else {
                                commentsLoadingLayout.setVisibility(View.VISIBLE);
                                new com.raltatia.wifi.data.CommentsTask(context, commentsCallback, wifiSpot, sort.toLowerCase()).execute();
                            }
                        }
                        // Refreshes the list and confirms the sort, even when a fetch is still
                        // running and the list has not changed yet.
                        commentAdapter.notifyDataSetChanged();
                        MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, "Sorted by " + commentSort);
                    }
                }
                ((TextView) view).setText(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        commentsSpinner.setBackgroundResource(R.drawable.ic_comment_filter);
        String[] options = new String[]{
                getString(R.string.comment_sort_relevance),
                getString(R.string.comment_sort_newest)};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        commentsSpinner.setAdapter(spinnerAdapter);
        ((LinearLayout) findViewById(R.id.layoutCommentsSpinner)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsSpinner.performClick();
            }
        });

        // Each map key fills the view id at the same index: user_name to R.id.user_name,
        // picture_url to R.id.user_image, and so on.
        commentAdapter = new WifiDetailsAdapter(this,
                R.layout.single_comment, this.comments,
                new String[]{"user_name", "text", "when", "picture_url",
                        "is_wifi_related", "is_from_foursquare"}, new int[]{
                R.id.user_name, R.id.text, R.id.when, R.id.user_image,
                R.id.mentions_wifi, R.id.fsq_icon}
        );

        commentsList.setAdapter(commentAdapter);

        commentsList.setClickable(false);

        // The loading layout stays visible until the comments callback hides it.
        commentsLoadingLayout.setVisibility(View.VISIBLE);

        final EditText text = (EditText) findViewById(R.id.comment);
        final Button button = (Button) findViewById(R.id.btSubmitComment);

        // Disabled until the text watcher sees at least one character.
        button.setEnabled(false);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.sendEvent(TAG, "buttonclick", WifiUtils.joinWithUnderscore("addCommentButton", "submitComment"), 0L);

                String commentString = text.getText().toString();
                // An empty box only shows a toast; no request is sent.
                if (commentString.equals("")) {
                    MessageUtils.showToast(context, getString(R.string.type_comment_first));
                } else {
                    // The comment carries the signed-in user's name and picture, so it can be
                    // shown locally without waiting for the server.
                    final Comment comment = new Comment(commentString, WifiDetailsActivity.this);
                    comment.setDisplayName(ApiConfig.getFullname(context));
                    comment.setPictureUrl(ApiConfig.getProfileImageUrl(context));

                    // result starts at 0, which equals resultNoNetwork. A RequestException leaves
                    // it unchanged and so ends in the no-network toast. resultNoUrl has no case in
                    // onPostExecute, so a missing comments URL shows nothing.
                    new AsyncTask<Void, Void, Void>() {
                        final int resultSuccess = -1;
                        final int resultNoNetwork = 0;
                        final int resultLoginRequired = 1;
                        final int resultNoUrl = 2;
                        int result;
                        int statusCode;

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                URL requestUrl = wifiSpot.buildCommentsUrl();
                                if (requestUrl == null) {
                                    result = resultNoUrl;
                                } else {
                                    JSONObject submitComment = comment.toJson();
                                    JSONObject jResult = ApiClient.postData(context, requestUrl, submitComment, true);
                                    statusCode = ApiConfig.getStatusCode(jResult.toString());
                                    result = resultSuccess;
                                }
                            } catch (ResponseException lre) {
                                result = resultLoginRequired;
                                lre.printStackTrace();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                result = resultNoNetwork;
                            } catch (RequestException re) {
                                MessageUtils.logTagged(TAG, "OtherException: " + (re != null ? re.getMessage() : ""));
                                re.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void param) {
                            // Moves focus to the list, away from the comment box.
                            commentsList.requestFocus();

                            switch (result) {
                                case resultSuccess:
                                    MessageUtils.showSnackbar(context, R.id.layoutWifiDetail, getString(R.string.thankyou_contribution));

                                    text.setText("");
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                                    comment.setPictureUrl(ApiConfig.getProfileImageUrl(context));
                                    // The new comment is put at the top of both cached lists, so
                                    // it shows whichever sort is chosen later. A cache that was
                                    // never loaded stays null and gets the comment when it is next
                                    // fetched.
                                    if (relevanceComments != null) {
                                        relevanceComments.add(0, comment.toMap());
                                    }
                                    if (newestComments != null) {
                                        newestComments.add(0, comment.toMap());
                                    }


                                    if (commentSort.equalsIgnoreCase(getString(R.string.comment_sort_relevance))) {
                                        if (relevanceComments != null) {
                                            WifiDetailsActivity.this.comments = relevanceComments;
                                            commentAdapter.clear();
                                            commentAdapter.addAll(WifiDetailsActivity.this.comments);
                                        }
                                    } else if (commentSort.equalsIgnoreCase(getString(R.string.comment_sort_newest))) {
                                        if (newestComments != null) {
                                            WifiDetailsActivity.this.comments = newestComments;
                                            commentAdapter.clear();
                                            commentAdapter.addAll(WifiDetailsActivity.this.comments);
                                        }
                                    }

                                    // The counter counts the displayed list, so after a post it
                                    // includes the new comment.
                                    commentCounter.setText("(" + WifiDetailsActivity.this.comments.size() + ")");

                                    commentAdapter.notifyDataSetChanged();
                                    break;
                                case resultNoNetwork:
                                    Toast.makeText(WifiDetailsActivity.this,
                                            R.string.no_network, Toast.LENGTH_LONG)
                                            .show();
                                    break;
                                // A ResponseException is treated as a login prompt.
                                case resultLoginRequired:
                                    Intent i = new Intent(WifiDetailsActivity.this,
                                            LoginDialogue.class);
                                    startActivity(i);
                                    break;
                            }
                        }
                    }.execute();
                }
            }
        });

        // Focusing the comment box while signed out opens the profile screen, with
        // "WifiDetailsActivity" as the calling activity.
        text.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!ApiConfig.isLoggedIn(context)) {
                    Intent i = new Intent(context,
                            MyProfileActivity.class);
                    i.putExtra("calling_activity", "WifiDetailsActivity");
                    startActivity(i);
                }
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The submit button is enabled exactly when the box has text.
                button.setEnabled(editable.length() > 0);
            }
        });
    }


    /**
     * Shows the first suggestion and the copy button when suggestions exist. It then picks the
     * header icon and text. Known access decides only between password required and not required.
     * Unknown access also looks at suggestions and security, and the in-range and out-of-range
     * branches set the same views.
     */
    private void updatePasswordView() {
        if (passwordEntries != null && passwordEntries.size() > 0) {
            passwordText.setText(passwordEntries.get(0).getText());
            FontLoader.DEFAULT_FONT.applyFont(context, passwordText);
            this.copyPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            this.copyPasswordLayout.setVisibility(View.GONE);
        }

        // Access information
        if (wifiSpot.getAccessKnown() != null && wifiSpot.getAccessKnown()) {
            if (wifiSpot.isSecure()) {
                passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_required_yes);
                passwordHeader.setText(R.string.wifi_password_required);
            } else {
                passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_not_required);
                passwordHeader.setText(R.string.wifi_password_not_required);
            }
        } else if (wifiSpot.isActive()) {
            //in range; no access information
            if (wifiSpot.isSecure()) {
                // Secure with suggestions: the first suggestion from above stays in the text.
                // Secure without suggestions: the text becomes an invitation to suggest one.
                if (passwordEntries != null && passwordEntries.size() > 0) {
                    passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_required_yes);
                    passwordHeader.setText(R.string.suggested_wifi_password);
                    passwordText.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_required_no);
                    passwordHeader.setText(R.string.wifi_password_required);
                    passwordText.setText(R.string.suggest_a_password);
                    passwordText.setGravity(Gravity.CENTER);
                }
            } else {
                passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_not_required);
                passwordHeader.setText(R.string.wifi_password_not_required);
                passwordText.setText(R.string.do_you_disagree);
                passwordText.setGravity(Gravity.CENTER);
            }
        } else {
            //not in range; no access information
            if (wifiSpot.isSecure()) {
                if (passwordEntries != null && passwordEntries.size() > 0) {
                    passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_required_yes);
                    passwordHeader.setText(R.string.suggested_wifi_password);
                    passwordText.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_required_no);
                    passwordHeader.setText(R.string.wifi_password_required);
                    passwordText.setText(R.string.suggest_a_password);
                    passwordText.setGravity(Gravity.CENTER);
                }
            } else {
                passwordHeaderIcon.setBackgroundResource(R.drawable.ic_password_not_required);
                passwordHeader.setText(R.string.wifi_password_not_required);
                passwordText.setText(R.string.do_you_disagree);
                passwordText.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Stores the list and caches it under the current sort. Since commentSort is read when the
     * result arrives, changing the spinner during a fetch files the result under the newer sort.
     */
    private void showComments(ArrayList<HashMap<String, Object>> result,
                              String url) {
        this.nextUrl = url;
        comments = result;

        if (commentSort.equalsIgnoreCase(getString(R.string.comment_sort_relevance))) {
            relevanceComments = comments;
        } else if (commentSort.equalsIgnoreCase(getString(R.string.comment_sort_newest))) {
            newestComments = comments;
        }

        // When there is a next URL, the footer link opens it in a browser.
        if (url != null) {
            viewMoreComments.setVisibility(View.VISIBLE);
            viewMoreComments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        // With at least one comment the placeholder header is removed. An empty list fades in the
        // placeholder's "no comment" view instead.
        if (comments.size() > 0) {
            commentsList.removeHeaderView(loadingView);
        } else {
            View noCommentView = loadingView.findViewById(R.id.no_comment);
            noCommentView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(noCommentView, "alpha", 0f, 1f).start();
        }

        commentAdapter.clear();
        commentAdapter.addAll(comments);
        commentAdapter.notifyDataSetChanged();
        commentCounter.setText("(" + comments.size() + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 444 with RESULT_OK is handled. A JSON "passwords" extra marks the hotspot as
        // secure with known access and stores the list. An empty array updates the model without
        // redrawing. Malformed JSON is printed and ignored.
        if (requestCode == 444 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("passwords")) {
                String passwords = data.getStringExtra("passwords");
                if (passwords != null) {
                    try {
                        JSONArray pws = new JSONArray(passwords);
                        if (wifiSpot != null) {
                            wifiSpot.setPasswords(pws);
                            wifiSpot.setAccessKnown(Boolean.valueOf(true));
                            wifiSpot.setSecure(true);
                            wifiSpot.setPasswordSuggestions(pws);
                            if(pws != null && pws.length() > 0) {
                                updatePasswordView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        if (passwordConnector != null) {
            passwordConnector.unregister();
        }

        if(wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }

        // A running query is cancelled here. onResume sees isCancelled() and starts a fresh one.
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }

        // EventBus delivery therefore happens only between onResume and onPause.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same three actions are handled in WifiStateReceiver.onReceive, matched by their
        // literal strings.
        IntentFilter wifiScanResultsIntent = new IntentFilter();
        wifiScanResultsIntent.addAction("android.net.wifi.STATE_CHANGE");
        wifiScanResultsIntent.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        wifiScanResultsIntent.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        registerReceiver(wifiStateReceiver, wifiScanResultsIntent);

        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        if (queryTask != null && queryTask.isCancelled()) {
            queryTask = new WifiQueryTask(this, wifiSpot.getDetailsUrl(), ApiConfig.isLoggedIn(this.context), queryCallback);
            queryTask.execute();
        }

        // Redraws the copy button, since the password list may have changed while the screen was
        // paused.
        if (passwordEntries != null && passwordEntries.size() > 0) {
            copyPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            copyPasswordLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here and nulled, so updateFavouriteRecord returns early afterwards.
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    private void setupMap() {
        // The map is configured only when Play services are available. Otherwise marker stays
        // null, and every later marker redraw is skipped.
        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        if (isPlayServicesAvailable()) {
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            WifiUtils.enableMyLocation(this, googleMap, true);

            this.venueLatLng = new LatLng(venueLatitude, venueLongitude);
            // The camera centre is 0.0007 degrees of latitude north of the venue, which places the
            // marker below the centre of the map at zoom 15.
            LatLng newLatLng = new LatLng(venueLatLng.latitude + 0.0007, venueLatLng.longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 15));

            marker = googleMap.addMarker(new MarkerOptions()
                    .position(venueLatLng)
                    .icon(MarkerFactory.createMarker(wifiSpot)));

            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // A tap on the overlay opens the full map screen with the venue's coordinates and name
            // written into the intent.
            findViewById(R.id.background_overlay).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WifiDetailsActivity.this, WifiVenueMapActivity.class);
                    wifiSpot.setLatitude(venueLatitude);
                    wifiSpot.setLongitude(venueLongitude);
                    wifiSpot.setName(venueName);
                    startActivity(wifiSpot.writeToIntent(intent));
                }
            });
        }
    }

    private boolean isPlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Returns true only for success. Any error returns false.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name. Returns 0 when the identifier is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows how the current user rated this hotspot, if they did.
     */
    private class AlreadyClassifiedPanel {
        private RelativeLayout alreadyClassifiedLayout;

        /**
         * Also hides the classification progress bar. With no user classification, the panel fades
         * out. Otherwise it shows the rating and the edit button, and hides the edit prompt until
         * that button is tapped.
         */
        private void showClassifiedState() {
            progressBar.setVisibility(View.GONE);
            this.alreadyClassifiedLayout = (RelativeLayout) findViewById(R.id.rlAlreadyClassifiedByUser);
            if (wifiSpot.getUserClassification() == null) {
                AnimationHelper.fadeOut(this.alreadyClassifiedLayout,
                        WifiDetailsActivity.this);
            } else {
                AnimationHelper.fadeIn(this.alreadyClassifiedLayout,
                        WifiDetailsActivity.this);
                // You rated as
                TextView youRatedAs = (TextView) findViewById(R.id.you_rated_as);
                youRatedAs.setVisibility(View.VISIBLE);

                TextView editCategory = (TextView) findViewById(R.id.edit_category);
                AnimationHelper.fadeOutAndHide(editCategory, WifiDetailsActivity.this.context);

                final Button btSubmitComment = (Button) findViewById(R.id.edit_it_nows);

                String text = getResources().getString(R.string.you_rated_as);
                // The rated type's label is uppercased and coloured by the type's colour over its
                // whole length, then inserted into the you_rated_as pattern.
                int accessColor = Hotspot2.colorForType(WifiDetailsActivity.getAppResources(), wifiSpot.getUserClassification());
                SpannableString access = new SpannableString(
                        getResources().getString(WifiUtils.getAccessLabelRes(wifiSpot.getUserClassification())).toUpperCase());
                access.setSpan(new ForegroundColorSpan(accessColor), 0, access.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                youRatedAs.setText(SpannedFormatter.format(text, access));


                btSubmitComment.setVisibility(View.VISIBLE);

                // Editing hides the rated panel and fades the prompt back in, which leads to the
                // yes and no choices again.
                btSubmitComment
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alreadyClassifiedLayout.setVisibility(View.INVISIBLE);
                                AnimationHelper.fadeIn(editCategory, WifiDetailsActivity.this.context);
                            }
                        });
            }
        }
    }

    private class ClassificationInfoPanel {
        public ClassificationInfoPanel() {
            View iconClassificationInfo = findViewById(R.id.classification_info_icon);
            iconClassificationInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(WifiDetailsActivity.this, ClassificationInfoDialogue.class));
                }
            });
        }
    }

    /**
     * Builds and submits the user's access-type classification. The yes and no rows are mutually
     * exclusive pressed states. patchValues collects the type and attributes that the done button
     * sends.
     */
    private class ClassificationPanel {

        private CheckBox timeLimitedBox;
        private CheckBox registrationBox;
        private RadioGroup paidPrivateGroup;
        private RadioButton paidRadio;
        private RadioButton privateRadio;
        private boolean updatePanelShown = false;
        private RelativeLayout updatePanel;
        private TextView editCategoryText;
        private boolean paidSelected;
        private boolean privateSelected;
        private View[] radioViews;
        private View[] attributeViews;
        private JSONObject patchValues = new JSONObject();

        /**
         * Only for signed-in users. Pressing yes shows the free options and clears a pressed no.
         * For example, with no pressed, a tap on yes runs setPaidState(true), which calls
         * setPrivateState(false); that call has showRadioButtons false, so it does not call back,
         * and the update panel stays open.
         */
        private void setPaidState(boolean showRadioButtons) {
            if (ApiConfig.isLoggedIn(context)) {
                RelativeLayout stateDefault = (RelativeLayout) findViewById(R.id.stateDefault);
                RelativeLayout statePressed = (RelativeLayout) findViewById(R.id.statePressed);
                if (showRadioButtons) {
                    stateDefault.setVisibility(View.GONE);
                    statePressed.setVisibility(View.VISIBLE);
                } else {
                    stateDefault.setVisibility(View.VISIBLE);
                    statePressed.setVisibility(View.GONE);
                }
                paidSelected = showRadioButtons;
                // The update panel collapses only when neither row is pressed, and expands when
                // this row is pressed alone.
                if (!showRadioButtons && !privateSelected) {
                    hideUpdatePanel();
                } else if (showRadioButtons && !privateSelected) {
                    showUpdatePanel();
                }
                if (showRadioButtons) {
                    showDefaultOptions();
                }
                if (showRadioButtons && privateSelected) {
                    setPrivateState(!privateSelected);
                }
            }
        }

        /**
         * Mirror of setPaidState for the no row. Pressing it shows the paid and private radios and
         * releases a pressed yes.
         */
        private void setPrivateState(boolean showRadioButtons) {
            if (ApiConfig.isLoggedIn(context)) {
                RelativeLayout stateDefault = (RelativeLayout) findViewById(R.id.redStateDefault);
                RelativeLayout statePressed = (RelativeLayout) findViewById(R.id.redStatePressed);
                if (showRadioButtons) {
                    stateDefault.setVisibility(View.GONE);
                    statePressed.setVisibility(View.VISIBLE);
                } else {
                    stateDefault.setVisibility(View.VISIBLE);
                    statePressed.setVisibility(View.GONE);
                }
                privateSelected = showRadioButtons;
                if (!showRadioButtons && !paidSelected) {
                    hideUpdatePanel();
                } else if (showRadioButtons && !paidSelected) {
                    showUpdatePanel();
                }
                if (showRadioButtons) {
                    showPrivateOptions();
                }
                if (showRadioButtons && paidSelected) {
                    setPaidState(!paidSelected);
                }
            }
        }


        private void setupViews() {
            // Done starts disabled. showDefaultOptions or a checked radio enables it.
            doneButton = (Button) findViewById(R.id.done);
            doneButton.setEnabled(false);

            yesLayout = (RelativeLayout) findViewById(R.id.btYesLayout);
            noLayout = (RelativeLayout) findViewById(R.id.btNoLayout);

            greyColor = resources.getColor(R.color.osm_light_grey);
            redColor = resources.getColor(R.color.osm_red);
            greenColor = resources.getColor(R.color.osm_green);

            bindViews();

            yesLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signed-out users are sent to the profile screen instead of toggling.
                    if (ApiConfig.isLoggedIn(context)) {
                        setPaidState(!paidSelected);
                    } else {
                        Intent i = new Intent(context, MyProfileActivity.class);
                        i.putExtra("calling_activity", "WifiDetailsActivity");
                        startActivity(i);
                    }
                }
            });

            noLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ApiConfig.isLoggedIn(context)) {
                        setPrivateState(!privateSelected);
                    } else {
                        Intent i = new Intent(context, MyProfileActivity.class);
                        i.putExtra("calling_activity", "WifiDetailsActivity");
                        startActivity(i);
                    }
                }
            });

            doneButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.sendEvent(TAG, "buttonclick", WifiUtils.joinWithUnderscore("doneButton", "submitClassification"), 0L);

                    JSONArray jAttributes = new JSONArray();

                    // Type priority: the paid radio, then the private radio, then "free" when the
                    // yes row is pressed. With none of these, the type already in patchValues is
                    // sent.
                    if (paidRadio.isChecked()) {
                        setType("paid");
                    } else if (privateRadio.isChecked()) {
                        setType("private");
                    } else if (paidSelected) {
                        setType("free");
                    }

                    // Attributes are rebuilt from the check boxes on every submit and also saved
                    // on wifiSpot.
                    if (timeLimitedBox.isChecked()) {
                        jAttributes.put("time-limited");
                    }
                    wifiSpot.setTimeLimited(timeLimitedBox.isChecked());

                    if (registrationBox.isChecked()) {
                        jAttributes.put("registration");
                    }
                    wifiSpot.setRegistrationRequired(registrationBox.isChecked());
                    try {
                        MessageUtils.logTagged(TAG, "patchValues.put attrs");
                        patchValues.put("attributes", jAttributes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The server reply is only logged. The screen updates locally at once, without
                    // waiting for the reply.
                    wifiSpot.submitClassification(WifiDetailsActivity.this.context, patchValues, new com.raltatia.wifi.callbacks.TextListener() {
                        @Override
                        public void onText(String result) {
                            MessageUtils.logTagged(TAG, result);
                            ApiConfig.getStatusCode(result);
                        }

                    });

                    // The user's own type is saved from the type just chosen, so the rated panel
                    // shown next reflects it.
                    wifiSpot.setMyType(wifiSpot.getType());
                    alreadyClassifiedPanel = new AlreadyClassifiedPanel();
                    alreadyClassifiedPanel.showClassifiedState();

                    hideUpdatePanel();

                    editCategoryText =
                            (TextView) findViewById(R.id.edit_category);
                    editCategoryText.setVisibility(View.GONE);

                    AnimationHelper.fadeOutAndHide(editCategoryText, WifiDetailsActivity.this.context);
                    Snackbar.make(commentsList, R.string.thankyou_contribution, Snackbar.LENGTH_SHORT)
                            .show();
                }
            });
        }

        /**
         * A new object drops any type or attributes from an earlier choice.
         */
        private void resetSelections() {
            patchValues = new JSONObject();
        }

        /**
         * Expands from the current height to the full dimension over 300 ms. The flag prevents
         * restarting the animation while the panel is already open.
         */
        private void showUpdatePanel() {
            if (!updatePanelShown) {
                this.updatePanelShown = true;
                this.updatePanel = (RelativeLayout) findViewById(R.id.update_detail);
                int fullHeight = (int) resources.getDimension(R.dimen.update_detail_height);
                HeightAnimation animation = new HeightAnimation(updatePanel, updatePanel.getHeight(), fullHeight);
                animation.setDuration(300);
                this.updatePanel.startAnimation(animation);
            }
        }

        /**
         * Collapses only if the panel was opened. clearCheck fires the radio listener with no
         * selection, which resets patchValues and disables done.
         */
        private void hideUpdatePanel() {
            if (this.updatePanel != null && this.updatePanelShown) {
                this.updatePanelShown = false;
                HeightAnimation animation = new HeightAnimation(updatePanel, updatePanel.getHeight(), 0);
                animation.setDuration(300);
                this.updatePanel.startAnimation(animation);
                paidPrivateGroup.clearCheck();
            }
        }

        /**
         * The yes choice: attributes are cleared, the type becomes "free", the radios fade out,
         * the attribute boxes fade in and done is enabled.
         */
        private void showDefaultOptions() {
            timeLimitedBox.setChecked(false);
            registrationBox.setChecked(false);
            resetSelections();
            setType("free");
            AnimationHelper.applyVisibilityWithAlpha(radioViews, false, true);
            paidPrivateGroup.clearCheck();
            AnimationHelper.applyVisibilityWithAlpha(attributeViews, true, true);
            doneButton.setEnabled(true);
        }

        /**
         * The no choice: the radios fade in, the attributes fade out, and done waits for a radio
         * to be checked.
         */
        private void showPrivateOptions() {
            resetSelections();
            AnimationHelper.applyVisibilityWithAlpha(radioViews, true, true);
            AnimationHelper.applyVisibilityWithAlpha(attributeViews, false, true);
            doneButton.setEnabled(false);
        }

        /**
         * Keeps wifiSpot and the patch body in step, so the local screen shows the type that is
         * sent.
         */
        private void setType(String type) {
            try {
                wifiSpot.setType(type);
                patchValues.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void bindViews() {
            this.paidRadio = (RadioButton) findViewById(R.id.rbIsPaid);
            this.privateRadio = (RadioButton) findViewById(R.id.rbIsPrivate);
            this.timeLimitedBox = (CheckBox) findViewById(R.id.cbIsTimeLimited);
            this.registrationBox = (CheckBox) findViewById(R.id.cbNeedToRegister);

            radioViews = new View[]{privateRadio, paidRadio};

            attributeViews = new View[]{timeLimitedBox, registrationBox};
            paidPrivateGroup = (RadioGroup) findViewById(R.id.rgPaidPrivate);
            // Each change resets the patch, sets the chosen type and enables done only while a
            // radio is checked. A cleared group arrives with an id matching neither case, so no
            // type is set.
            paidPrivateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    resetSelections();
                    switch (checkedId) {
                        case R.id.rbIsPaid:
                            setType("paid");
                            break;
                        case R.id.rbIsPrivate:
                            setType("private");
                            break;
                    }
                    if (privateRadio.isChecked() || paidRadio.isChecked()) {
                        doneButton.setEnabled(true);
                    } else {
                        doneButton.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Shows the registration and time-limit icons. Each flag is true if either the hotspot or its
     * users report it, with null counting as false.
     */
    private class AttributesPanel {
        public AttributesPanel() {
            RelativeLayout layoutAttributes = (RelativeLayout) findViewById(R.id.layoutAttributes);
            layoutAttributes.setVisibility(View.VISIBLE);

            boolean typeIsAvailable = true;

            ImageView iconRegistrationRequired = (ImageView) findViewById(R.id.registration_required);
            ImageView iconTimeLimited = (ImageView) findViewById(R.id.time_limited);

            TextView textRegistrationRequired = (TextView) findViewById(R.id.registration_required_text);
            TextView textTimeLimited = (TextView) findViewById(R.id.time_limited_text);

            //Registration and time-limited are only shown if available
            boolean registrationIsRequired = WifiUtils.nullToFalse(wifiSpot.isRegistrationRequired()) || WifiUtils.nullToFalse(wifiSpot.isRegistrationRequiredByUsers());
            boolean timeIsLimited = WifiUtils.nullToFalse(wifiSpot.isTimeLimited()) || WifiUtils.nullToFalse(wifiSpot.isTimeLimitedByUsers());

            //Attributes not shown if unknown
            if (wifiSpot.getType().equals("unknown")) {
                typeIsAvailable = false;
            }

            // The block is hidden only when the type is known and neither attribute applies. For
            // an unknown type the block stays visible but both icons and texts are hidden.
            if (!registrationIsRequired && !timeIsLimited && typeIsAvailable) {
                layoutAttributes.setVisibility(View.GONE);
            }
            iconRegistrationRequired.setVisibility(
                    (typeIsAvailable && registrationIsRequired) ? View.VISIBLE : View.GONE);
            textRegistrationRequired.setVisibility(
                    (typeIsAvailable && registrationIsRequired) ? View.VISIBLE : View.GONE);

            iconTimeLimited.setVisibility(
                    (typeIsAvailable && timeIsLimited) ? View.VISIBLE : View.GONE);
            textTimeLimited.setVisibility(
                    (typeIsAvailable && timeIsLimited) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the details row from one hotspot: connections, place type, favourite state, marker and
     * measured speed. It runs once with intent data and again with the query result, so every
     * branch sets visibility both ways.
     */
    private class WifiDetailsPanel {
        TextView connectedUsersView;

        public WifiDetailsPanel(Hotspot2 wifi) {
            int connectedUsers = wifi.getConnectedUsers();
            this.connectedUsersView = (TextView) findViewById(R.id.wifidets_connected_users);
            this.connectedUsersView.setText("" + connectedUsers);

            ((TextView) findViewById(R.id.wifidets_venue)).setText(wifi.getPlaceTypeName(WifiDetailsActivity.this));

            //Create the quotes
            String title = getString(R.string.have_seen);
            String stat = connectedUsers + "";
            // The plural form is chosen from the count, which is also the format argument.
            String content = getAppResources().getQuantityString(R.plurals.nr_have_seen_pluralized, connectedUsers, connectedUsers);
            //Set the listener that will use them
            findViewById(R.id.wifidets_connected_users_button).setOnClickListener(
                    createFeatureClickListener(content, title, stat, R.drawable.connections_icon));

            // Resyncs the favourite flag and icon with the record being drawn.
            isFavourite = wifi.isFavourite();
            if (isFavourite) {
                favouriteIcon.setBackgroundResource(R.drawable.ic_fav_yes);
            } else {
                favouriteIcon.setBackgroundResource(R.drawable.ic_fav_no);
            }

            // The marker is recreated here so it shows this hotspot's current state. It is
            // skipped when setupMap made no marker.
            if (marker != null) {
                marker.remove();
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(venueLatLng)
                        .icon(MarkerFactory.createMarker(wifi)));
            }

            //Place type
            title = getString(R.string.place);
            int placeIconRes = wifi.getPlaceIconRes();
            findViewById(R.id.wifidets_venue_icon).setBackgroundResource(placeIconRes);
            stat = wifi.getPlaceTypeName(WifiDetailsActivity.this);
            // A known place type gets a sentence naming the venue and the type. A type name
            // starting with a lowercase vowel uses the "an" pattern; for example, "airport" does,
            // while "Airport" and "cafe" do not.
            if (wifi.getPlaceType() != null && !wifi.getPlaceType().equals("unknown") && stat != null && !stat.equals(getString(R.string.unknown_place))) {
                content = getString(R.string.place_type);
                if (stat.startsWith("e") || stat.startsWith("a") || stat.startsWith("i") || stat.startsWith("o") || stat.startsWith("u"))
                    content = getString(R.string.place_type_an);
                content = String.format(content, venueName, stat);
            } else {
                content = getString(R.string.place_type_unknown);
            }
            findViewById(R.id.wifidets_type_button).setOnClickListener(
                    createFeatureClickListener(content, title, stat, placeIconRes));

            //Measured speed
            boolean measuredSpeedIsAvailable = wifi.getMeasuredSpeed() != null ? true : false;
            View[] itemsToHide = new View[]{
                    findViewById(R.id.wifidets_performance),
                    findViewById(R.id.wifidets_performance_icon),
                    findViewById(R.id.wifidets_performance_key),
                    findViewById(R.id.wifidets_performance_button)};
            if (measuredSpeedIsAvailable) {
                // Shown again when a first pass without it hid them.
                AnimationHelper.applyVisibility(itemsToHide, true, false, View.VISIBLE, View.GONE);
                ((TextView) findViewById(R.id.wifidets_performance)).setText(
                        wifi.getPerformanceRes());

                title = getString(R.string.performance);
                stat = getString(wifi.getPerformanceRes());
                content = getString(R.string.wifi_performs);
                content = String.format(content, stat);

                findViewById(R.id.wifidets_performance_button).setOnClickListener(
                        createFeatureClickListener(content, title, stat, R.drawable.performance_icon));
            } else {
                AnimationHelper.hideViews(itemsToHide);

                //Divider lines stretch wider.
                int dividersWidth = displayMetrics.widthPixels
                        - (int) (resources.getDimension(R.dimen.wifidet_width) * 3);
                if (dividersWidth > 0) {
                    int smallWidth = dividersWidth / 4;
                    View[] dividers = new View[]{
                            findViewById(R.id.d0),
                            findViewById(R.id.d1),
                            findViewById(R.id.d2),};

                    RelativeLayout.LayoutParams params;
                    for (View divider : dividers) {
                        params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                        params.width = smallWidth;
                        divider.setLayoutParams(params);
                    }
                }
            }
        }

        /**
         * Returns a listener that opens a dialog showing one statistic. The place type button
         * shows its icon on the background layer. Other buttons use the stat icon, and a null stat
         * is shown as empty text.
         */
        private OnClickListener createFeatureClickListener(
                final String content, final String stat_title, final String stat, final int statRes) {
            return new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(WifiDetailsActivity.this);
                    final RelativeLayout fl = (RelativeLayout) getLayoutInflater().inflate(R.layout.wifidetail_feature_dialog, null);
                    try {
                        if (view.getId() == R.id.wifidets_type_button) {
                            ((ImageView) fl.findViewById(
                                    R.id.wifidets_venue_icon)).setImageResource(statRes);
                            fl.findViewById(R.id.rlBackground).setVisibility(View.VISIBLE);
                            fl.findViewById(R.id.stat_icon).setVisibility(View.INVISIBLE);
                        } else {
                            ((ImageView) fl.findViewById(R.id.stat_icon)).setImageResource(statRes);
                            fl.findViewById(R.id.stat_icon).setVisibility(View.VISIBLE);
                            fl.findViewById(R.id.rlBackground).setVisibility(View.INVISIBLE);
                        }

                        String statText = stat != null ? stat : "";
                        ((TextView) fl.findViewById(R.id.stat)).setText(statText);
                        ((TextView) fl.findViewById(R.id.stat_title)).setText(stat_title);

                        ((TextView) fl.findViewById(R.id.content)).setText(content);

                    } catch (Exception e) {
                        MessageUtils.logError(TAG, e);
                    }

                    alertDialog.setView(fl);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    fl.findViewById(R.id.cancel_button)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    // Attributes are applied after show so that they act on the created dialog
                    // window, with its height taken from the dialog dimension.
                    lp.height = (int) WifiDetailsActivity.this.getResources().getDimension(R.dimen.wifidetail_feature_dialog_height);
                    dialog.getWindow().setAttributes(lp);
                }
            };
        }
    }

    private class PasswordConnector {
        WifiDetailsActivity activity;
        private Button connectButton;
        private SupplicantReceiver receiver;
        private boolean registered;

        /**
         * Unregisters only when registered and clears the flag, so calling this twice does not
         * unregister twice. Errors are logged, not thrown.
         */
        public void unregister() {
            try {
                if (registered) {
                    activity.unregisterReceiver(receiver);
                    registered = false;
                    MessageUtils.log("================== unregistered listener ==================");
                }
                listenerCounter--;
                MessageUtils.log("================== listener counter: " + listenerCounter + " ==================");
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }

        public class SupplicantReceiver extends BroadcastReceiver {
            /**
             * Becomes true on ASSOCIATED or SCANNING. A later COMPLETED marks the hotspot as
             * current and active and turns the button into "disconnect".
             */
            boolean associated;
            PasswordConnector connector;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                    MessageUtils.logTagged(TAG, "==== SUPPLICANT_STATE_CHANGED_ACTION ====");
                    SupplicantState supplicantState = (SupplicantState) intent.getParcelableExtra("newState");
                    switch (supplicantState) {
                        case ASSOCIATED:
                            MessageUtils.logTagged(TAG, "ASSOCIATED");
                            associated = true;
                            break;
                        case ASSOCIATING:
                            MessageUtils.logTagged(TAG, "ASSOCIATING");
                            connector.connectButton.setText(R.string.connecting);
                            connector.connectButton.invalidate();
                            break;
                        case COMPLETED:
                            if (associated) {
                                MessageUtils.logTagged(TAG, "Connected");
                                MessageUtils.log("========== CONNECTED");
                                connector.connectButton.setText(R.string.disconnect);
                                connector.connectButton.invalidate();
                                connector.activity.current = true;
                                wifiSpot.setCurrent(connector.activity.current);
                                connector.activity.active = true;
                                wifiSpot.setActive(connector.activity.active);
                            }
                            break;
                        case DISCONNECTED:
                            MessageUtils.logTagged(TAG, "Disconnected");
                            MessageUtils.log("========== DISCONNECTED");
                            break;
                        case DORMANT:
                            MessageUtils.logTagged(TAG, "DORMANT");
                            break;
                        case FOUR_WAY_HANDSHAKE:
                            MessageUtils.logTagged(TAG, "FOUR_WAY_HANDSHAKE");
                            break;
                        case GROUP_HANDSHAKE:
                            MessageUtils.logTagged(TAG, "GROUP_HANDSHAKE");
                            break;
                        case INACTIVE:
                            MessageUtils.logTagged(TAG, "INACTIVE");
                            break;
                        case INVALID:
                            MessageUtils.logTagged(TAG, "INVALID");
                            break;
                        case SCANNING:
                            MessageUtils.logTagged(TAG, "SCANNING");
                            MessageUtils.log("========== SCANNING");
                            associated = true;
                            break;
                        case UNINITIALIZED:
                            MessageUtils.logTagged(TAG, "UNINITIALIZED");
                            break;
                        default:
                            MessageUtils.logTagged(TAG, "Unknown");
                            break;
                    }
                    // An authentication error unregisters this receiver directly, without clearing
                    // connector's registered flag.
                    if (intent.getIntExtra("supplicantError", -1) == WifiManager.ERROR_AUTHENTICATING) {
                        MessageUtils.logTagged(TAG, "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        connector.activity.unregisterReceiver(connector.receiver);
                    }
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void OnPasswordUsed(PasswordUsedEvent event) {
        usedPassword = event.getUsedPassword();
        suggestedPassword = event.getPassword();
        passwordPending = true;
    }

    @org.greenrobot.eventbus.Subscribe
    public void OnConnectingWithPassword(ScanResultHolder event) {
        pendingWifiSpot = event.getScanResult();
        passwordPending = true;
    }


    @org.greenrobot.eventbus.Subscribe
    public void OnUnableToConfigureWifi(WifiConfigAccessor event) {
        final WifiConfiguration wifiConfig = event.getConfig();
        MessageUtils.logTagged(TAG, "OnUnableToConfigureWifi: " + (wifiConfig != null ? wifiConfig.networkId : wifiConfig));

        if (connectingAnimation != null) {
            connectingAnimation.stop();
        }
    }

    public class WifiStateReceiver extends BroadcastReceiver {

        private final String tag = WifiStateReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {

            // Three actions arrive here. A network state change is passed to handleNetworkState. A
            // supplicant state change sets connectionPending on COMPLETED and handles
            // authentication errors.
            String action = intent.getAction();
            String message = "[--] [onReceive] Action: " + action;

            MessageUtils.logTagged(tag, message);

            if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
                WifiInfo.getDetailedStateOf(
                        (SupplicantState) intent.getParcelableExtra("connected"));
            } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo.DetailedState state = ((NetworkInfo) intent.getParcelableExtra("networkInfo")).getDetailedState();
                handleNetworkState(state);
            } else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                MessageUtils.logTagged(tag, "[--] >> SUPPLICANT_STATE_CHANGED_ACTION");

                SupplicantState supplicantState = intent.getParcelableExtra("newState");

                switch (supplicantState) {
                    case ASSOCIATED:
                        MessageUtils.logTagged(tag, "[--] ASSOCIATED");
                        break;
                    case ASSOCIATING:
                        MessageUtils.logTagged(tag, "[--] ASSOCIATING");
                        break;
                    case COMPLETED:
                        MessageUtils.logTagged(tag, "[--] Completed");
                        connectionPending = true;
                        break;
                    case DISCONNECTED:
                        MessageUtils.logTagged(tag, "[--] Disconnected");
                        break;
                    case DORMANT:
                        MessageUtils.logTagged(tag, "[--] DORMANT");
                        break;
                    case FOUR_WAY_HANDSHAKE:
                        MessageUtils.logTagged(tag, "[--] FOUR_WAY_HANDSHAKE");
                        break;
                    case GROUP_HANDSHAKE:
                        MessageUtils.logTagged(tag, "[--] GROUP_HANDSHAKE");
                        break;
                    case INACTIVE:
                        MessageUtils.logTagged(tag, "[--] INACTIVE");
                        break;
                    case INVALID:
                        MessageUtils.logTagged(tag, "[--] INVALID");
                        break;
                    case SCANNING:
                        MessageUtils.logTagged(tag, "[--] SCANNING");
                        break;
                    case UNINITIALIZED:
                        MessageUtils.logTagged(tag, "[--] UNINITIALIZED");
                        break;
                    default:
                        MessageUtils.logTagged(tag, "[--] Unknown");
                        break;
                }

                //supplicant error
                if (intent.getIntExtra("supplicantError", -1) == WifiManager.ERROR_AUTHENTICATING) {
                    MessageUtils.logTagged(tag, "[--] ERROR_AUTHENTICATING!");
                    try {
                        MessageUtils.logTagged(tag, "[--] Tried to connect to " + pendingWifiSpot.getSsid());
                    } catch (Exception e) {
                        MessageUtils.logError(tag, e);
                    }

                    // The error is always announced. The network is disabled, the failure reported
                    // and the animation reset to frame 0 only while a password attempt is pending.
                    // A last network id of -1 also shows the configuration error dialog.
                    MessageUtils.showSnackbar(WifiDetailsActivity.this.context,
                            R.id.layoutWifiDetail, getString(R.string.error_authenticating));
                    // After an authentication error during a password attempt by this app, the last
                    // network configured is disabled and disconnected, so the device does not keep
                    // retrying the bad password.
                    int lastNetworkId = WifiSettings.getLastNetworkId(context);
                    if (passwordPending) {
                        wifiManager.disableNetwork(lastNetworkId);
                        wifiManager.disconnect();
                    }

                    if (passwordPending) {
                        passwordPending = false;
                        WifiUtils.reportConnectionFailure(
                                WifiDetailsActivity.this.context, pendingWifiSpot, usedPassword);

                        connectingAnimation.stop();
                        connectingAnimation.selectDrawable(0);

                        if (lastNetworkId == -1) {
                            DialogHelper.showWifiConfigError(WifiDetailsActivity.this.context);
                        }
                    }
                }
            }
        }
    }

    /**
     * On CONNECTED, success is reported only when both pending flags are set and the connected
     * SSID equals the pending hotspot's SSID. Both flags are then cleared and frame 2 is shown.
     * Any exception, including one from a null pending hotspot, is logged rather than raised.
     */
    private void handleNetworkState(NetworkInfo.DetailedState aState) {
        try {
            if (aState != null &&
                    aState != NetworkInfo.DetailedState.SCANNING) {
                if (aState == NetworkInfo.DetailedState.CONNECTING) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.CONNECTING");
                } else if (aState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.OBTAINING_IPADDR");
                } else if (aState == NetworkInfo.DetailedState.CONNECTED) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.CONNECTED");
                    if (connectionPending && passwordPending) {
                        String currentWifiSsid = new com.raltatia.wifi.data.Hotspot2(wifiManager).getSsid();
                        String pendingWifiSsid = pendingWifiSpot.getSsid();
                        if (currentWifiSsid.equals(pendingWifiSsid)) {
                            connectionPending = false;
                            passwordPending = false;

                            WifiUtils.reportConnectionSuccess(this.context, pendingWifiSpot, usedPassword);
                            connectingAnimation.stop();
                            connectingAnimation.selectDrawable(2);
                        }
                    }
                } else if (aState == NetworkInfo.DetailedState.DISCONNECTING) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.DISCONNECTING");
                } else if (aState == NetworkInfo.DetailedState.DISCONNECTED) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.DISCONNECTED");
                } else if (aState == NetworkInfo.DetailedState.FAILED) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.FAILED");
                }
            }
        } catch (final Exception e) {
            MessageUtils.logError(TAG, e);
        }
    }

    /**
     * Finds the local record by SSID and BSSID and sets the favourite flag on the first match
     * inside a transaction. No match leaves the store unchanged.
     */
    private void updateFavouriteRecord(final Hotspot2 wifiSpot) {
        if (this.realm == null) {
            return;
        }
        final RealmResults wifiObjects = this.realm.where(
                        WifiObject.class)
                        .equalTo("ssid.value", wifiSpot.getSsid())
                        .equalTo("bssid.value", wifiSpot.getBssid()).findAll();
        if(wifiObjects.size() > 0) {
            WifiObject wifiObject = (WifiObject) wifiObjects.first();
            try {
                this.realm.beginTransaction();
                wifiObject.setFavourite(wifiSpot.isFavourite());
                this.realm.commitTransaction();
            } catch (final Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }
    }

    /**
     * Returns the static resources stored in onCreate; null before the first onCreate runs.
     */
    static private Resources getAppResources() {
        return resources;
    }
}
