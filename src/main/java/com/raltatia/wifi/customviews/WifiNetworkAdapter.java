/*
 * Binds Hotspot2 items into list rows and drives a bottom popup of actions for a single hotspot.
 * getView fills each TextView in viewIds from hotspot.getValueForView and wires the row's
 * more_info button to showStatsOptions. The popup is held in a static field shared by all adapter
 * instances: showStatsOptions replaces any open popup, and dismissOptions closes it and clears the
 * field. Registered VisibilityListeners receive true when a popup opens while none is held, and
 * false on every dismissOptions call. The context must be an Activity, because the popup code
 * casts it to inflate its layout and find the window.
 */
package com.raltatia.wifi.customviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiNetworkAdapter extends ArrayAdapter<Hotspot2> {

    private static final String TAG = WifiNetworkAdapter.class.getSimpleName();
    private final Context context;
    private final int layoutResId;
    private final int[] viewIds;
    /**
     * Listeners are only ever added and are notified in the order they were registered.
     */
    private ArrayList<VisibilityListener> listeners = new ArrayList<>();

    /**
     * Static, so a popup opened through one adapter instance is seen, and replaced or dismissed,
     * by any other instance.
     */
    private static PopupWindow optionsPopup;

    public WifiNetworkAdapter(Context context, int layoutResId, List<Hotspot2> data, int[] viewIds) {
        super(context, layoutResId, data);
        this.context = context;
        this.layoutResId = layoutResId;
        this.viewIds = viewIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int pos = (position > getCount()) ? getCount() : position;

        final Hotspot2 hotspot = getItem(pos);
        LinearLayout rowView;
        if (convertView == null) {
            rowView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext()
                                                               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResId, rowView, true);
        } else {
            rowView = (LinearLayout) convertView;
        }

        // The click listener is set on every bind, so a recycled row's button acts on the hotspot
        // bound now, not the one the row showed before.
        rowView.findViewById(R.id.more_info).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStatsOptions(hotspot);
            }
        });

        // All values are exposed as TextView(s).

        for (int id : viewIds) {

            // Concatenation turns a null value into "null". The text "-999" is shown as an empty
            // string, and a view that is not a TextView is logged and skipped.
            String value = "" + hotspot.getValueForView(context, id);

            try {
                ((TextView) rowView.findViewById(id))
                    .setText(value.equals("-999") ? "" : "" + value);
            } catch (Exception ex) {
                MessageUtils.logError(TAG, ex);
            }
        }

        return rowView;
    }

    private void showStatsOptions(final Hotspot2 hotspot) {
        // If a popup is already held, it is dismissed and replaced without notifying listeners.
        // Listeners therefore see a single true, followed by false only when dismissOptions runs.
        if (optionsPopup != null) {
            try {
                optionsPopup.dismiss();
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        } else {
            dispatchVisibility(true);
        }
        RelativeLayout optionsPopupLayout =
            (RelativeLayout) ((Activity) context).getLayoutInflater()
                                                 .inflate(R.layout.stats_options, null);

        // The popup spans the full width, takes its height from the history_statsoptions_height
        // dimension, and is anchored to the bottom of the Activity's decor view.
        optionsPopup = new PopupWindow(optionsPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
            (int) context.getResources().getDimension(R.dimen.history_statsoptions_height));
        optionsPopup.setContentView(optionsPopupLayout);
        optionsPopup.showAtLocation(((Activity) context).getWindow().getDecorView(),
            Gravity.BOTTOM, 0, 0);
        optionsPopupLayout.findViewById(R.id.cancel_options_button)
                          .setOnClickListener(new View.OnClickListener() {
                              @Override public void onClick(View v) {
                                  dismissOptions();
                              }
                          });
        optionsPopupLayout.findViewById(R.id.usage_stats_button)
                          .setOnClickListener(new View.OnClickListener() {
                              @Override public void onClick(View v) {
                                  hotspot.openStats(context);
                                  dismissOptions();
                              }
                          });
        optionsPopupLayout.findViewById(R.id.forget_network_button)
                          .setOnClickListener(new View.OnClickListener() {
                              @Override public void onClick(View v) {
                                  // The "show_forget_warning" flag in the "default" preferences
                                  // defaults to true. The confirmation dialog appears unless that
                                  // flag is stored as false; in that case the saved network is
                                  // removed at once and no toast is shown.
                                  SharedPreferences pref = context.getSharedPreferences("default",
                                      Activity.MODE_PRIVATE);

                                  if (pref.getBoolean("show_forget_warning", true)) {
                                      AlertDialog.Builder forgetDialog =
                                          new AlertDialog.Builder(context);

                                      Resources r = context.getResources();

                                      forgetDialog.setTitle(String.format(
                                          r.getString(R.string.forget_network_confirm),
                                          hotspot.getVenueName()));

                                      // Stars choose the explanation text. With integers, fewer
                                      // than 1 gives strongly_reco, exactly 1 gives reco, and 2 or
                                      // more gives no_reco. For example, 0 stars gives
                                      // strongly_reco and 3 stars gives no_reco.
                                      int recoStatus =
                                          hotspot.getUsageStats().getStars();

                                      int recoTxt = R.string.explain_forget_txt_strongly_reco;

                                      if (recoStatus < 1) {
                                          recoTxt = R.string.explain_forget_txt_strongly_reco;
                                      } else if (recoStatus < 2) {
                                          recoTxt = R.string.explain_forget_txt_reco;
                                      } else {
                                          recoTxt = R.string.explain_forget_txt_no_reco;
                                      }

                                      // The chosen recommendation sentence is inserted into the
                                      // explain_forget_txt template to form the dialog message.
                                      String txt = String.format(
                                          r.getString(R.string.explain_forget_txt),
                                          r.getString(recoTxt));

                                      forgetDialog.setMessage(txt);
                                      forgetDialog.setPositiveButton(R.string.ok,
                                          new DialogInterface.OnClickListener() {
                                              @Override public void onClick(DialogInterface dialog,
                                                  int which) {
                                                  dialog.dismiss();
                                                  // The saved network is removed only on OK; Cancel
                                                  // closes the dialog and leaves the network saved.
                                                  hotspot.removeSavedNetwork(context);
                                                  Toast.makeText(context,
                                                      R.string.will_no_longer_connect,
                                                      Toast.LENGTH_LONG).show();
                                              }
                                          });
                                      forgetDialog.setNegativeButton(R.string.cancel,
                                          new DialogInterface.OnClickListener() {
                                              @Override public void onClick(DialogInterface dialog,
                                                  int which) {
                                                  dialog.dismiss();
                                              }
                                          });
                                      AlertDialog alert = forgetDialog.create();
                                      alert.show();
                                  } else {
                                      hotspot.removeSavedNetwork(context);
                                  }
                                  // The popup closes as soon as the button is tapped, while the
                                  // confirmation dialog, if one was shown, stays up independently.
                                  dismissOptions();
                              }
                          });
    }

    /**
     * Works with no popup open: it still sends false to listeners and leaves the field null, so
     * the next showStatsOptions call notifies true again.
     */
    public void dismissOptions() {
        try {
            if (optionsPopup != null) {
                optionsPopup.dismiss();
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
        dispatchVisibility(false);
        optionsPopup = null;
    }

    private void dispatchVisibility(boolean visibility) {
        for (VisibilityListener listener : listeners) {
            listener.onVisibilityChanged(visibility);
        }

    }

    public void addListener(VisibilityListener listener) {
        listeners.add(listener);
    }

    /**
     * Notified through dispatchVisibility: true when the options popup appears with none already
     * held, and false each time dismissOptions runs.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
