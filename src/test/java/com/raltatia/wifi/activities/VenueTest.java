package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    @Test
    public void opensTheVenueMapFromTheDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Hotspot2 hotspot = Backend.addHotspot(context, "MuseumNet", "free");
        WifiDetailsActivity details = Backend.openDetails(context, hotspot);

        details.findViewById(R.id.background_overlay).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(WifiVenueMapActivity.class.getName(), next.getComponent().getClassName());
        WifiVenueMapActivity map = Robolectric.buildActivity(WifiVenueMapActivity.class, next).setup().get();
        assertEquals("MuseumNet", ((android.support.v7.widget.Toolbar) map.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void showsTheVenueAtTheHotspotsPlaceWithItsPicturesAndPerformance() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Jane Jacobs", "secret-password");
        String token = ApiConfig.getAccessToken(context);
        // About 10 m from the stand-in's "Old Town Reading Room" (stubs/backend/venues: three pictures).
        Hotspot2 hotspot = Backend.addHotspot(context, "ReadingRoomNet", "free", 38.71398, -9.13945);
        ApiConfig.addHotspotPassword("shelf-42", token, hotspot.getId());
        String details = hotspot.getDetailsUrl().toString();
        String passwordId = Backend.get(context, details).getJSONObject("content").getJSONArray("passwords")
                .getJSONObject(0).getString("id");
        ApiConfig.reportConnectionSuccess(token, hotspot.getId(), passwordId);

        WifiDetailsActivity screen = Backend.openDetails(context,
                new Hotspot2(Backend.get(context, details).getJSONObject("content")));
        assertEquals(context.getString(R.string.great),
                ((TextView) screen.findViewById(R.id.wifidets_performance)).getText().toString());
        TextView pictures = (TextView) screen.findViewById(R.id.venue_image_numbers);
        Backend.waitFor(() -> pictures.length() > 0);
        assertEquals("3", pictures.getText().toString());

        screen.findViewById(R.id.venue_image).performClick();
        WifiVenueImagesActivity gallery = Robolectric.buildActivity(WifiVenueImagesActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(3, ((GridView) gallery.findViewById(R.id.gvVenueImages)).getAdapter().getCount());
    }
}
