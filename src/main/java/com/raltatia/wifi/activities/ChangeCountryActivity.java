/*
 * Lets the user pick a country from a searchable, name-sorted list and sends that choice to the
 * server straight from the row tap. setupViews builds CountryItem objects from the country_array
 * resource, attaches them to a CountryAdapter whose filter the search box drives, and caches the
 * stored full name and email. A tap passes those cached values, the tapped country code and the
 * access token to a QuadRequestTask. On status 200 the new details are saved locally and the
 * screen closes with RESULT_OK one second later. The accept menu item is hidden, and selecting it
 * only dismisses the keyboard.
 */
package com.raltatia.wifi.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.adapters.CountryAdapter;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.QuadRequestTask;
import com.raltatia.wifi.models.CountryItem;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChangeCountryActivity extends AppCompatActivity {
    private static final String TAG = ChangeCountryActivity.class.getSimpleName();

    /**
     * Holds this activity so the listeners and callbacks below can pass it to helpers that need a
     * Context.
     */
    private Context context;

    /* menu items */
    private MenuItem acceptItem;

    private ListView countriesList;
    private CountryAdapter countryAdapter;
    private ArrayList<CountryItem> countries;
    private SearchView searchView;

    /**
     * Read at the end of setupViews and sent unchanged with every country update, so the request
     * and the local save keep the current name and email.
     */
    private String fullName;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_country);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_change_country);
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

        setupViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_country, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the accept item is hidden again on every menu
        // refresh; the null check covers a menu that lacks the item.
        acceptItem = menu.findItem(R.id.action_accept_country);
        if (acceptItem != null)
            acceptItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            case R.id.action_accept_country:
                // No country is sent here; updates start only from a list tap.
                WifiUtils.hideKeyboard(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupViews() {
        searchView = (SearchView) findViewById(R.id.svCountry);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                MessageUtils.logTagged(TAG, "^^ search: " + query);
                if (TextUtils.isEmpty(query)) {
                    countryAdapter.getFilter().filter(query);
                } else {
                    countryAdapter.getFilter().filter(query);
                }
                return true;
            }
        });
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.search));

        // search_plate is looked up inside the SearchView; the null check and try block keep setup
        // going when that view is absent or cannot be styled, with any exception only logged.
        try {
            View searchPlate = searchView.findViewById(R.id.search_plate);
            if (searchPlate != null)
                searchPlate.setBackgroundColor(Color.WHITE);
        }
        catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }


        String[] countryArray;

        countries = new ArrayList<>();
        // Each entry is split on '-' with the code first and the name second, so "xx-Name" gives
        // code xx and name Name. An entry with no hyphen throws ArrayIndexOutOfBoundsException at
        // values[1], and a name that itself contains a hyphen keeps only the part before it.
        countryArray = getResources().getStringArray(R.array.country_array);
        for (String country : countryArray) {
            String[] values = country.split("-");

            // The code, not the display name, selects the small icon resource.
            int iconId = WifiUtils.getSmallIconResId(context, values[0]);
            CountryItem countryItem = new CountryItem(values[1], values[0], iconId);
            countries.add(countryItem);
        }

        // Sorts by display name ignoring case, so capitalisation does not change the order; the
        // raw Comparator casts both arguments to CountryItem.
        Collections.sort(countries, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((CountryItem) o1, (CountryItem) o2);
            }

            public int compareItems(CountryItem first, CountryItem second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });

        countryAdapter = new CountryAdapter(this, countries);
        countriesList = (ListView) findViewById(R.id.lvCountries);
        countriesList.setAdapter(countryAdapter);
        countriesList.setFocusable(true);
        countriesList.requestFocus();
        countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the adapter rather than indexing countries, so the lookup
                // matches what the adapter is showing.
                CountryItem countryItem = (CountryItem) parent.getItemAtPosition(position);
                updateCountry(countryItem.getCode());
            }
        });


        fullName = ApiConfig.getFullname(context);
        email = ApiConfig.getEmail(context);
    }

    /**
     * Sends fullName, email, the chosen code and the access token in that order; the callback maps
     * the reply through ApiConfig.getStatusCode and shows one snackbar per outcome.
     */
    private void updateCountry(final String country) {
        QuadRequestTask requestTask = new QuadRequestTask(new TextListener() {
            @Override
            public void onText(String result) {
                MessageUtils.logMessage("Server response for updating user: " + result);
                // -1 has its own message; any code other than -1 and 200 falls through to default.
                switch (ApiConfig.getStatusCode(result)) {
                    case -1: {
                        MessageUtils.showSnackbar(context, R.id.root, "Oh no, can't update right now.");
                        break;
                    }
                    case 200: {
                        MessageUtils.showSnackbar(context, R.id.root, getString(R.string.user_details_updated));
                        // Local details are saved only after the server answers 200, so the stored
                        // country changes only when the request succeeds.
                        ApiConfig.saveUserDetails(context, fullName, email, country);

                        // Sets RESULT_OK and closes 1000 ms later, leaving the success snackbar on
                        // screen for that second.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(Activity.RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
                            }
                        }, 1000);
                        break;
                    }
                    default: {
                        MessageUtils.showSnackbar(context, R.id.root, "No luck. Something's wrong.");
                        break;
                    }
                }
            }
        });
        requestTask.execute(fullName, email, country, ApiConfig.getAccessToken(context));
    }
}
