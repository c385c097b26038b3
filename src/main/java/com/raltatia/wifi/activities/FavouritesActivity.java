/*
 * Shows the signed-in user's favourite hotspots, fetched from the server. The user can sort them
 * by date, name or the "distance" key, reverse the order, or swipe a row away to remove it. A load
 * runs JsonFetchTask with the access token, parses the reply into the favourites list, stores a
 * hasFavourites flag, and one second later rebuilds the adapter and sorts it. A swipe clears the
 * favourite in the local Realm record, queues an ItemCount on the application object and sends a
 * delete request. A sliding panel holds the pending sort key in filterType, which takes effect
 * only when applied.
 */
package com.raltatia.wifi.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.MyApplication;
import com.raltatia.wifi.R;
import com.raltatia.wifi.adapters.WifiListAdapter;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.comparators.ScanComparators;
import com.raltatia.wifi.customviews.CustFilterButton;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.ItemCount;
import com.raltatia.wifi.models.realm.WifiObject;
import com.raltatia.wifi.tasks.FavouriteTask;
import com.raltatia.wifi.tasks.JsonFetchTask;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiListParser;
import com.raltatia.wifi.utils.WifiUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavouritesActivity extends AppCompatActivity {

    private static final String logTag = FavouritesActivity.class.getSimpleName();
    private Context context;
    /**
     * Null until the first reply is parsed, then replaced on every load. The sort, reverse and
     * swipe code all act on this same list.
     */
    private List<Hotspot2> favourites;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Created only once, by the first setupAdapter call. Its callback reads the activity's current
     * favourites and adapter fields, so it still acts on the latest list after a reload.
     */
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout loadingSection;
    private RelativeLayout infoSection;

    private RelativeLayout filtersPanel;
    private View fadeBackground;
    private TextView applyFiltersButton;

    /**
     * True while the filter panel is on screen. Back presses and the filters menu item check it
     * before acting.
     */
    private boolean filtersOpen = false;

    // filter types in use
    private String filterType = "date";
    /**
     * Holds the key that was last applied. updateApplyButton compares it with the pending
     * filterType, and both start as "date", one of the keys sortFavourites accepts.
     */
    private String appliedFilterType = "date";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        MessageUtils.logTagged(logTag, "[onCreate]");
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFavourites);
        toolbar.setTitle(R.string.title_activity_favourites);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });

        // tint the status bar
        if (WifiUtils.isSdkAbove(20)) {
            int statusBarColor;
            // getColor(int, Theme) exists only from API 23, so older versions use the
            // single-argument form.
            if (WifiUtils.isSdkBelow(23)) {
                statusBarColor = getResources().getColor(R.color.wm_orange_dark);
            } else {
                statusBarColor = getResources().getColor(R.color.wm_orange_dark, null);
            }
            Window window = getWindow();
            // setStatusBarColor only has an effect when the window draws the system bar
            // backgrounds and the translucent status flag is off.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }

        // The list starts hidden. It is shown by the fade-in in setupAdapter or by
        // updateEmptyState once there are rows.
        recyclerView = (RecyclerView) findViewById(R.id.rvFavourites);
        recyclerView.setVisibility(View.GONE); // initially GONE
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.root);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the user is not logged in, no load runs to stop the spinner, so refreshing
                // is switched off here.
                if (ApiConfig.isLoggedIn(context)) {
                    loadFavourites();
                } else {
                    MessageUtils.showSnackbar(context, R.id.root, getString(R.string.log_in_first));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        //if there is no favourite, display info panel
        infoSection = (RelativeLayout) findViewById(R.id.rlInfoSection);
        loadingSection = (RelativeLayout) findViewById(R.id.rlFavouritesLoading);
        // This flag was stored by an earlier load or removal. It picks the loading or info panel
        // before the server has answered.
        if (WifiSettings.hasFavourites(context)) {
            // if has some favourites, show loading message
            loadingSection.setVisibility(View.VISIBLE);
            infoSection.setVisibility(View.INVISIBLE);
        } else {
            // if no favourites, hide loading and show infosection
            loadingSection.setVisibility(View.GONE);
            infoSection.setVisibility(View.VISIBLE);
        }

        if (ApiConfig.isLoggedIn(context)) {
            //get favourites
            loadFavourites();
        } else {
            //prompt for login
            MessageUtils.showSnackbar(context, R.id.root, getString(R.string.log_in_first));
        }

        setupFilters();
    }

    @Override
    public void onStart() {
        super.onStart();
        MessageUtils.logTagged(logTag, "onStart()");
    }

    @Override
    public void onStop() {
        MessageUtils.logTagged(logTag, "onStop()");
        super.onStop();
    }

    private void loadFavourites() {
        // The reply is parsed into the favourites list. A null result and an empty list both set
        // the stored flag to false.
        JsonFetchTask task = new JsonFetchTask(new TextListener() {
            @Override
            public void onText(String result) {
                MessageUtils.logTagged(logTag, "Server responded: " + result);
                //get them, if there are
                favourites = WifiListParser.parseWifiList(result);

                if (favourites != null && favourites.size() > 0) {
                    WifiSettings.setHasFavourites(context, true);
                } else {
                    WifiSettings.setHasFavourites(context, false);
                }

                // short delay before showing the list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //hide the loading info
                        loadingSection.setVisibility(View.GONE);
                        infoSection.setVisibility(favourites != null && favourites.size() > 0 ? View.INVISIBLE : View.VISIBLE);

                        //setup adapter and sort
                        setupAdapter();
                        sortFavourites(filterType);
                        adapter.notifyDataSetChanged();

                        //manage layout
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        //execute task
        task.execute(ApiConfig.getAccessToken(this));
    }

    /**
     * "date", "name" and "distance" map to the byDate, byName and byLevel comparators; any other
     * key leaves the order unchanged. Sorting happens in place, and an exception, such as from a
     * null list before the first load, is logged rather than thrown.
     */
    private void sortFavourites(String sortKey) {
        switch (sortKey) {
            case "date":
                try {
                    Collections.sort(favourites, ScanComparators.byDate);
                } catch (Exception e) {
                    MessageUtils.logError(logTag, e);
                }
                break;
            case "name":
                try {
                    Collections.sort(favourites, ScanComparators.byName);
                } catch (Exception e) {
                    MessageUtils.logError(logTag, e);
                }

                break;
            case "distance":
                try {
                    Collections.sort(favourites, ScanComparators.byLevel);
                } catch (Exception e) {
                    MessageUtils.logError(logTag, e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new adapter over the current list on every load; swipe-to-remove is attached once.
     */
    private void setupAdapter() {
        // The fade-in runs only for a non-empty list, so an empty result leaves the list hidden
        // and the info panel showing.
        adapter = new WifiListAdapter(this, favourites);
        recyclerView.setAdapter(adapter);

        // if needed, show the recyclerview
        if (favourites != null && favourites.size() > 0) {
            AnimationHelper.fadeIn(recyclerView, context);
        }

        // swipe left or right to remove a favourite
        android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(0, 12) { // LEFT and RIGHT
            // The callback allows 0 drag directions and swipe flags 12, which is LEFT (4) plus
            // RIGHT (8). onMove returns false, so rows are never reordered by dragging.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
                MessageUtils.logTagged(logTag, "Swiped left|right");
                // The adapter position indexes favourites directly, so both must hold rows in the
                // same order. Sorting and reversing act on this list and are followed by
                // notifyDataSetChanged to keep that true.
                int pos = viewHolder.getAdapterPosition(); //get position in ui/layout
                final Hotspot2 favourite = favourites.get(pos); // get favourite hotspot to be removed from ui
                favourite.setFavourite(false);
                ((WifiListAdapter) adapter).removeItem(pos);

                //update db
                Realm realm = Realm.getDefaultInstance();
                // The local record is matched on both ssid.value and bssid.value, and only the
                // first match is changed, inside a transaction. When nothing matches, the database
                // is left alone. The instance from getDefaultInstance is closed afterwards.
                RealmResults res = realm.where(WifiObject.class).equalTo("ssid.value", favourite.getSsid()).equalTo("bssid.value", favourite.getBssid()).findAll();
                if (res.size() > 0) {
                    WifiObject toUpdate = (WifiObject) res.first();
                    realm.beginTransaction();
                    toUpdate.setFavourite(false);
                    realm.commitTransaction();
                }
                realm.close();
                // Removing the last row here hides the list, shows the info panel and stores the
                // flag as false.
                updateEmptyState();

                // The entry is queued with count -1. onResume skips entries holding -1, so this
                // queued removal never removes another row on this screen.
                ItemCount rem = new ItemCount(favourite, -1);
                MyApplication app = (MyApplication) getApplication();
                app.addFavouriteHotspotToRefresh2(rem);


                //restore the view for future appearance
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.itemView.setTranslationX(100);

                //perform server request
                FavouriteTask task = new FavouriteTask(new TextListener() {
                    @Override
                    public void onText(String response) {
                        // The task is run with the delete action name, the hotspot id and the
                        // access token. The snackbar appears only when the reply text contains
                        // "204" anywhere; otherwise nothing is shown, and the local removal is not
                        // undone.
                        MessageUtils.logTagged(logTag, "Server responded: " + response);

                        if (response != null && response.contains("204")) {
                            //display notification
                            MessageUtils.showSnackbar(context, R.id.root, "Favourite deleted.");
                        }
                    }
                });
                //execute task
                task.execute("wm.action.delete_favourite", favourite.getHotspotId(), ApiConfig.getAccessToken(context));
            }
        };

        //add the functionality
        if (itemTouchHelper == null) {
            // A check on null ensures that later loads, which build a new callback, do not attach
            // a second helper to the same list.
            itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MessageUtils.logTagged(logTag, "onCreateOptionsMenu()");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_favourites, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MessageUtils.logTagged(logTag, "onPrepareOptionsMenu()");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filters item opens the panel only when it is closed. Sort direction reverses the
        // current list in place, so after a "date" sort it shows the opposite date order. The
        // method returns false for every item, including the two handled here.
        MessageUtils.logTagged(logTag, "onOptionsItemSelected()");
        int id = item.getItemId();
        //respond accordingly
        switch (id) {
            case R.id.action_filters:
                if (!filtersOpen) {
                    showFilters();
                }
                break;
            case R.id.action_sort_direction:
                try {
                    Collections.reverse(favourites);
                } catch (Exception e) {
                    MessageUtils.logError(logTag, e);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // A back press while the panel is open only closes the panel; the next back press leaves
        // the screen with the slide transition.
        if (filtersOpen) {
            hideFilters();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // apply pending row removals
        ArrayList<ItemCount> aux = (ArrayList<ItemCount>) ((MyApplication) getApplication()).getFavouriteHotspots();
        if (aux != null && adapter != null) {
            for (ItemCount value : aux) {
                if (value.getCount() != -1) {
                    ((WifiListAdapter) adapter).removeItem(value.getCount());
                    value.setCount(-1); // reset the reference
                }
            }
        }

        //update empty state, if any
        updateEmptyState();
    }

    /**
     * Does nothing before the first adapter exists. Otherwise it keeps the list visibility, the
     * info panel and the stored hasFavourites flag in line with the adapter's row count.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() == 0) { // if no more favourites
                recyclerView.setVisibility(View.GONE);
                infoSection.setVisibility(View.VISIBLE);
                WifiSettings.setHasFavourites(context, false);
            } else {
                // check visibility
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                WifiSettings.setHasFavourites(context, true);
            }
        }
    }

    //Filters related
    private void setupFilters() {
        filtersPanel = (RelativeLayout) findViewById(R.id.rootFavouriteFilters);
        // The listener runs on the first layout pass, once the panel has been measured. It removes
        // itself at once, using the pre-Jelly Bean method name on older versions. It then moves
        // the panel down by its own measured height and hides it, ready for slideIn.
        filtersPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    filtersPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    filtersPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // position below the view
                int panelHeight = filtersPanel.getMeasuredHeight();
                filtersPanel.setTranslationY(panelHeight);
                filtersPanel.setVisibility(View.GONE);
            }
        });

        //fade background
        fadeBackground = findViewById(R.id.fade_bg);
        // Touching the dimmed background closes the panel. Returning true consumes the touch so it
        // does not reach the list beneath.
        fadeBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFilters();
                return true;
            }
        });
        fadeBackground.setVisibility(View.GONE);

        //close filters panel
        Button closeInfo = (Button) findViewById(R.id.btCloseFilters);
        closeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtersOpen) {
                    filtersOpen = false;
                    hideFilters();
                }
            }
        });

        //apply button
        applyFiltersButton = (TextView) findViewById(R.id.tvApplyFilters);
        // The apply button starts invisible. It fades in only once the pending key differs from
        // the applied one.
        applyFiltersButton.setVisibility(View.INVISIBLE);

        applyFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });

        // The listener is registered through a static method on CustFilterButton. Each non-null
        // key becomes the pending filterType without re-sorting; a null key is only logged.
        CustFilterButton.setListener(new CustFilterButton.FilterListener() {
            @Override
            public void onFilterSelected(String key) {
                if (key != null) {
                    MessageUtils.logTagged(logTag, "Custom filter changed to: " + key);
                    filterType = key;
                    //update apply button representation
                    updateApplyButton();
                } else {
                    MessageUtils.logTagged(logTag, "filter_type == null!!!");
                }
            }
        });
    }

    /**
     * The apply button is looked up and wired again if its reference is null. It is hidden each
     * time the panel opens. Any exception is logged, so a menu tap cannot crash the screen.
     */
    private void showFilters() {
        //refresh references
        try {
            if (applyFiltersButton == null) {
                applyFiltersButton = (TextView) findViewById(R.id.tvApplyFilters);
                applyFiltersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilters();
                    }
                });
            }
            applyFiltersButton.setVisibility(View.INVISIBLE);
            AnimationHelper.slideIn(filtersPanel, fadeBackground, true);
            filtersOpen = true;
            CustFilterButton.checkDefaultState();
        } catch (Exception e) {
            MessageUtils.logError(logTag, e);
        }
    }

    /**
     * Closing the panel keeps filterType, so an unapplied selection is still used by the next
     * load's sort.
     */
    private void hideFilters() {
        AnimationHelper.slideOut(filtersPanel, fadeBackground, true);
        filtersOpen = false;
    }

    private void applyFilters() {
        // finally apply the filters
        appliedFilterType = filterType;
        //sort the list
        sortFavourites(filterType);
        // and the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        //close the panel
        hideFilters();
    }

    private void updateApplyButton() {
        // The comparison ignores case. For example, choosing "name" while "date" is applied fades
        // the button in over 500 ms, and choosing "date" again fades it out.
        if (!filterType.equalsIgnoreCase(appliedFilterType)) {
            AnimationHelper.fadeInViews(500, new View[]{applyFiltersButton});
        } else {
            AnimationHelper.fadeOutViews(500, new View[]{applyFiltersButton});
        }
    }

}
