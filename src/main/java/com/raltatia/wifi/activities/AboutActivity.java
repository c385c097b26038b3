/*
 * Shows a fixed list of seventeen about entries built from string resources and opens a detail
 * screen for the tapped entry. onCreate logs and reports the visit and sets up a toolbar whose
 * back arrow closes the screen. It then attaches an empty AboutAdapter to the list and only
 * afterwards fills it through the adapter. A tap packs the row's two text fields and its position
 * into an intent for AboutDetailsActivity. Leaving the screen plays a slide-right animation pair,
 * and moving forward plays the opposite pair.
 */
package com.raltatia.wifi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.adapters.AboutAdapter;
import com.raltatia.wifi.models.RawAuthor;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MessageUtils.logTagged(TAG, "[onCreate]");

        // Runs on every onCreate, so each creation of this screen sends one event; the long value
        // is handed to EventTracker unchanged.
        EventTracker.sendEvent(TAG, "action.visited_about", "label.about_screen", 999992L);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_about_wifimapper));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish so these animations
                // replace the default exit transition for this close.
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });

        ListView listView;
        AboutAdapter adapter;
        ArrayList<RawAuthor> items;
        String[] titles;
        String[] content;


        // The adapter receives this list at construction; rows are added later through adapter.add
        // in the loop at the end of onCreate.
        items = new ArrayList();

        adapter = new AboutAdapter(this, items, false);

        listView = (ListView) findViewById(R.id.lvAboutItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row back through the list rather than from items; its pictureUrl and
                // displayName fields go under the TITLE and CONTENT keys, which
                // AboutDetailsActivity shows as its title and body.
                RawAuthor item = (RawAuthor) listView.getItemAtPosition(position);
                Intent intent = new Intent(AboutActivity.this, AboutDetailsActivity.class);
                intent.putExtra("TITLE", item.pictureUrl);
                intent.putExtra("CONTENT", item.displayName);
                // The zero-based row position, e.g. 0 for the first entry, becomes the event value
                // sent by AboutDetailsActivity.
                intent.putExtra("ITEM", position);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
            }
        });

        // titles and content are parallel arrays: entry i pairs titles[i] with content[i], so both
        // must keep the same order and length (17 each).
        titles = new String[] {
                getString(R.string.about_1_title_what_is_wifimapper),
                getString(R.string.about_2_title_who_are_we),
                getString(R.string.about_3_title),
                getString(R.string.about_4_title),
                getString(R.string.about_5_title),
                getString(R.string.about_6_title),
                getString(R.string.about_7_title),
                getString(R.string.about_8_title),
                getString(R.string.about_9_title),
                getString(R.string.about_10_title),
                getString(R.string.about_11_title),
                getString(R.string.about_12_title),
                getString(R.string.about_13_title),
                getString(R.string.about_14_title),
                getString(R.string.about_15_title),
                getString(R.string.about_16_title),
                getString(R.string.about_17_title)
        };

        content = new String[] {
                getString(R.string.about_1_content),
                getString(R.string.about_2_content),
                getString(R.string.about_3_content),
                getString(R.string.about_4_content),
                getString(R.string.about_5_content),
                getString(R.string.about_6_content),
                getString(R.string.about_7_content),
                getString(R.string.about_8_content),
                getString(R.string.about_9_content),
                getString(R.string.about_10_content),
                getString(R.string.about_11_content),
                getString(R.string.about_12_content),
                getString(R.string.about_13_content),
                getString(R.string.about_14_content),
                getString(R.string.about_15_content),
                getString(R.string.about_16_content),
                getString(R.string.about_17_content)
        };

        // Iterates up to titles.length, so a content array shorter than titles would throw
        // ArrayIndexOutOfBoundsException, and a longer one would have its extra entries ignored.
        for (int i = 0; i < titles.length; i++)
            adapter.add(new RawAuthor(titles[i], content[i]));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the transition override follows it so the
        // back key matches the toolbar back arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageUtils.logTagged(TAG, "[onPause]");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageUtils.logTagged(TAG, "[onResume]");
    }
}
