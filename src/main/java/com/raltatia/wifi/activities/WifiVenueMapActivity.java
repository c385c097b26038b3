package com.raltatia.wifi.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MarkerFactory;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

/**
 * This class shows a google map view for a wifi hotspot
 */
public class WifiVenueMapActivity extends AppCompatActivity {


    private static final String tag = WifiVenueMapActivity.class.getSimpleName();

    private Hotspot2 details;
    private LatLng location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity shows one hotspot as a marker on a portrait-locked map, with the toolbar
        // back button closing it.
        super.onCreate(savedInstanceState);
        MessageUtils.logTagged(tag, "[onCreate]");
        setContentView(R.layout.wifi_venue_map);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle b = getIntent().getExtras();
        details = new Hotspot2(b);

        showVenueMap();

        // Toolbar navigation back button implementation
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // When the hotspot has no venue name, the title falls back to the generic unknown string.
        if (details != null && details.getVenueName() != null) {
            toolbar.setTitle(details.getVenueName());
        } else {
            toolbar.setTitle(this.getString(R.string.unknown));
        }

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });
    }

    /**
     * The map counts as available only when the Play Services status is success.
     */
    private boolean isMapAvailable() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Any failure here, such as a missing fragment or location, is only logged, and the screen
     * stays up without a map.
     */
    private void showVenueMap() {
        try {
            GoogleMap map =
                    ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (isMapAvailable()) {

                map.getUiSettings().setZoomControlsEnabled(false);

                // My-location is turned off while the camera and marker are placed, then turned
                // back on at the end.
                WifiUtils.enableMyLocation(this, map, false);

                location = details.getLocation();
                double lon = location.longitude;
                double lat = location.latitude;
                // Center the camera slightly north of the hotspot
                lat += 0.0007;

                // Set location and view
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
                map.addMarker(new MarkerOptions()
                        .position(location)
                        .icon(MarkerFactory.createMarker(details)));

                // Enable current location
                WifiUtils.enableMyLocation(this, map, true);

                map.getUiSettings().setRotateGesturesEnabled(false);

            }
        } catch (Exception e) {
            MessageUtils.logError(tag, e);
        }
    }


}
