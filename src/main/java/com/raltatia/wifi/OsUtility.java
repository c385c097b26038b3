package com.raltatia.wifi;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Information toasts: one at the top of the screen explaining a detail, one at the bottom with
 * HTML text.
 */
public class OsUtility {

    /**
     * A toast at the top: the icon, the title with what it is about, and the explanation.
     */
    public static void setTopToastString(String text, String title, String about, int iconRes,
                                         Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xee000000);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView textView = new TextView(activity);
        textView.setTextColor(0xffffffff);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(Html.fromHtml("<b>" + title + ": " + about + "</b><br/>" + text));
        layout.addView(textView);
        Toast toast = new Toast(activity);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * A long toast at the bottom of the screen showing the HTML.
     */
    public static void setBottomToastString(String html) {
        Context context = MyApplication.getAppContext();
        Toast toast = Toast.makeText(context, Html.fromHtml(html), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }
}
