package com.raltatia.wifi.activities;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.raltatia.wifi.R;

/**
 * The toolbar of a screen that its back arrow closes, for the screens that set it up alike.
 */
final class BackToolbar {

    private BackToolbar() {
    }

    /**
     * The screen's toolbar becomes its action bar, with the title and a back arrow that closes the
     * screen, sliding it out when slideOut.
     */
    static void setUp(AppCompatActivity activity, int toolbarId, int titleId, boolean slideOut) {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        toolbar.setTitle(titleId);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        closeOnBack(activity, toolbar, slideOut);
    }

    /** The toolbar's back arrow closes the screen, sliding it out when slideOut. */
    static void closeOnBack(final Activity activity, Toolbar toolbar, final boolean slideOut) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                if (slideOut) {
                    activity.overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
                }
            }
        });
    }
}
