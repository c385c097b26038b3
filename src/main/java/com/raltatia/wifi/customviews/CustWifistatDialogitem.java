/*
 * Shows one labelled statistic row for a dialog. The constructor inflates the row layout and fills
 * its title and icon from XML attributes, and callers then set the value text with setStatValue.
 * The value view is looked up once in the constructor and reused on every update.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;

public class CustWifistatDialogitem extends RelativeLayout {
    // Context
    private Context context;

    // Size
    int width, height;
    private TextView statView;

    public CustWifistatDialogitem(Context context) {
        this(context, null);
    }

    public CustWifistatDialogitem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Context
        setContext(context);

        // Get Attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustWifistatDialogitem);

        // Inflate Layout
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.single_wifistat_dialogitem, this);

        // STAT TITLE
        TextView statTitleView = (TextView) contentView.findViewById(R.id.stat_title);
        // Index 1 of the CustWifistatDialogitem styleable is the title and index 0 is the icon.
        // Both must be read before the recycle call below.
        statTitleView.setText(a.getString(1));

        // ICON
        ImageView iconView = (ImageView) contentView.findViewById(R.id.icon);
        // When no icon attribute is given, the resource id defaults to 0.
        iconView.setImageResource(a.getResourceId(0, 0));

        a.recycle();
        // Looked up after the attributes are recycled, since it needs only the inflated layout.
        statView = (TextView) contentView.findViewById(R.id.stat);
    }

    public void setStatValue(String stat) {
        // Changes only the value text; the title and icon keep what was read from XML.
        statView.setText(stat);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is a fixed-size layout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Records the spec sizes in the width and height fields.
        setSize(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setSize(int _width, int _height) {
        width = _width;
        height = _height;
    }

    private void setContext(Context _context) {
        this.context = _context;
    }

}
