/*
 * A dialog row showing an icon, a title and a statistic value. The XML constructor reads the icon
 * resource and the title from the CustWifistatDialogitem styleable; afterwards setStatValue()
 * fills only the value. The one-argument constructor sets neither icon nor title.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustWifistatDialogitem extends RelativeLayout {

    int width, height;

    private RelativeLayout itemLayout;

    private TextView statText;

    private Context context;

    public CustWifistatDialogitem(Context context) {
        super(context);
        setContext(context);

        // Inflating with this as the root attaches the row's children to this view.
        itemLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.single_wifistat_dialogitem, this);
        statText = (TextView)itemLayout.findViewById(R.id.stat);
    }

    public CustWifistatDialogitem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContext(context);

        TypedArray arguments = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustWifistatDialogitem);

        LayoutInflater inflater = LayoutInflater.from(context);
        itemLayout = (RelativeLayout)inflater.inflate(R.layout.single_wifistat_dialogitem, this);
        TextView statTitleView = (TextView)itemLayout.findViewById(R.id.stat_title);
        // Index 1 is the title attribute; when it is absent, getString() returns null and the
        // title shows as empty.
        statTitleView.setText(arguments.getString(1));
        ImageView icon = (ImageView)itemLayout.findViewById(R.id.icon);

        // Index 0 is the icon; a missing attribute passes 0 to setImageResource().
        icon.setImageResource(arguments.getResourceId(0, 0));
        // After recycle() the TypedArray must not be read again, so every attribute is read above
        // this line.
        arguments.recycle();

        statText = (TextView)itemLayout.findViewById(R.id.stat);
    }

    /**
     * Sets the value shown in the stat text view.
     */
    public void setStatValue(String statValue){
        // Both constructors set statText, so this works however the row was created.
        statText.setText(statValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(desiredWidth, desiredHeight);
        setSize(desiredWidth, desiredHeight);
        // super.onMeasure() measures the inflated children and sets the final measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    private void setContext(Context context) {

        this.context = context;

    }


}
