package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.login.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouritesAHotspotAndListsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Edsger Dijkstra", "secret-password");
        Hotspot2 hotspot = Backend.addHotspot(context, "ParkNet", "free");

        WifiDetailsActivity activity = Backend.openDetails(context, hotspot);
        activity.findViewById(R.id.vFavouriteIconBackground).performClick();
        String favouritesUrl = ApiConfig.getBaseUrl() + "auth/user/favourites/";
        Backend.waitFor(() -> {
            try {
                return Backend.get(context, favouritesUrl).getJSONArray("content").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(hotspot.getId(), Backend.get(context, favouritesUrl).getJSONArray("content")
                .getJSONObject(0).getString("id"));

        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.rvFavourites);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void withNoFavouritesOnTheServerTheInfoPanelShows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Grace Hopper", "secret-password");
        WifiSettings.setHasFavourites(context, true);

        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        View loading = favourites.findViewById(R.id.rlFavouritesLoading);
        Backend.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.rlInfoSection).getVisibility());
    }
}
