package com.raltatia.wifi.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.customviews.ThumbnailAdapter;
import com.raltatia.wifi.data.Hotspot;

import java.util.ArrayList;

/**
 * The venue's pictures in a grid. The hotspot comes in the intent extras, its picture URLs under
 * "pics".
 */
public class WifiVenueImagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_venue_images);

        Hotspot venue = new Hotspot(getIntent().getExtras());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(venue.getVenueName() != null ? venue.getVenueName() : getString(R.string.unknown));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        BackToolbar.closeOnBack(this, toolbar, true);

        ArrayList<String> pictures = venue.getPictures() != null ? venue.getPictures() : new ArrayList<String>();
        ((GridView) findViewById(R.id.gvVenueImages)).setAdapter(new ThumbnailAdapter(this, pictures));
    }
}
