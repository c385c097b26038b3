/*
 * Shows one Wi-Fi hotspot's detail screen. It builds a WifiSimple from the launching intent's
 * extras and fills a map, attribute tiles, a vote panel and a comment list, and it lets the user
 * join or leave the network when it is the current one. onCreate does almost all the wiring, in a
 * fixed order: static resources and metrics, list headers, helper objects whose constructors bind
 * views, the map, then background queries for the detailed record, venue images and comments, and
 * finally the comment box. Much state lives in static fields (the WifiSimple, list views, buttons,
 * colours, classification helpers), so each new instance overwrites what an earlier one stored.
 * Connection progress is tracked by one broadcast receiver at a time, held in connectionReceiver
 * and released on success, on an authentication error, on the next connect tap or on destroy.
 */
package com.raltatia.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltatia.wifi.data.Comment;
import com.raltatia.wifi.data.CommentsTask;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.datareception.WifiAndVenue;
import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifi.customviews.CustWifiTypeLayout;
import com.raltatia.wifi.login.MasterLogin;
import com.raltatia.wifi.utils.SpannedFormatter;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner helper classes are non-static, so they read this activity's fields and call
 * findViewById directly; they can only find their views once setContentView has run.
 */
public class WifiDetail extends ActionBarActivity {
    /**
     * Static, and reassigned in onCreate and again when the detailed query answers. Most inner
     * helpers read this field at the moment they run, so they see whichever instance was stored
     * last.
     */
    static WifiSimple wifiSimple;
    boolean paused;
    boolean showConnect;
    boolean connected;
    TextView venueText, ssidText;
    /**
     * Copied from isSecure in onCreate; ConnectDetail uses it for its label and to choose between
     * wifiSimple.connect and adding an open-network configuration itself.
     */
    private boolean passwordRequired;
    String bssid;
    String venueName;
    private static Resources resources;
    private static DisplayMetrics displayMetrics;
    /**
     * Per-instance flag, so onDoneClicked takes the login-warning path only on the first vote made
     * on this screen.
     */
    boolean noDataWarningShown = false;
    private static float density;
    /**
     * Set from the WifiSimple in onCreate before setupMap reads them to place the marker and
     * camera.
     */
    private double latitude, longitude;

    /**
     * Returns the static copy stored at the start of onCreate; a call before any onCreate has run
     * gets null.
     */
    private static Resources getStaticResources() {
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("JR", "WifiDetail onCreate");
        super.onCreate(savedInstanceState);
        // Must come first: FillDetails, ConnectDetail and the later dimension lookups in onCreate
        // read resources through getStaticResources.
        resources = getResources();
        setContentView(R.layout.wifi_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle b = getIntent().getExtras();
        Log.d("JR", "Before WifiSimple");
        wifiSimple = new WifiSimple(b);
        venueName = wifiSimple.getDisplayName();
        Log.d("JR", "After WifiSimple");
        showConnect = wifiSimple.isCurrent();
        connected = wifiSimple.isActive2();
        bssid = wifiSimple.getSecurity();
        passwordRequired = wifiSimple.isSecure();
        latitude = wifiSimple.getLatitude();
        longitude = wifiSimple.getLongitude();

        getWindow().setSoftInputMode(34);
        // When the record did not come from the API, it is first reloaded from the local database;
        // login runs only if it is still not marked as from the API after that.
        if (!wifiSimple.isFromApi()) {
            wifiSimple.reloadFromDb(this);
            if (!wifiSimple.isFromApi()) {
                login();
            }
        }
        commentsList = (ListView) findViewById(R.id.comments_list);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflating with the list as parent but attachToRoot false gives the header list-style
        // layout params without attaching it yet; addHeaderView attaches it below.
        headerView = layoutInflater.inflate(R.layout.wifi_detail_header, commentsList,false);
        // On API 19 and above, the header's top spacer, the fixed top spacer and the name underlay
        // each grow by the status bar height; on older releases these views keep their layout
        // sizes.
        if (Build.VERSION.SDK_INT > 18) {
            headerView.findViewById(R.id.dumbtop).setPadding(0, getStatusBarHeight(), 0, 0);
            findViewById(R.id.detail_dumbtop).setLayoutParams(new RelativeLayout.LayoutParams(0, getStatusBarHeight()));
            // -1 is MATCH_PARENT for the width; the height is status bar plus title height, e.g. a
            // 75 px status bar and a 168 px title give 243 px.
            findViewById(R.id.name_underlay).setLayoutParams(new RelativeLayout.LayoutParams(-1, getStatusBarHeight() + (int) getResources().getDimension(R.dimen.wifidetail_titleheight)));
        }
        loadingView = layoutInflater.inflate(R.layout.wifi_detail_loading, commentsList, false);
        footerView = layoutInflater.inflate(R.layout.wifi_detail_footer, commentsList, false);
        viewMoreComments = footerView.findViewById(R.id.view_more_comments);
        displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;
        // The loading row fills the space left after the footer, the header and a further 25 dp,
        // but is never shorter than min_comments_height. Example: a 1920 px screen, 150 px footer,
        // 900 px header and density 3 (75 px) leave 795 px; with a 300 px minimum the row is 795
        // px tall.
        int loadingSpinnerHeight = (int) resources.getDimension(R.dimen.min_comments_height);
        int spaceForLoadingSpinner = displayMetrics.heightPixels - (int) resources.getDimension(R.dimen.footer_height)
                - (int) resources.getDimension(R.dimen.wifi_detail_header_height) - (int) (density * 25);
        int height = Math.max(loadingSpinnerHeight, spaceForLoadingSpinner);
        loadingView.setLayoutParams(new AbsListView.LayoutParams(-1, height));
        // Headers and footer are added before any adapter is set, which ListView requires on
        // releases before API 19. The setAdapter(null) below then shows them while the comments
        // are still loading.
        commentsList.addHeaderView(headerView);
        commentsList.addHeaderView(loadingView);
        commentsList.addFooterView(footerView);
        // Stays hidden until a comments response reports more comments.
        viewMoreComments.setVisibility(View.GONE);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentsList.setAdapter(null);
        // The connect section is only built when this hotspot is the current network. Its
        // constructor does the work by binding views; the object is not kept.
        if (wifiSimple.isCurrent()) {
            new ConnectDetail();
        }
        // Both constructors act only through their effects on views; no reference to either object
        // is kept.
        new WifiAttributesView();
        new InfoWindowPopup();
        setupMap();
        contentLoading = (ProgressBar) findViewById(R.id.content_loading);
        nameUnderlay = findViewById(R.id.name_underlay);
        // The threshold is the negative map height: once the first list child has scrolled up by
        // more than the map's height, the title underlay turns opaque.
        final int overlayToScroll = (int) getStaticResources().getDimension(R.dimen.wifidetail_map_height);
        final int scrollActivationPoint = overlayToScroll * -1;
        Button editItNows = (Button) findViewById(R.id.edit_it_nows);
        // Hidden here; showClassification makes it visible when the user already has a type of
        // their own.
        editItNows.setVisibility(View.INVISIBLE);
        // This first query only swaps the static wifiSimple for the detailed one when it arrives.
        // Views filled later in onCreate read whatever instance is stored at that moment, and this
        // callback refills none of them.
        WifiAndVenue.QueryForDetail fillAfterReceiving = new WifiAndVenue.QueryForDetail(this, new WifiSimple.ReceiverWithOtherClient() {
            @Override
            public void receiveIt(WifiSimple detailedWifi) {
                wifiSimple = detailedWifi;
            }
        }, wifiSimple);
        fillAfterReceiving.execute();
        // Stored in the static field so the edit button in AlreadyClassifiedDetail can open the
        // update panel. setupButtons binds the vote buttons and loads the colours they use.
        classificationDetail = new ClassificationDetail();
        classificationDetail.setupButtons();
        // The constructor fills the tiles at once, so displayMetrics and resources must already be
        // set; the earlier steps of onCreate do that.
        new FillDetails(wifiSimple);
        Log.d("JR", "about to findViewById(R.id.venue)");
        venueText = (TextView) findViewById(R.id.venue);
        venueText.setText(wifiSimple.getDisplayName());
        ssidText = (TextView) findViewById(R.id.ssid);
        // Shows the localized label followed by the SSID in double quotes, e.g. label: "GuestNet".
        ssidText.setText(resources.getString(R.string.wifi_name) + ": \"" + wifiSimple.getSsid() + "\"");
        TextView venueTextScrolling = (TextView) findViewById(R.id.venue_scrolling);
        venueTextScrolling.setText(wifiSimple.getDisplayName());
        TextView ssidTextScrolling = (TextView) findViewById(R.id.ssid_scrolling);
        ssidTextScrolling.setText(resources.getString(R.string.wifi_name) + ": \"" + wifiSimple.getSsid() + "\"");
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt(0) is null when the list shows no children, and then the underlay is
                // left as it is.
                if ((commentsList.getChildAt(0) != null)) {
                    int scroll;
                    // While the content spinner shows, scroll is forced to 0, so the underlay
                    // stays transparent and hidden. Otherwise the top is clamped to at most 0, so
                    // a child sitting below the top counts as no scroll.
                    if (contentLoading.getVisibility() == View.VISIBLE) {
                        scroll = 0;
                    } else {
                        scroll = Math.min(0, commentsList.getChildAt(0).getTop());
                    }
                    // Example: a 600 px map gives an activation point of -600. A first-child top
                    // of -650 shows the underlay in opaque black (ARGB 0xff000000); a top of -500
                    // clears it to fully transparent and hides it.
                    if (scroll < scrollActivationPoint) {
                        nameUnderlay.setVisibility(View.VISIBLE);
                        nameUnderlay.setBackgroundColor(0xff000000);
                    } else {
                        nameUnderlay.setBackgroundColor(0x00000000);
                        nameUnderlay.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        String wifiTypeString = wifiSimple.getType();
        CustWifiTypeLayout wifiType = (CustWifiTypeLayout) findViewById(R.id.wifi_type);
        // Both badges get the type. For "unknown" the normal badge is hidden and the unknown-type
        // badge shown; for any other type their layout visibility is kept.
        wifiType.setType(wifiTypeString);
        CustWifiTypeLayout unknownWifiType = (CustWifiTypeLayout) findViewById(R.id.place_type_unknown);
        unknownWifiType.setType(wifiTypeString);

        if (wifiTypeString.equals("unknown")) {
            wifiType.setVisibility(View.INVISIBLE);
            unknownWifiType.setVisibility(View.VISIBLE);
        }

        View usersSay = findViewById(R.id.users_say);
        View notYetClassified = findViewById(R.id.not_yet_classified);
        View typeNotKnown = findViewById(R.id.type_not_known);

        TextView editItText = ((TextView) findViewById(R.id.edit_category));
        final String defaultFree = "free";

        // A null, unknown, paid or private type asks whether the network is free. Any other type
        // fills the edit_it template with the label for "free", not with the label of the stored
        // type.
        editItText.setText(wifiSimple.getType() == null || wifiSimple.getType().equals("unknown") || wifiSimple.getType().equals("paid")
                || wifiSimple.getType().equals("private") ?
                        getResources().getString(R.string.is_it_free) :
                        String.format(getResources().getString(R.string.edit_it), getResources().getString(WifiUtils.getAccessLabelRes(defaultFree))));

        // An unknown type shows the not-yet-classified hints and hides the users-say line; any
        // other type does the opposite.
        if (wifiTypeString.equals("unknown")) {
            usersSay.setVisibility(View.INVISIBLE);
            typeNotKnown.setVisibility(View.VISIBLE);
            notYetClassified.setVisibility(View.VISIBLE);
        } else {
            usersSay.setVisibility(View.VISIBLE);
            typeNotKnown.setVisibility(View.INVISIBLE);
            notYetClassified.setVisibility(View.INVISIBLE);
        }
        final ImageView venueImageView = (ImageView) findViewById(R.id.venue_image);
        final View venueImageBorder = findViewById(R.id.venue_image_border);
        final TextView venueImageNumbers = (TextView) findViewById(R.id.venue_image_numbers);

        // A second query on the same WifiSimple, this time for venue images. With imageCount below
        // 1 the image view is removed from the layout (GONE). Otherwise the counter reads "1/N",
        // e.g. "1/4" for four images, and the first image supplies both the thumbnail and the
        // border background.
        WifiAndVenue.QueryForDetail detailQuery = new WifiAndVenue.QueryForDetail(this, new WifiAndVenue.VoidDetailReceiver() {
            @Override
            public void receiveWifiAndVenue(final WifiSimple from, Venue venue) {
                if (venue.imageCount < 1) {
                    venueImageView.setVisibility(View.GONE);
                } else {
                    venueImageBorder.setVisibility(View.VISIBLE);
                    venueImageNumbers.setText("1/" + venue.imageCount);
                    venueImageNumbers.setVisibility(View.VISIBLE);
                    VenueImage image = venue.images.get(0);
                    venueImageView.setVisibility(View.VISIBLE);
                    // The size comes from the thumbnail dimension in pixels, along with the screen
                    // density; the callback sets the bitmap whenever it arrives.
                    image.loadTypeThumbnail(from.getType(), resources.getDimensionPixelSize(R.dimen.wifi_detail_thumbnail_size), density, new VenueImage.Callback() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            venueImageView.setImageBitmap(bitmap);
                        }
                    });
                    image.loadTypeIcon(from.getType(), resources.getDimensionPixelSize(R.dimen.wifi_detail_thumbnail_size), density, new VenueImage.Callback() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            venueImageBorder.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));

                        }
                    });
                }
            }
        }, wifiSimple);
        detailQuery.execute();

        // Runs when the comments arrive. It jumps to the top, hides the spinner and only then
        // shows the user's own classification, so that panel appears together with the comments.
        CommentsTask commentsQuery = queryComments(new VoidCommentsReceiver() {
            @Override
            public void receiveCommentsForWifi(WifiSimple from, ArrayList<Comment> comments, int nrOfUsernames, boolean hasMoreComments) {
                commentsList.setSelection(0);
                contentLoading.setVisibility(View.GONE);
                alreadyClassifiedDetail = new AlreadyClassifiedDetail();
                alreadyClassifiedDetail.showClassification();
                commentsList.forceLayout();
                // clear() empties the list object that items referred to before the field is
                // pointed at the new response list; any other holder of the old list sees it
                // emptied.
                items.clear();
                items = comments;
                // In the click path below, the last item's id anchors the next batch, so items
                // must be non-empty when the link is tapped. Each reply replaces items and hides
                // the link again.
                if (hasMoreComments) {
                    viewMoreComments.setVisibility(View.VISIBLE);
                    viewMoreComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentsTask getWholeList = queryComments(new VoidCommentsReceiver() {
                                @Override
                                public void receiveCommentsForWifi(WifiSimple from, ArrayList<Comment> comments, int nrOfUsernames, boolean hasMoreComments) {
                                    items = comments;
                                    commentsList.forceLayout();
                                    viewMoreComments.setVisibility(View.GONE);
                                }
                            });
                            CommentsTask getNextBatch = queryComments(new VoidCommentsReceiver() {
                                @Override
                                public void receiveCommentsForWifi(WifiSimple from, ArrayList<Comment> comments, int nrOfUsernames, boolean hasMoreComments) {
                                    items = comments;
                                    commentsList.forceLayout();
                                    viewMoreComments.setVisibility(View.GONE);
                                }
                            }, items.get(items.size() - 1).getIdString(), getWholeList);
                            getNextBatch.execute();
                        }
                    });
                }
            }
        });
        commentsQuery.execute();
        final EditText comment = (EditText) findViewById(R.id.comment);
        final Button add_comment = (Button) findViewById(R.id.add_comment);
        // Disabled at start; the text watcher below enables it only while the box holds at least
        // one character.
        add_comment.setEnabled(false);
        add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored, but whitespace-only text still counts. The box is cleared
                // before the send task starts, and the send uses the static wifiSimple current at
                // tap time.
                String commentString = comment.getText().toString();
                if (commentString.equals("")) {
                    return;
                }
                comment.setText("");
                new CommentSender.SendComment(WifiDetail.this, wifiSimple, commentString).execute();
            }
        });
        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // nothing to adjust when the comment box gains or loses focus
            }
        });
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "a" enables the button; deleting it brings the length back to 0
                // and disables it again.
                add_comment.setEnabled(s.length() > 0);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Loads the hotspot's comments (CommentsTask), shows them in the list and hands them on as
     * Comment objects, with the number of distinct commenters. The comments API answers with all
     * comments at once, so there is never more to fetch.
     */
    private CommentsTask queryComments(final VoidCommentsReceiver receiver) {
        // Captured once, so the callback reports the hotspot that was current when the query was
        // built, even if wifiSimple is replaced before the answer arrives.
        final WifiSimple from = wifiSimple;
        // The request names the hotspot through the extras that fillIntent writes into a fresh
        // Intent, wrapped as a Hotspot2.
        return new CommentsTask(this, new CommentsTask.CommentsCallback() {
            @Override
            public void onCommentsLoaded(ArrayList<HashMap<String, Object>> maps, String extraFoursquareComments) {
                // Each response map becomes a Comment by copying id, user_name (as display_name),
                // text and picture_url into a JSONObject. org.json removes a key whose value is
                // null, so missing fields are simply absent.
                ArrayList<Comment> comments = new ArrayList<Comment>();
                // The HashSet counts distinct user_name values: a repeated name counts once, and
                // any number of missing names count as one null entry.
                HashSet<Object> names = new HashSet<Object>();
                for (HashMap<String, Object> map : maps) {
                    Comment comment = new Comment();
                    try {
                        comment.fromJson(new JSONObject().put("id", map.get("id"))
                                .put("display_name", map.get("user_name")).put("text", map.get("text"))
                                .put("picture_url", map.get("picture_url")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Added even when fromJson threw, keeping whatever fields it had set, so
                    // comments has one entry per response map.
                    comments.add(comment);
                    names.add(map.get("user_name"));
                }
                // The adapter is built from the raw maps, not from the Comment objects. The six
                // keys bind in order to the six row views: user_name, text and when to their
                // namesakes, picture_url to user_image, is_wifi_related to mentions_wifi, and
                // is_from_foursquare to fsq_icon.
                commentsAdapter = new CustArrayAdapterComments(WifiDetail.this, R.layout.single_comment, maps,
                        new String[] {"user_name", "text", "when", "picture_url", "is_wifi_related", "is_from_foursquare"},
                        new int[] {R.id.user_name, R.id.text, R.id.when, R.id.user_image, R.id.mentions_wifi, R.id.fsq_icon});
                commentsList.setAdapter(commentsAdapter);
                receiver.receiveCommentsForWifi(from, comments, names.size(), false);
            }
        }, new Hotspot2(from.fillIntent(new Intent()).getExtras()), null);
    }

    /** The next comments after afterCommentId: all of them, as the API sends them at once. */
    private CommentsTask queryComments(VoidCommentsReceiver receiver, String afterCommentId, CommentsTask wholeList) {
        return queryComments(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Holds the receiver registered by the latest ConnectionCallbacks, or null when none is
     * registered.
     */
    private BroadcastReceiver connectionReceiver;

    /**
     * Unregisters and then clears the field. Clearing it makes repeat calls no-ops, which matters
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void releaseConnectionReceiver() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // A receiver registered through this activity must be unregistered before it is destroyed,
        // otherwise Android reports it as leaked.
        releaseConnectionReceiver();
        super.onDestroy();
    }

    /**
     * Static loading row, sized in onCreate and added as the second list header.
     */
    static View loadingView;

    /**
     * Called from onCreate only when the record is still not from the API after the database
     * reload. All three callbacks are empty, so the outcome changes nothing on this screen.
     */
    final void login() {
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
            }
        };
        Runnable onFailure = new Runnable() {
            @Override
            public void run() {

            }
        };
        Runnable onRetry = new Runnable() {
            @Override
            public void run() {

            }
        };
        MasterLogin loginLoginer = new MasterLogin();
        loginLoginer.verifyAccessToken(WifiDetail.this, onRetry, onFailure, onSuccess);
    }

    /**
     * Vote panel. Yes and no set a free or paid-style type, record it in classificationJson and in
     * wifiSimple, and show the matching follow-up checkboxes. The update panel opens and closes by
     * changing its height.
     */
    class ClassificationDetail {
        boolean sentFlag;
        boolean pendingSend;
        CheckBox paidCheckBox;
        CheckBox privateCheckBox;
        CheckBox timeLimitedCheckBox;
        CheckBox registerCheckBox;
        private RelativeLayout updateDetailLayout;
        private View[] typeViews;
        private View[] registrationViews;
        private boolean updateVisible = false;
        /**
         * Rebuilt empty by resetJson on each yes or no click, so it only holds keys set since the
         * last vote.
         */
        JSONObject classificationJson = new JSONObject();

        private ClassificationDetail() {
        }

        final void resetJson() {
            classificationJson = new JSONObject();
        }

        /**
         * The first call on this screen sets the flag and goes through loginThenRun with the
         * no-data message, which is toasted if login fails. Every later call opens the update
         * panel if it is closed.
         */
        final void onDoneClicked() {
            if (!noDataWarningShown) {
                noDataWarningShown = true;
                loginThenRun(getString(R.string.nodata_cannotsend), new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            } else if (!updateVisible) {
                showUpdateDetail();
            }
        }

        /**
         * Binds the checkboxes, then the vote buttons, then the three static colours. The click
         * listeners are attached only after the colours are loaded, so updateYesButton and
         * updateNoButton always find them set. Yes uses createClickListener(true, true); no uses
         * (false, false).
         */
        private void setupButtons() {
            bindCheckBoxes();
            yesButton = (Button) findViewById(R.id.yes);
            noButton = (Button) findViewById(R.id.no);
            Button doneButton = (Button) findViewById(R.id.done);
            lightGreyColor = resources.getColor(R.color.osm_light_grey);
            redColor = resources.getColor(R.color.osm_red);
            greenColor = resources.getColor(R.color.osm_green);
            yesButton.setOnClickListener(createClickListener(true, true));
            noButton.setOnClickListener(createClickListener(false, false));
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideUpdateDetail();
                }
            });
        }

        /**
         * Looks the layout up on first open and sets its height from update_detail_height; the
         * flag makes repeated calls no-ops.
         */
        final void showUpdateDetail() {
            if (!updateVisible) {
                updateVisible = true;
                updateDetailLayout = (RelativeLayout) findViewById(R.id.update_detail);
                RelativeLayout.LayoutParams rvLayoutParams = (RelativeLayout.LayoutParams) updateDetailLayout.getLayoutParams();
                rvLayoutParams.height = (int) resources.getDimension(R.dimen.update_detail_height);
                updateDetailLayout.setLayoutParams(rvLayoutParams);
            }
        }

        /**
         * The null check covers Done being pressed before the panel was ever opened, since
         * updateDetailLayout is only looked up in showUpdateDetail. A height of 0 collapses the
         * panel.
         */
        final void hideUpdateDetail() {
            if (updateDetailLayout != null && updateVisible) {
                updateVisible = false;
                RelativeLayout.LayoutParams rvLayoutParams = (RelativeLayout.LayoutParams) updateDetailLayout.getLayoutParams();
                rvLayoutParams.height = 0;
                updateDetailLayout.setLayoutParams(rvLayoutParams);
            }
        }

        /**
         * Yes path. Both registration boxes are unchecked and the JSON is emptied before "free" is
         * recorded, so classificationJson ends as {"type":"free"}. The type and registration
         * groups get opposite visibility flags here and the reverse in setPaidType.
         */
        final void setFreeType() {
            timeLimitedCheckBox.setChecked(false);
            registerCheckBox.setChecked(false);
            resetJson();
            setType("free");
            AnimationHelper.applyVisibilityWithAlpha(typeViews, false, true);
            AnimationHelper.applyVisibilityWithAlpha(registrationViews, true, true);
        }

        /**
         * No path. Both type boxes are unchecked and the JSON is emptied, but no type is stored
         * until the user ticks paid or private. The unchecking fires their listeners with
         * isChecked false, which do nothing.
         */
        final void setPaidType() {
            paidCheckBox.setChecked(false);
            privateCheckBox.setChecked(false);
            resetJson();
            AnimationHelper.applyVisibilityWithAlpha(typeViews, true, true);
            AnimationHelper.applyVisibilityWithAlpha(registrationViews, false, true);
        }

        /**
         * Writes the same type to wifiSimple and to classificationJson. If put throws, setMyType
         * has already run and the exception is only logged.
         */
        final void setType(String wifiType) {
            try {
                wifiSimple.setMyType(wifiType);
                classificationJson.put("type", wifiType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void bindCheckBoxes() {
            paidCheckBox = (CheckBox) findViewById(R.id.is_paid);
            privateCheckBox = (CheckBox) findViewById(R.id.is_private);
            timeLimitedCheckBox = (CheckBox) findViewById(R.id.is_it_time_limited);
            registerCheckBox = (CheckBox) findViewById(R.id.need_to_register);
            // Groups the views so setFreeType and setPaidType can switch each group with one call.
            typeViews = new View[] {privateCheckBox, paidCheckBox};
            registrationViews = new View[] {timeLimitedCheckBox, registerCheckBox};

            // Paid and private act like a pair of radio buttons: checking one unchecks the other
            // and records its own type. The uncheck reaches the other listener with false, which
            // does nothing, so the listeners cannot loop.
            paidCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        privateCheckBox.setChecked(false);
                        setType("paid");
                    }
                }
            });
            privateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        paidCheckBox.setChecked(false);
                        setType("private");
                    }
                }
            });
        }


        /**
         * angryOrHappy chooses which of yes and no is drawn as selected, and yesOrNo chooses free
         * or paid handling; every click then ends in onDoneClicked. Example: the yes button passes
         * (true, true), giving yes selected, no unselected, setFreeType, then onDoneClicked.
         */
        private View.OnClickListener createClickListener(final boolean angryOrHappy, final boolean yesOrNo) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateYesButton(angryOrHappy);
                    updateNoButton(!angryOrHappy);
                    if (yesOrNo) {
                        setFreeType();
                    } else {
                        setPaidType();
                    }
                    onDoneClicked();
                }
            };
        }
    }

    /**
     * A selected button gets light grey text, the white thumb and the reversed selector; an
     * unselected one gets green text, the green thumb and the normal selector.
     */
    private void updateYesButton(boolean selected) {
        yesButton.setTextColor(selected ? lightGreyColor : greenColor);
        setButtonDrawables(yesButton, selected, R.drawable.thumb_up_white, R.drawable.thumb_up_green);
        yesButton.setBackgroundResource(selected ? R.drawable.yes_selector_rev :
                R.drawable.yes_selector);
    }

    /**
     * The failure callback shows snackbarText as a long toast. onLoggedIn only forwards to
     * onSuccess.
     */
    private void loginThenRun(final String snackbarText, final Runnable onSuccess) {
        Runnable onFailure = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WifiDetail.this, snackbarText, Toast.LENGTH_LONG).show();
            }
        };
        Runnable onLoggedIn = new Runnable() {
            @Override
            public void run() {
                onSuccess.run();
            }
        };
        MasterLogin loginDialog = new MasterLogin();
        loginDialog.verifyAccessToken(WifiDetail.this, onLoggedIn, onFailure, onSuccess);
    }

    /**
     * Static views, reassigned in each onCreate; the scroll listener and the comment callbacks
     * reach them through these fields.
     */
    static ListView commentsList;
    static View headerView, viewMoreComments;
    private static View footerView;
    static View nameUnderlay;
    static ProgressBar contentLoading;
    static CustArrayAdapterComments commentsAdapter;
    /**
     * Starts as an empty list; the comments callbacks replace it with each response list.
     */
    static ArrayList<Comment> items = new ArrayList<Comment>();

    /**
     * Fills the four detail tiles and gives each tile's button a listener that shows a top toast
     * with a message, a heading, a value and an icon. The constructor parameter shadows the static
     * wifiSimple, so the tiles show the instance passed in.
     */
    class FillDetails {
        TextView connectedUsersText;
        public FillDetails(WifiSimple wifiSimple) {
            TextView passwordText = (TextView) findViewById(R.id.wifidets_password);
            if (wifiSimple.isSecure()) {
                passwordText.setText(R.string.secure);
            } else {
                passwordText.setText(R.string.insecure);
            }
            int nrConnectedUsers = wifiSimple.getNoUsers();
            connectedUsersText = (TextView) findViewById(R.id.wifidets_connected_users);
            // The count is shown as plain text; the plural resource picks its wording from the
            // same count, e.g. 1 versus 5.
            connectedUsersText.setText(nrConnectedUsers + "");
            TextView venueNameText = (TextView) findViewById(R.id.wifidets_venue);
            venueNameText.setText(wifiSimple.getPlaceTypeLabel(WifiDetail.this));
            String toastWhatSeen = getString(R.string.have_seen);
            String toastAboutYou = nrConnectedUsers + "";
            String toastHowMany = getStaticResources().getQuantityString(R.plurals.nr_have_seen_pluralized, nrConnectedUsers, nrConnectedUsers);
            findViewById(R.id.wifidets_connected_users_button).setOnClickListener(
                    makeClickListener(toastHowMany, toastWhatSeen, toastAboutYou, R.drawable.connections_icon));


            // same kind of toast for the password state

            String toastDoSth = getString(R.string.network);
            String secureInsecure = getString(wifiSimple.isSecure() ? R.string.secure : R.string.insecure);
            int is = wifiSimple.isSecure() ? R.string.is_secure : R.string.is_not_secure;
            String toastBad = getString(is);
            findViewById(R.id.wifidets_password_button).setOnClickListener(
                    makeClickListener(toastBad, toastDoSth, secureInsecure, R.drawable.password_icon));

            // set up place type stuff

            String toastLocation = getString(R.string.place);
            String aboutYouHow = wifiSimple.getPlaceTypeLabel(WifiDetail.this);
            // A null or unknown place type gets the fixed unknown message. Otherwise the label's
            // first letter picks the template: a lowercase a, e, i, o or u selects place_type_an
            // (e.g. "airport"), while "Airport" or "hotel" selects place_type. Both templates get
            // venueName and the label.
            String toastHowASsed = (wifiSimple.getPlaceType() == null || wifiSimple.getPlaceType().equals("unknown")) ?
                    getString(R.string.place_type_unknown) :
                    String.format((aboutYouHow.startsWith("e") || aboutYouHow.startsWith("a") ||
                            aboutYouHow.startsWith("i") || aboutYouHow.startsWith("o") || aboutYouHow.startsWith("u")) ?
                                    getString(R.string.place_type_an) : getString(R.string.place_type),
                            venueName, aboutYouHow);
            findViewById(R.id.wifidets_type_button).setOnClickListener(
                    makeClickListener(toastHowASsed, toastLocation, aboutYouHow, R.drawable.type_icon));

            // do performance

            boolean noPerformance = !(wifiSimple.getPerformance() > -1.0F);
            // !(x > -1.0F) is true for any value at or below -1 and also for NaN; either case
            // hides the performance tile.
            if (noPerformance) {
                AnimationHelper.hideViews(new View[] {findViewById(R.id.wifidets_performance),
                        findViewById(R.id.wifidets_performance_icon),
                        findViewById(R.id.wifidets_performance_key),
                        findViewById(R.id.wifidets_performance_button)
                });
                // With the performance tile hidden, three tile widths are taken from the screen
                // width and a quarter of what is left goes to each of d0, d1 and d2. Example: a
                // 1080 px screen with 300 px tiles leaves 180 px, so each spacer gets 45 px. With
                // no spare width the spacers keep their layout widths.
                int spareWidth = displayMetrics.widthPixels - (int)(resources.getDimension(R.dimen.wifidet_width) * 3);
                if (spareWidth > 0) {
                    int oneQuarterWidth = spareWidth / 4;
                    View[] twoToAdjust = new View[] {findViewById(R.id.d0), findViewById(R.id.d1), findViewById(R.id.d2)};
                    for (View V : twoToAdjust) {
                        RelativeLayout.LayoutParams paramsV = (RelativeLayout.LayoutParams) V.getLayoutParams();
                        paramsV.width = oneQuarterWidth;
                        V.setLayoutParams(paramsV);
                    }
                }
            } else {
                TextView performance = (TextView) findViewById(R.id.wifidets_performance);
                // getRatingLabel yields a string resource id: setText uses it directly, and
                // getString turns it into text for the toast.
                performance.setText(wifiSimple.getRatingLabel(WifiDetail.this));
                String toastSpeedTest = getString(R.string.performance);
                String aboutSpeed = getString(wifiSimple.getRatingLabel(WifiDetail.this));
                String toastHowFast = String.format(getString(R.string.wifi_performs), aboutSpeed);
                findViewById(R.id.wifidets_performance_button).setOnClickListener(
                        makeClickListener(toastHowFast, toastSpeedTest, aboutSpeed, R.drawable.performance_icon));
            }
        }

        /**
         * Captures the four values when the listener is created and passes them unchanged to
         * OsUtility.setTopToastString on each click.
         */
        private View.OnClickListener makeClickListener(final String text, final String from, final String about, final int iconId) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OsUtility.setTopToastString(text, from, about, iconId, WifiDetail.this);
                }
            };
        }
    }

    /**
     * Shown after the comments load. It fades out the loading view, then either hides the
     * already-classified panel when the user has no own type, or shows it with the "you rated as"
     * text and an edit button.
     */
    class AlreadyClassifiedDetail {
        RelativeLayout classifiedLayout;

        final void showClassification() {
            AnimationHelper.fadeOut(findViewById(R.id.loading), WifiDetail.this);
            classifiedLayout = (RelativeLayout) findViewById(R.id.already_classified_by_user);
            if (wifiSimple.getMyType() == null) {
                AnimationHelper.fadeOut(classifiedLayout, WifiDetail.this);
            } else {
                AnimationHelper.fadeIn(classifiedLayout, WifiDetail.this);
                TextView youRatedAs = (TextView) findViewById(R.id.you_rated_as);
                youRatedAs.setVisibility(View.VISIBLE);
                final Button editItNow = (Button) findViewById(R.id.edit_it_nows);
                String template = getResources().getString(R.string.you_rated_as);
                int color = WifiSimple.colorForType(getStaticResources(), wifiSimple.getMyType());
                // The user's type label is upper-cased and coloured as one span using the colour
                // from WifiSimple.colorForType; SpannedFormatter.format fills the template with
                // this styled text.
                String colored = getResources().getString(WifiUtils.getAccessLabelRes(wifiSimple.getMyType())).toUpperCase();
                SpannableString spannableColored = new SpannableString(colored);
                spannableColored.setSpan(new ForegroundColorSpan(color), 0, spannableColored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                youRatedAs.setText(SpannedFormatter.format(template, spannableColored));
                editItNow.setVisibility(View.VISIBLE);
                // The edit button reuses the static classificationDetail, which onCreate creates
                // and sets up before starting the comments query.
                editItNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        classificationDetail.showUpdateDetail();
                    }
                });
            }
            Log.d("sugg", "my type " + wifiSimple.getMyType());
        }
    }

    /**
     * Static; set in setupButtons and read by updateYesButton and updateNoButton.
     */
    private static Button yesButton, noButton;
    static AlreadyClassifiedDetail alreadyClassifiedDetail;
    private static ClassificationDetail classificationDetail;
    private static int lightGreyColor, redColor, greenColor;

    /**
     * Static map instance taken from the fragment in setupMap.
     */
    private static GoogleMap map;

    /**
     * The map is fetched in every case, but it is configured and given its marker only when
     * isPlayServicesAvailable returns true.
     */
    private void setupMap() {

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();

        if (isPlayServicesAvailable()) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setBuildingsEnabled(true);
            location = new LatLng(latitude, longitude);
            // camera centre sits slightly north of the marker
            LatLng centerSlight = new LatLng(location.latitude + 0.0007, location.longitude);
            // 0.0007 degrees of latitude is about 78 m (one degree is about 111 km), so the marker
            // sits a little below the centre at zoom 15.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(centerSlight, 15));
            // The marker icon comes from Main.GetMarker for this WifiSimple. The settings that
            // follow turn off rotation, tilt, the compass, the zoom controls and the map toolbar.
            map.addMarker(new MarkerOptions().position(location).icon(Main.GetMarker.getMarkerFor(wifiSimple)));
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);

            // Setting any click listener makes the overlay clickable, so taps on it are consumed
            // there rather than reaching the views beneath.
            findViewById(R.id.background_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Mirror of updateYesButton, using red in place of green.
     */
    final void updateNoButton(boolean selected) {
        noButton.setTextColor(selected ? lightGreyColor : redColor);
        setButtonDrawables(noButton, selected, R.drawable.thumb_down_white, R.drawable.thumb_down_red);
        noButton.setBackgroundResource(selected ? R.drawable.no_selector_rev :
                R.drawable.no_selector);
    }

    /**
     * Both icons take their bounds from the white icon's intrinsic size, because
     * setCompoundDrawables needs bounds already set. Here color holds the height and white the
     * width. Example: a 48 by 48 px white icon gives both icons bounds from 0,0 to 48,48. The
     * selected state shows the white icon.
     */
    private void setButtonDrawables(Button button, boolean selected, int whiteDrawable, int colorDrawable) {
        Drawable drawable = getStaticResources().getDrawable(whiteDrawable);
        int color = drawable.getIntrinsicHeight();
        int white = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, white, color);
        Drawable colored_a = getStaticResources().getDrawable(colorDrawable);
        colored_a.setBounds(0, 0, white, color);
        button.setCompoundDrawables(selected ? drawable : colored_a, null, null, null);
    }

    private LatLng location;

    /**
     * True unless the status is an error the user can resolve; SUCCESS is not such an error, so a
     * working install returns true.
     */
    private boolean isPlayServicesAvailable() {
        return !GooglePlayServicesUtil.isUserRecoverableError(
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));
    }

    /**
     * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when it
     * is not found, and this method then returns 0.
     */
    public int getStatusBarHeight() {
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
    }

    /**
     * Shows the registration-required and time-limited icons and texts only for a known type. Each
     * pair appears when either the network's flag or the user's own flag is true after
     * nullToFalse.
     */
    private class WifiAttributesView {

        public WifiAttributesView() {
            ImageView registrationRequiredImage = (ImageView) findViewById(R.id.registration_required);
            ImageView timeLimitedImage = (ImageView) findViewById(R.id.time_limited);
            TextView registrationRequiredText = (TextView) findViewById(R.id.registration_required_text);
            TextView timeLimitedText = (TextView) findViewById(R.id.time_limited_text);

            boolean isRegistrationRequired = WifiUtils.nullToFalse(wifiSimple.getRegistration()) ||
                    WifiUtils.nullToFalse(wifiSimple.getMyRegistration());
            boolean isTimeLimited = WifiUtils.nullToFalse(wifiSimple.getTimeLimited()) ||
                    WifiUtils.nullToFalse(wifiSimple.getMyTimeLimited());

            // getType must be non-null here, because equals is called on its result.
            boolean wifiTypeKnown = !wifiSimple.getType().equals("unknown");

            registrationRequiredImage.setVisibility(wifiTypeKnown && isRegistrationRequired ? View.VISIBLE : View.GONE);
            registrationRequiredText.setVisibility(wifiTypeKnown && isRegistrationRequired ? View.VISIBLE : View.GONE);

            timeLimitedImage.setVisibility(wifiTypeKnown && isTimeLimited ? View.VISIBLE : View.GONE);
            timeLimitedText.setVisibility(wifiTypeKnown && isTimeLimited ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Binds the info icon to show InfoWindowHtml's HTML as a bottom toast; the object itself holds
     * no state.
     */
    class InfoWindowPopup {
        public InfoWindowPopup() {
            findViewById(R.id.classification_info_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OsUtility.setBottomToastString(new InfoWindowHtml().getHtml(WifiDetail.this));
                }
            });
        }
    }

    /**
     * These field initialisers run before the constructor body. They can find their views because
     * ConnectDetail is only created after setContentView.
     */
    class ConnectDetail {
        Button connectButton = (Button) findViewById(R.id.connect_button);
        RelativeLayout connectLayout = (RelativeLayout) findViewById(R.id.connect_wifi_layout);

        public ConnectDetail() {
            // Sets the connect section's height to wifidetail_connectsection_height.
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) connectLayout.getLayoutParams();
            rlParams.height = (int) getStaticResources().getDimension(R.dimen.wifidetail_connectsection_height);
            connectLayout.setLayoutParams(rlParams);
            TextView wifiStrengthAndPass = (TextView) findViewById(R.id.wifi_strength_and_pass);
            wifiStrengthAndPass.setText(passwordRequired ?
                    "Password required" : "Password not required");

            // The label follows isActive2: an active network shows disconnect, otherwise connect.
            // The click handler checks isActive2 again at tap time.
            connectButton.setText(wifiSimple.isActive2() ? R.string.disconnect : R.string.connect);
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // The disconnect path calls WifiManager.disconnect and resets the label
                    // straight away, without registering a receiver.
                    if (wifiSimple.isActive2()) {
                        wifiManager.disconnect();
                        connectButton.setText(R.string.connect);
                    } else {
                        // The receiver is registered before any connection attempt starts, so the
                        // supplicant broadcasts from that attempt are caught; it also replaces any
                        // receiver left from an earlier tap.
                        new ConnectionCallbacks(connectButton);
                        if (passwordRequired) {
                            // A secured network is joined through the password dialog.
                            wifiSimple.connect(WifiDetail.this);
                            return;
                        }
                        WifiConfiguration conf = new WifiConfiguration();
                        // WifiConfiguration expects a plain SSID wrapped in double quotes, e.g.
                        // GuestNet becomes "GuestNet"; KeyMgmt.NONE marks an open network.
                        conf.SSID = "\"" + wifiSimple.getSsid() + "\"";
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        // addNetwork returns the new network id, or -1 on failure. enableNetwork
                        // with true disables every other configured network so the device tries
                        // this one, and reconnect starts the attempt.
                        int netId = wifiManager.addNetwork(conf);
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }
                }
            });
        }
    }

    /**
     * Wraps one registration of ConnectionChangeReceiver for the button that started the connect;
     * the receiver updates that button's text as the supplicant state changes.
     */
    class ConnectionCallbacks {
        Button button;
        private ConnectionChangeReceiver receiver;

        public class ConnectionChangeReceiver extends BroadcastReceiver {
            /**
             * Set on ASSOCIATED and checked on COMPLETED, so the success toast only follows an
             * association this receiver has seen.
             */
            boolean associated = false;

            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registers only this action, and the check keeps every other intent
                // out of the state handling.
                if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
                    final SupplicantState supl_state = ((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                    switch (supl_state) {
                        case ASSOCIATED:
                            Log.i("SupplicantState", "ASSOCIATED");
                            associated = true;
                            break;
                        case ASSOCIATING:
                            Log.i("SupplicantState", "ASSOCIATING");
                            // ASSOCIATING shows the connecting label. Every state other than
                            // ASSOCIATING, ASSOCIATED and COMPLETED only logs.
                            button.setText(R.string.connecting);
                            break;
                        case COMPLETED:
                            // Example: ASSOCIATING, ASSOCIATED, FOUR_WAY_HANDSHAKE, COMPLETED ends
                            // in the toast, the disconnect label and release. A COMPLETED with no
                            // earlier ASSOCIATED does nothing and keeps the receiver registered.
                            if (associated) {
                                Log.i("SupplicantState", "Connected");
                                // successfully_connected is filled with the SSID via
                                // String.format.
                                Toast.makeText(WifiDetail.this, String.format(context.getString(R.string.successfully_connected), wifiSimple.getSsid()), Toast.LENGTH_LONG).show();
                                button.setText(R.string.disconnect);
                                // Unregistering happens on success or on an authentication error.
                                // In any other end state the receiver stays registered until the
                                // next connect tap or until the screen is destroyed.
                                releaseConnectionReceiver();
                            }
                            break;
                        case DISCONNECTED:
                            Log.i("SupplicantState", "Disconnected");
                            break;
                        case DORMANT:
                            Log.i("SupplicantState", "DORMANT");
                            break;
                        case FOUR_WAY_HANDSHAKE:
                            Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
                            break;
                        case GROUP_HANDSHAKE:
                            Log.i("SupplicantState", "GROUP_HANDSHAKE");
                            break;
                        case INACTIVE:
                            Log.i("SupplicantState", "INACTIVE");
                            break;
                        case INVALID:
                            Log.i("SupplicantState", "INVALID");
                            break;
                        case SCANNING:
                            Log.i("SupplicantState", "SCANNING");
                            break;
                        case UNINITIALIZED:
                            Log.i("SupplicantState", "UNINITIALIZED");
                            break;
                        default:
                            Log.i("SupplicantState", "Unknown");
                            break;
                    }
                    // The error extra is read on every state broadcast and defaults to -1 when
                    // absent. Only ERROR_AUTHENTICATING is acted on: a toast, the connect label,
                    // and release of the receiver.
                    int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                        Log.i("SupplicantState", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        Toast.makeText(WifiDetail.this, R.string.error_authenticating, Toast.LENGTH_LONG).show();
                        button.setText(R.string.connect);
                        releaseConnectionReceiver();
                    }
                }
            }
        }


        public ConnectionCallbacks(Button button) {
            this.button = button;
            // Each ConnectionCallbacks replaces the previous receiver, so only one stays
            // registered.
            releaseConnectionReceiver();
            receiver = new ConnectionChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(receiver, filter);
            // Stored in the activity field so releaseConnectionReceiver, whether called from the
            // receiver itself, the next ConnectionCallbacks or onDestroy, unregisters this
            // instance.
            connectionReceiver = receiver;
        }
    }

}
