/*
 * Shows a ranked leaderboard from a server and filters it by country and by time period through
 * two spinners. onCreate fills the country spinner from the intent's code list, behind a worldwide
 * entry. It also fills the period spinner and starts an unfiltered load. A selection change builds
 * a NetworkInfo2 query, with the country code in setSsid and the period in setBssid, and passes it
 * to loadLeaderboard. loadLeaderboard disables both spinners while a UrlFetchTask runs, then
 * parses the reply's "content" array with parseEntries, which moves a leading is_me entry into
 * currentUser for the header and returns the rest for the list.
 */
package com.raltatia.wifi.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.adapters.LeaderboardAdapter;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.models.CountryItem;
import com.raltatia.wifi.models.LeaderboardItem;
import com.raltatia.wifi.models.NetworkInfo2;
import com.raltatia.wifi.models.TimePeriod;
import com.raltatia.wifi.tasks.UrlFetchTask;
import com.raltatia.wifi.utils.ImageLoader;
import com.raltatia.wifi.utils.MessageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardActivity extends AppCompatActivity {
    /**
     * Log tag passed to each MessageUtils call in this activity.
     */
    private final static String TAG = LeaderboardActivity.class.getSimpleName();
    private ListView leaderboardList;
    private LeaderboardAdapter leaderboardAdapter;
    private Picasso cacheManager;
    private Context context;
    private ImageView userPicture;
    private ImageView userFlag;
    private TextView userName;
    private TextView userClassificationsCount;
    private TextView userRank;
    private Spinner countrySpinner;
    private Spinner periodSpinner;

    private LeaderboardItem currentUser;
    private ArrayList<CountryItem> countries;
    private ArrayList<TimePeriod> periods;
    /**
     * Code of the chosen country. Empty means worldwide, which is also the code of the first
     * spinner entry, so the period listener then leaves the country out of the query.
     */
    private String selectedCountry = "";
    /**
     * Value of the chosen period; "alltime" is never sent, so the default query has no period.
     */
    private String selectedPeriod = "alltime";
    /**
     * Most recent query passed to loadLeaderboard.
     */
    private NetworkInfo2 currentQuery;

    /**
     * Each flag is set by its spinner's first onItemSelected call, which Android makes once the
     * adapter is attached, and queries run only when both are true. Trace: the country call skips
     * (both false) and sets its flag, the period call skips (its flag still false) and sets its
     * own, and the next user pick loads.
     */
    private boolean countrySelectionReady = false;
    private boolean periodSelectionReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        context = this;

        cacheManager = Picasso.with(context);
        MessageUtils.logTagged(TAG, "[onCreate]");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_leaderboard));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });

        leaderboardList = (ListView) findViewById(R.id.listLeaderboard);
        userPicture = (ImageView)findViewById(R.id.ivUserPicture);
        userFlag = (ImageView)findViewById(R.id.ivUserFlag);
        userName = (TextView)findViewById(R.id.tvUserName);
        userClassificationsCount = (TextView)findViewById(R.id.tvUserClassificationsCount);
        userRank = (TextView)findViewById(R.id.tvUserRank);

        countrySpinner = (Spinner)findViewById(R.id.spCountry);
        periodSpinner = (Spinner)findViewById(R.id.spPeriod);

        // ISO country codes supplied by the starting intent; when the extra is absent, only the
        // worldwide entry is offered.
        ArrayList<String> countryList = getIntent().getStringArrayListExtra("country_list");

        countries = new ArrayList<CountryItem>();
        // The worldwide entry comes first with an empty code, so it is the spinner's default and
        // maps to selectedCountry "".
        countries.add(new CountryItem(getString(R.string.leaderboard_type_worldwide), "", 0));
        String iso;
        Locale l;

        if(countryList != null) {
            // One try wraps the whole loop, so an exception stops further countries from being
            // added but keeps those already added.
            try {
                for (String country : countryList) {
                    iso = country;
                    // The "global" code is skipped because the worldwide entry already stands for
                    // it.
                    if(!iso.equals("global")) {
                        // A Locale built from only a region makes getDisplayCountry return the
                        // country name in the device language, for example "FR" gives "France" on
                        // an English device; codes that yield an empty name are dropped.
                        l = new Locale("", iso);
                        if (l != null && l.getDisplayCountry().length() > 0) {
                            countries.add(new CountryItem(l.getDisplayCountry(), iso, 0));
                        }
                    }
                }
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }

        ArrayAdapter<CountryItem> adapter = new ArrayAdapter<CountryItem>(context,R.layout.custom_spinner_item_centered,countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        periods = new ArrayList<TimePeriod>();
        // Each value is sent to the server as is, except "alltime", which leaves the period unset;
        // position 0 matches the selectedPeriod default.
        periods.add(new TimePeriod(getString(R.string.time_interval_all_time), "alltime"));
        periods.add(new TimePeriod(getString(R.string.time_interval_last_year), "lastyear"));
        periods.add(new TimePeriod(getString(R.string.time_interval_last_month), "lastmonth"));
        periods.add(new TimePeriod(getString(R.string.time_interval_last_week), "lastweek"));
        periods.add(new TimePeriod(getString(R.string.time_interval_last_day), "lastday"));

        ArrayAdapter<TimePeriod> adapterPeriods = new ArrayAdapter<TimePeriod>(context,R.layout.custom_spinner_item_centered,periods);
        adapterPeriods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(adapterPeriods);

        // On selecting a spinner item
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(countrySelectionReady && periodSelectionReady) { // ignore first selection
                    CountryItem item =  (CountryItem) parent.getItemAtPosition(position);
                    selectedCountry = item.getCode();
                    NetworkInfo2.NetworkInfoBuilder queryBuilder = new NetworkInfo2.NetworkInfoBuilder();
                    // Worldwide is recognised by its label rather than its code; for it no setSsid
                    // call is made, so the query covers all countries.
                    if(!item.getName().equalsIgnoreCase(getString(R.string.leaderboard_type_worldwide))) {
                        queryBuilder.setSsid(item.getCode());
                    }
                    // The period picked earlier is kept, so changing the country does not reset
                    // the time filter.
                    if(!selectedPeriod.equalsIgnoreCase("alltime")) {
                        queryBuilder.setBssid(selectedPeriod);
                    }
                    currentQuery = queryBuilder.build();
                    loadLeaderboard(currentQuery);
                    MessageUtils.logTagged(TAG, "Country selected: " + item.getName());
                }
                countrySelectionReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                MessageUtils.logTagged(TAG, "Country: Nothing selected");
            }
        });

        // On selecting a spinner item
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(countrySelectionReady && periodSelectionReady) { // ignore first selection
                    TimePeriod item = (TimePeriod) parent.getItemAtPosition(position);
                    selectedPeriod = item.getValue();
                    NetworkInfo2.NetworkInfoBuilder queryBuilder = new NetworkInfo2.NetworkInfoBuilder();
                    if(!item.getValue().equalsIgnoreCase("alltime")) {
                        queryBuilder.setBssid(item.getValue());
                    }
                    // An empty selectedCountry means worldwide, so no country is added.
                    if(selectedCountry.length() > 0) {
                        queryBuilder.setSsid(selectedCountry);
                    }
                    currentQuery = queryBuilder.build();
                    loadLeaderboard(currentQuery);
                    MessageUtils.logTagged(TAG, "Time interval selected: " + item.getLabel());
                }
                periodSelectionReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                MessageUtils.logTagged(TAG, "Time interval: Nothing selected");
            }
        });

        // The initial load has no country and no period, matching the worldwide and all-time
        // defaults that the first skipped selections leave in place.
        currentQuery = new NetworkInfo2.NetworkInfoBuilder().build();
        loadLeaderboard(currentQuery);
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide animation as the toolbar back arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    /**
     * Load leaderboard from server
     */
    private void loadLeaderboard(NetworkInfo2 query)
    {
        // onText re-enables the spinners before parsing, so they come back even when the response
        // is null or the JSON fails to parse.
        UrlFetchTask fetchTask = new UrlFetchTask(context, query, new TextListener() {
            @Override
            public void onText(String responseFromServer) {
                MessageUtils.logTagged(TAG, "Server responded: " + responseFromServer);
                countrySpinner.setEnabled(true);
                periodSpinner.setEnabled(true);

                try {
                    if(responseFromServer != null) {
                        JSONObject root = new JSONObject(responseFromServer);
                        // A missing or null "content" leaves the current list and header as they
                        // were.
                        if(!root.isNull("content")){
                            final JSONArray content = root.getJSONArray("content");
                            ArrayList<LeaderboardItem> leaderboardItems = parseEntries(content);
                            if(leaderboardItems != null) {
                                // The old adapter is emptied and a new one is built around the
                                // fresh items and attached to the list, rather than refilling the
                                // old one.
                                if(leaderboardAdapter!=null)
                                    leaderboardAdapter.clear();

                                leaderboardAdapter = new LeaderboardAdapter(context, leaderboardItems);
                                leaderboardList.setAdapter(leaderboardAdapter);
                                leaderboardAdapter.notifyDataSetChanged();

                                // currentUser is only set when the first entry is flagged is_me.
                                // Without such an entry the header shows no rank or points.
                                if(currentUser != null) {
                                    ImageLoader.loadUrl(userPicture, currentUser.pictureUrl);
                                    ImageLoader.loadUrl(userFlag, currentUser.flagUrl);
                                    userName.setText(currentUser.name);
                                    userClassificationsCount.setText("" + currentUser.classificationsCount);
                                    // optInt yields 0 for a missing rank, and rank 0 shows as "-";
                                    // otherwise rank 7, for example, shows as "#7".
                                    userRank.setText(currentUser.rank != 0 ? "#" + currentUser.rank : "-");
                                } else {
                                    userClassificationsCount.setText("");
                                    userRank.setText("-");
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Parse errors only print a stack trace; the spinners have already been
                    // enabled again.
                    e.printStackTrace();
                }
            }
        });

        // Both spinners stay disabled until the response arrives, so no selection can start
        // another load in the meantime.
        countrySpinner.setEnabled(false); // deactivate spinner when loading
        periodSpinner.setEnabled(false);
        fetchTask.execute();
    }

    /**
     * Parses the content leaderboard entries.
     *
     * @param jsonArray the json array containing a leaderboard
     * @return List of leaderboard elements
     */
    private ArrayList<LeaderboardItem> parseEntries(final JSONArray jsonArray) {

        if (jsonArray == null) return null;

        try {
            String leaderboardName = null;
            boolean isMe;
            int leaderboardPoints = 0;
            int leaderboardRank = -1;
            String leaderboardPictureUrl = null;

            int flagId;

            final ArrayList<LeaderboardItem> items = new ArrayList<LeaderboardItem>();
            // Reset on every parse, so a header user from an earlier response is not kept when the
            // new first entry is not flagged is_me.
            currentUser = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject itemObject = jsonArray.getJSONObject(i);
                // Reset for each entry; optInt below returns 0 when "rank" is absent or not a
                // number, so this -1 is then replaced by 0.
                leaderboardRank = -1;

                String countryCode;

                try {
                    // getString throws when the key is absent, so each field has its own try, and
                    // a bad field only blanks that one field.
                    leaderboardName = itemObject.getString("display_name");
                } catch (JSONException e) {
                    MessageUtils.logError(TAG, e);
                    leaderboardName = null;
                }

                try {
                    leaderboardPoints = itemObject.optInt("points");
                }
                catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                    leaderboardPoints = 0;
                }

                try {
                    leaderboardRank = itemObject.optInt("rank");
                }
                catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                }

                try {
                    // getBoolean throws on a missing "is_me", which counts as not the current
                    // user.
                    isMe = itemObject.getBoolean("is_me");
                } catch (JSONException e) {
                    isMe = false;
                    MessageUtils.logError(TAG, e);
                }

                try {
                    leaderboardPictureUrl = itemObject.getString("picture_url");
                } catch (JSONException e) {
                    MessageUtils.logError(TAG, e);
                    leaderboardPictureUrl = null;
                }

                try {
                    countryCode = itemObject.getString("country_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    countryCode = null;
                }

                // Fetch flag from resources
                if(countryCode != null && countryCode.length() > 0) {
                    try {
                        // Looks up a drawable named after the lowercased code plus "_small", for
                        // example "DE" becomes de_small. Locale.US keeps the lowercasing
                        // independent of the device language. getIdentifier returns 0 when no such
                        // drawable exists, which is the same value used for "no flag".
                        flagId = getResources().getIdentifier(countryCode.toLowerCase(Locale.US) + "_small", "drawable", getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        flagId = 0;
                    }
                } else {
                    flagId = 0;
                }

                // Only the first entry can become currentUser, and it is then left out of the
                // list; an is_me entry at any other position stays in the list.
                if(i == 0 && isMe) { // Cache current user in leaderboard
                    currentUser = new LeaderboardItem(leaderboardName, leaderboardPoints, leaderboardRank, isMe, leaderboardPictureUrl, flagId);
                }
                else {
                    items.add(new LeaderboardItem(leaderboardName, leaderboardPoints, leaderboardRank, isMe, leaderboardPictureUrl, flagId));
                }
            }

            // Entries keep the server's order.
            return items;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when an array element is not a JSON object; loadLeaderboard then leaves the
        // screen unchanged.
        return null;
    }

}
