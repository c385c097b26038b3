/*
 * Binds leaderboard entries to rows inflated from single_leaderboard_item, reusing recycled rows
 * through a view holder kept in each row's tag. For the item at the position, getView loads the
 * picture and flag by URL and sets the name, the count and the rank text. It then styles the three
 * texts teal and bold when the entry is highlighted, or black and normal otherwise.
 */
package com.raltatia.wifi.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.models.LeaderboardItem;
import com.raltatia.wifi.utils.ImageLoader;
import com.raltatia.wifi.utils.MessageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardItem> {
    private static final String TAG = LeaderboardAdapter.class.getSimpleName();

    /**
     * Used for colour lookups in getView; the same context is also handed to the superclass.
     */
    private Context context;

    private static class LeaderboardViewHolder {
        ImageView userPicture;
        ImageView userFlag;
        TextView userName;
        TextView classificationsCount;
        TextView rank;
        boolean highlighted;
    }

    public LeaderboardAdapter(Context context, ArrayList<LeaderboardItem> items) {
        // Resource id 0 because getView inflates its own layout instead of letting ArrayAdapter do
        // it.
        super(context, 0, items);
        this.context = context;
        // Turns off Picasso's debug source indicators on images loaded for this context.
        Picasso.with(context).setIndicatorsEnabled(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //get data from adapter
        LeaderboardItem currItem = getItem(position);
        LeaderboardViewHolder holder; // view lookup cache stored in tag

        // A null convertView means no recycled row is available. The layout is inflated and its
        // views looked up once, and the holder is stored in the tag so later reuses of the row
        // skip findViewById.
        if (convertView == null) {
            //inflate layout from XML and save row view holder
            holder = new LeaderboardViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.
                    single_leaderboard_item, parent, false);
            holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.userPicture = (ImageView) convertView.findViewById(R.id.ivUserPicture);
            holder.userFlag = (ImageView) convertView.findViewById(R.id.ivUserFlag);
            holder.classificationsCount = (TextView) convertView.findViewById(R.id.tvUserClassificationsCount);
            holder.rank = (TextView) convertView.findViewById(R.id.tvUserRank);
            convertView.setTag(holder);
        } else {
            //got row view: got row view holder
            holder = (LeaderboardViewHolder) convertView.getTag();
        }


        // Each image load has its own try, so a failing picture does not stop the flag or the
        // texts from being bound; failures are only logged.
        try {
            ImageLoader.loadUrl(holder.userPicture, currItem.pictureUrl);
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        try {
            ImageLoader.loadUrl(holder.userFlag, currItem.flagUrl);
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        holder.userName.setText(currItem.name);
        // Concatenation yields a String, so the number itself is shown; setText with a bare int
        // would instead read it as a string resource id.
        holder.classificationsCount.setText(currItem.classificationsCount + "");
        // A rank of 0 is shown as "-"; any other value gets a hash prefix, so 3 becomes "#3".
        holder.rank.setText((currItem.rank != 0) ? ("#" + currItem.rank) : "-");
        holder.highlighted = currItem.highlighted;

        // Both branches set colour and typeface on all three texts because rows are recycled.
        // Without the else branch, a row that once showed a highlighted entry would keep teal bold
        // text for the next entry bound to it.
        if (currItem.highlighted) {
            holder.userName.setTextColor(
                    ContextCompat.getColor(context, R.color.wm_teal));
            holder.classificationsCount.setTextColor(
                    ContextCompat.getColor(context, R.color.wm_teal));
            holder.rank.setTextColor(
                    ContextCompat.getColor(context, R.color.wm_teal));
            holder.userName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.classificationsCount.setTypeface(Typeface.DEFAULT_BOLD);
            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.userName.setTextColor(
                    ContextCompat.getColor(context, R.color.wm_black));
            holder.classificationsCount.setTextColor(
                    ContextCompat.getColor(context, R.color.wm_black));
            holder.rank.setTextColor(
                    ContextCompat.getColor(context, R.color.wm_black));
            holder.userName.setTypeface(Typeface.DEFAULT);
            holder.classificationsCount.setTypeface(Typeface.DEFAULT);
            holder.rank.setTypeface(Typeface.DEFAULT);
        }

        return convertView;
    }
}
