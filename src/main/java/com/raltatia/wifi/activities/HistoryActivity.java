/*
 * Shows the stored Wi-Fi session history as a sortable list. onCreate copies session rows from
 * WifiUsageDatabase into wifiStats, skipping rows without an ssid. It then restores the filter and
 * sort order saved under the "default" preferences. Any later change re-sorts that same list in
 * place and notifies the adapter. Two overlays share one dimmed background view: a filters panel
 * that slides up from the bottom, and the adapter's item options, tracked by filtersVisible and
 * selectionActive. Back, Done, Cancel and the sort menu item close one overlay or switch between
 * them.
 */
package com.raltatia.wifi.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltatia.wifi.R;
import com.raltatia.wifi.customviews.CustFilterButton;
import com.raltatia.wifi.customviews.CustSortToggle;
import com.raltatia.wifi.customviews.WifiNetworkAdapter;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Activity which lists all history entries
 */

public class HistoryActivity extends AppCompatActivity {
    private static final String logTag = HistoryActivity.class.getSimpleName();

    /**
     * Static list shared across instances and cleared in onCreate before reloading. The adapter is
     * built on this same list object, so sorting it in place and notifying the adapter is enough
     * to update the screen.
     */
    private static List<Hotspot2> wifiStats = new ArrayList<>();
    /**
     * Overlay state flags are static but reset in onStop, so a returning screen starts with both
     * overlays considered closed.
     */
    private static boolean filtersVisible = false;
    private static boolean selectionActive = false;

    private static View fadeBackground;

    /**
     * False keeps the comparator's own order, and true reverses it. The default applies only when
     * no preference has been saved.
     */
    private boolean sortAscending = false;
    private ListView listView;
    private RelativeLayout filtersLayout;

    private WifiNetworkAdapter adapter;
    /**
     * Filter name passed to Hotspot2.comparatorFor. The value "last_used" is the fallback when no
     * preference is stored.
     */
    private String filterSelection = "last_used";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        /* Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.history);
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

        listView = (ListView) findViewById(R.id.list);

        filtersLayout = (RelativeLayout) findViewById(R.id.filters_layout);
        // The panel is made INVISIBLE rather than GONE, so it keeps a laid-out height. showFilters
        // and hideFilters use that height as the slide distance.
        filtersLayout.setVisibility(View.INVISIBLE);

        // Load all history into a list
        wifiStats.clear();
        WifiUsageDatabase database = WifiUsageDatabase.getInstance(this);
        database.open();
        Cursor cursor = database.querySessions(null, false, true, true);
        // With no sessions at all, the list is hidden.
        if (cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
        }

        MessageUtils.logTagged(logTag, "Key stats rows: " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // Rows with a null ssid are skipped, so wifiStats can hold fewer entries than the
                // logged row count.
                if (cursor.getString(cursor.getColumnIndex("ssid")) != null) {
                    Hotspot2 wifi2 = new Hotspot2();
                    wifi2.loadFromCursor(cursor);
                    wifiStats.add(wifi2);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        // The first call creates the adapter and its listeners. Every later refresh only calls
        // notifyDataSetChanged.
        refreshList();

        // Set up the filter button listener and set initial filter
        SharedPreferences preferences = getSharedPreferences("default", Context.MODE_PRIVATE);
        filterSelection = preferences.getString("wifihistory_filter", filterSelection);
        CustFilterButton.setSelectionByName(filterSelection);
        final CustFilterButton.FilterListener filterListener = new CustFilterButton.FilterListener() {
            @Override
            public void onFilterSelected(String selection) {
                filterSelection = selection;
                // Each selection is saved with apply and re-sorts the list immediately, so there
                // is nothing left to confirm when the panel closes.
                getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString("wifihistory_filter", selection).apply();
                sortAndRefresh();
            }
        };
        CustFilterButton.setListener(filterListener);

        // Set up the sort button listener and set initial order
        CustSortToggle sortOrderToggle = (CustSortToggle) findViewById(R.id.sort_order);
        sortAscending = this.getSharedPreferences("default", Context.MODE_PRIVATE)
                .getBoolean("wifihistory_sortascending", sortAscending);
        sortOrderToggle.setAscending(sortAscending);
        CustSortToggle.setListener(new CustSortToggle.SortListener() {
            @Override
            public void onSortChanged(boolean ascending) {
                sortAscending = ascending;
                getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                        .putBoolean("wifihistory_sortascending", ascending).apply();
                sortAndRefresh();
            }
        });

        // Applies the restored filter and order to the freshly loaded list. The adapter already
        // exists here, so this only notifies it.
        sortAndRefresh();

        // Listen for "Done" and "Cancel" clicks from filters layout
        View.OnClickListener filtersListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done and Cancel share this handler and behave the same: each only closes the
                // panel, because filter and sort changes have already taken effect.
                if (filtersVisible) {
                    filtersVisible = !filtersVisible;
                    hideFilters(filtersLayout);
                }
            }
        };
        findViewById(R.id.done).setOnClickListener(filtersListener);
        findViewById(R.id.cancel).setOnClickListener(filtersListener);

        fadeBackground = findViewById(R.id.fade_bg);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        filtersVisible = false;
        selectionActive = false;
        // The adapter was created by refreshList during onCreate, so it is set by the time the
        // screen stops.
        adapter.dismissOptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustFilterButton.clearListener();
        // Clears the static listeners so CustFilterButton and CustSortToggle no longer reference
        // this activity once it is destroyed.
        CustSortToggle.setListener(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void sortAndRefresh() {
        Comparator<Hotspot2> comp = Hotspot2.comparatorFor(filterSelection);
        if (sortAscending) {
            // Ascending means the reverse of whatever order comparatorFor defines for the current
            // filter.
            comp = Collections.reverseOrder(comp);
        }
        Collections.sort(wifiStats, comp);
        refreshList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the filters panel first. If only item options are open, it dismisses those.
        // Only when neither overlay is open does it reach the superclass and onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (filtersVisible || selectionActive)) {
            if (filtersVisible) {
                filtersVisible = false;
                hideFilters(filtersLayout);
                return true;
            } else if (selectionActive) {
                adapter.dismissOptions();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sort_options) {
            if (!filtersVisible) {
                filtersVisible = true;
                showFilters(filtersLayout);
                // Opening the filters dismisses any item options, so only one overlay is open at a
                // time.
                if (selectionActive) {
                    adapter.dismissOptions();
                }
            }
        }

        return false;
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WifiNetworkAdapter(this, R.layout.single_wifistat, wifiStats,
                    new int[]{R.id.ssid, R.id.data_use, R.id.nr_times, R.id.time_connected,
                            R.id.rating, R.id.distance_one_line});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes wifiStats directly, since the adapter shows that same
                    // list in the same order.
                    Hotspot2 wifiStat = wifiStats.get(position);
                    wifiStat.openDetails(HistoryActivity.this);
                }
            });
            WifiNetworkAdapter.VisibilityListener adapterListener = new WifiNetworkAdapter.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean isVisible) {
                    selectionActive = isVisible;
                    if (selectionActive) {
                        // When options open while the filters panel is showing, the panel slides
                        // down by its height. The background is not faded, because it must stay
                        // dimmed behind the options.
                        if (filtersVisible) {
                            filtersVisible = false;
                            int h = filtersLayout.getHeight();
                            ObjectAnimator animator = ObjectAnimator.ofFloat(filtersLayout, "translationY", 0, h);
                            animator.start();
                        } else {
                            fadeInBackground().start();
                        }
                    } else if (!filtersVisible) {
                        fadeOutBackground().start();
                    }
                }
            };
            adapter.addListener(adapterListener);
        }
    }

    private void showFilters(View view) {
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();

        // The panel starts shifted down by its own height and slides up to its resting position at
        // 0.
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        ObjectAnimator fadeInAnimator = fadeInBackground();
        set.playTogether(slideUpAnimator, fadeInAnimator);
        set.start();
    }

    private void hideFilters(View view) {
        // Hiding is done only by translation. The panel stays VISIBLE and ends shifted down by its
        // own height.
        view.setVisibility(View.VISIBLE);
        int h = view.getHeight();

        ObjectAnimator slideDownAnimator = ObjectAnimator.ofFloat(filtersLayout, "translationY", 0, h);
        ObjectAnimator fadeOutAnimator = fadeOutBackground();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(slideDownAnimator, fadeOutAnimator);
        set.start();
    }

    /**
     * Returns an unstarted animator, so callers can start it alone or play it together with a
     * slide.
     */
    private ObjectAnimator fadeInBackground() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(fadeBackground, "alpha", 0, 1);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible at the start so the alpha rise can be seen.
                fadeBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // If the background is already visible, the duration becomes 0. It then snaps to full
        // alpha instead of flashing from transparent, for example when the filters open while
        // options are already dimming the screen.
        if (fadeBackground.getVisibility() == View.VISIBLE) {
            animator.setDuration(0);
        }
        return animator;
    }

    private ObjectAnimator fadeOutBackground() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(fadeBackground, "alpha", 1, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The background is hidden only after it reaches zero alpha.
                fadeBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // If the background is already hidden, it jumps straight to transparent instead of briefly
        // reappearing.
        if (fadeBackground.getVisibility() == View.INVISIBLE) {
            animator.setDuration(0);
        }
        return animator;
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-out animation as the toolbar arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);

    }
}
