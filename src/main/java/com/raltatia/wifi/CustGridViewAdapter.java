/*
 * Supplies a grid with one square image cell per URL string in a list, loading each image through
 * Picasso. A position serves as the item id, and getItem returns the URL at that position.
 * SquaredImageView sets its measured height to equal its measured width, which keeps every cell
 * square.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CustGridViewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The constructor replaces this empty list with the caller's list itself, so changes the
     * caller makes are seen here.
     */
    private List urls = new ArrayList();

    public CustGridViewAdapter(Context context, ArrayList urls) {
        this.context = context;
        this.urls = urls;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be a SquaredImageView for this cast to succeed.
        SquaredImageView view = (SquaredImageView) convertView;
        if (view == null) {
            view = new SquaredImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Get the image URL for the current position.
        String url = (String) getUrlAt(position);
        Picasso mPicasso = Picasso.with(context);
        // The placeholder shows while loading and a clear drawable on failure; fit() with
        // centerCrop() scales the image to the cell.
        mPicasso.load(url).placeholder(
                R.drawable.placeholder_image)
                .error(R.drawable.clear).fit()
                .centerCrop().tag(context).into(view);

        return view;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return getUrlAt(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public String getUrlAt(int position) {

        // The element must be a String; an out-of-range position throws from the list.
        return (String) urls.get(position);
    }

    final class SquaredImageView extends ImageView {

        public SquaredImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Width is used for both sides, so a cell measured 240 wide becomes 240 by 240.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
