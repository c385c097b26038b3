/*
 * Shows one row per WifiSimple, filling each stat TextView with the item's value for that view id,
 * and gives each row a button that opens a bottom popup of actions for that network. The popup is
 * held in a static field, so at most one popup exists across every instance; opening it when none
 * is showing tells the registered listeners true, and dismissOptionsPopup tells them false. The
 * actions show usage stats, forget the network, possibly after a confirmation dialog, or just
 * close the popup. The Context must be an Activity, because it is cast to one to inflate and place
 * the popup.
 */
package com.raltatia.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatia.wifi.datareception.WifiSimple;

import java.util.ArrayList;
import java.util.List;

public class CustArrayAdapterStats extends ArrayAdapter {
    final Context context;
    /**
     * Static, so a popup opened from one adapter is replaced or dismissed by any other adapter.
     */
    private static PopupWindow popupWindow;
    private final int layoutResource;
    private final int[] statIds;

    /**
     * Called in the order they were added, with true when the popup first opens and false when it
     * is dismissed.
     */
    private ArrayList<OnOptionsShowingListener> optionsListeners = new ArrayList<>();


    public CustArrayAdapterStats(Context context, int layoutResource, List objects, int[] statIds) {

        super(context, layoutResource, objects);
        this.context = context;
        this.layoutResource = layoutResource;
        this.statIds = statIds;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position is used as is unless it is greater than getCount().
        int index = (position > getCount()) ? getCount() : position;

        final WifiSimple item = (WifiSimple) getItem(index);
        LinearLayout layout;

        if (convertView == null) {
            layout = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }



        // Set again on every bind because rows are recycled; each listener captures the item for
        // this position, so a reused row opens the popup for the item it shows now.
        layout.findViewById(R.id.more_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPopup(item);
            }
        });

        for (int sid : statIds) {
            // getFieldValue is asked for the value of this view id; a value printing as "-999" is
            // shown blank, and null prints as "null".
            String v = "" + item.getFieldValue(context, sid);
            try {
                TextView tv = (TextView) layout.findViewById(sid);
                tv.setText((v.equals("-999") ? "" : "" + v));
            } catch (Exception e) {
                Log.e("CustArrayAdapter", "Exception finding/casting TextView", e);
            }
        }
        Log.e("CustArrayAdapter", "returning view ");

        return layout;
    }

    private void showOptionsPopup(final WifiSimple wifi) {
        // When a popup is already showing it is replaced without telling the listeners, so they
        // get one true per open and one false per dismissal, not one per click.
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }

        } else {
            notifyOptionsShowing(true);
        }

        Activity a = (Activity) context;
        RelativeLayout page = (RelativeLayout) a.getLayoutInflater().inflate(R.layout.stats_options, null);

        // Full width, with the height from a dimension resource, anchored to the bottom of the
        // Activity's decor view.
        int height = (int) context.getResources().getDimension(R.dimen.history_statsoptions_height);
        popupWindow = new PopupWindow(page, ViewGroup.LayoutParams.MATCH_PARENT, height);

        popupWindow.setContentView(page);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        page.findViewById(R.id.cancel_options_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOptionsPopup();
            }
        });

        page.findViewById(R.id.usage_stats_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifi.showStats(context);
                dismissOptionsPopup();

            }
        });

        page.findViewById(R.id.forget_network_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads "show_forget_warning" from the "default" preferences file in mode 0,
                // defaulting to true; this class only reads it.
                SharedPreferences prefs = context.getSharedPreferences("default", 0);
                boolean showWarning = prefs.getBoolean("show_forget_warning", true);
                if (showWarning) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    Resources res = context.getResources();
                    builder.setTitle(String.format(res.getString(R.string.forget_network_confirm), wifi.getDisplayName()));
                    // Star level picks the explanation: below 1 gives strongly_reco, exactly 1
                    // gives reco, and 2 or more gives no_reco; for example level 0 is
                    // strongly_reco and level 3 is no_reco.
                    int v = wifi.getStats().getStarLevel();
                    int msgId = (v < 1 ? R.string.explain_forget_txt_strongly_reco : (v < 2 ? R.string.explain_forget_txt_reco : R.string.explain_forget_txt_no_reco));
                    String s = res.getString(msgId);
                    builder.setMessage(String.format(res.getString(R.string.explain_forget_txt), s));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The network is forgotten only when OK is pressed; Cancel just closes
                            // the dialog.
                            wifi.forgetNetwork(context);
                            Toast.makeText(context, R.string.will_no_longer_connect, Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // With the warning turned off, the network is forgotten at once and no toast
                    // is shown.
                    wifi.forgetNetwork(context);
                }
                // Runs right after the dialog is shown, so the popup closes while the dialog stays
                // open for the answer.
                dismissOptionsPopup();

            }
        });

    }


    public void dismissOptionsPopup() {
        try {
            // When no popup exists, the null field throws here and the exception is swallowed, but
            // listeners still get false below.
            popupWindow.dismiss();
        } catch (Exception ignored) {
        }

        notifyOptionsShowing(false);
        // Clearing the field makes the next showOptionsPopup treat the popup as newly opened and
        // notify true.
        popupWindow = null;
    }

    private void notifyOptionsShowing(boolean showing) {
        for (OnOptionsShowingListener l : optionsListeners) {
            l.onOptionsShowing(showing);
        }
    }

    /**
     * No duplicate check: a listener added twice is called twice.
     */
    public void addOptionsShowingListener(OnOptionsShowingListener l) {
        optionsListeners.add(l);
    }

    public interface OnOptionsShowingListener {
        void onOptionsShowing(boolean visible);
    }


}
