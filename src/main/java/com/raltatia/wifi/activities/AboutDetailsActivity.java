/*
 * Shows a single about entry whose title, body and position arrive as TITLE, CONTENT and ITEM
 * intent extras from AboutActivity. The title fills both the toolbar and the title view, the arrow
 * image is hidden, and one analytics event is sent with the position as its value. With no intent
 * the screen closes at once, using the same slide-back animation as its back arrow and back key.
 */
package com.raltatia.wifi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.MessageUtils;

public class AboutDetailsActivity extends AppCompatActivity {

    private static final String TAG = AboutDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_details);
        MessageUtils.logTagged(TAG, "[onCreate]");

        Intent intent = getIntent();
        if (intent != null) {
            String title;
            String content;
            int item;

            // getStringExtra gives null for a missing key; getIntExtra falls back to 0, which is
            // also the first entry's position, so a missing ITEM reports as entry 0.
            title = intent.getStringExtra("TITLE");
            content = intent.getStringExtra("CONTENT");
            item = intent.getIntExtra("ITEM", 0);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(title);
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

            TextView tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
            tvItemTitle.setText(title);

            TextView tvItemContent = (TextView) findViewById(R.id.tvItemContent);
            tvItemContent.setText(content);

            ImageView ivItemArrow = (ImageView) findViewById(R.id.ivItemArrow);
            // GONE rather than INVISIBLE, so the arrow also gives up its space in the layout.
            ivItemArrow.setVisibility(View.GONE);

            EventTracker.sendEvent(TAG, "action.visited_about_details", "label.screen_about_details", item);
        }
        else {
            // Reached only when getIntent returns null; the toolbar and text views are then left
            // unset and no event is sent.
            finish();
            overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
        }
    }

    @Override
    public void onBackPressed() {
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
