package com.raltatia.wifi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The menu items of Main that open no screen of the app.
 */
public class MenuCode {

    /**
     * "Rate": the app's page in the store app, else on the store's web site.
     */
    public static void handleMenuItem(int itemId, Activity activity) {
        if (itemId == R.id.rate) {
            String packageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
