/*
 * Checks the venue screens reached from a hotspot. Clicking the details screen's background
 * overlay starts the venue map, whose toolbar is titled with the hotspot's name. The pictures
 * screen shows one grid cell for each URL passed in its "pics" extra.
 */
package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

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
        // The map is built from the intent the details screen started, so its toolbar title comes
        // from the extras set there, here "MuseumNet".
        WifiVenueMapActivity map = Robolectric.buildActivity(WifiVenueMapActivity.class, next).setup().get();
        assertEquals("MuseumNet", ((android.support.v7.widget.Toolbar) map.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void showsTheVenuePictures() {
        Context context = RuntimeEnvironment.getApplication();
        Hotspot2 hotspot = new Hotspot2();
        hotspot.setSsid("GalleryNet");
        // putExtras fills the given intent with the hotspot's fields and returns it, so the "pics"
        // list can be added to the same intent.
        Intent intent = hotspot.putExtras(new Intent(context, WifiVenueImagesActivity.class));
        intent.putStringArrayListExtra("pics", new ArrayList<>(Arrays.asList(
                "https://api.backend.example/v1/general/100/a.jpg", "https://api.backend.example/v1/general/100/b.jpg")));
        WifiVenueImagesActivity activity = Robolectric.buildActivity(WifiVenueImagesActivity.class, intent).setup().get();
        // Two URLs in "pics" give an adapter count of 2.
        assertEquals(2, ((GridView) activity.findViewById(R.id.gvVenueImages)).getAdapter().getCount());
    }
}
