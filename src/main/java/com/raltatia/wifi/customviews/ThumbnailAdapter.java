/*
 * Supplies a grid or list with one square image per URL, taken from the list given to the
 * constructor. getView reuses a recycled SquareImageView when one is passed in, or else builds a
 * new center-cropped one. It then has Picasso load the URL at that position into the view, showing
 * a placeholder while loading and another drawable if loading fails. Every request is tagged with
 * the context.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.raltatia.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The constructor replaces this list with the caller's list rather than a copy, so changes the
     * caller makes to it show up here once the adapter is notified.
     */
    private List<String> urls = new ArrayList<String>();

    public ThumbnailAdapter(Context context, ArrayList<String> urlList) {
        this.context = context;
        urls = urlList;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    public String getUrl(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only identifies the same URL while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareImageView picturesView;
        // A recycled view is one this method returned earlier, which is why the cast to
        // SquareImageView holds.
        picturesView = (SquareImageView) convertView;

        if (picturesView == null) {
            picturesView = new SquareImageView(context);
            picturesView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Get the image URL for the current position.
        String url = getUrl(position);

        Picasso.with(context).load(url).placeholder(R.drawable.placeholder_image).error(R.drawable.clear)
         .fit().centerCrop().tag(context).into(picturesView);

        return picturesView;
    }

    // Makes sure image is always square.
    final class SquareImageView extends ImageView {
        public SquareImageView(Context context) {
            super(context);
        }

        /**
         * The height is forced to the measured width, so a column 120px wide yields a 120 by 120
         * image whatever height the parent asked for.
         */
        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
