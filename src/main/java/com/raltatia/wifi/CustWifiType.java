/*
 * Draws a rounded badge for a Wi-Fi access type ("free", "paid", "private" or "unknown"). Fill
 * colours, stroke colours and labels live in static maps that every constructor refills from
 * resources; updateViews() reads them to tint the background, draw a solid or dashed stroke, and
 * switch between the label with its icon and the unknown icon. The type comes from the XML
 * attribute or from setType(), and null becomes "unknown". The one-argument constructor never
 * calls updateViews(), so that badge is styled only after setType().
 */
package com.raltatia.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class CustWifiType extends RelativeLayout {

    int width, height;

    /**
     * Shared by all instances and keyed by the four type strings; values are colour ints or label
     * strings.
     */
    private static final HashMap colorByType = new HashMap(),
                                darkColorByType = new HashMap(),
                                labelByType = new HashMap();

    private int strokeWidth;
    private int textPaddingLeft;
    private Context context;

    /**
     * Picks between the two layout resources, and in updateViews() enables the longer unknown-type
     * text.
     */
    private boolean large = false;

    private String type;

    private RelativeLayout rootLayout;

    public CustWifiType(Context context) {
        super(context);
        initResources(context);
        rootLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.cust_wifi_type, this);
    }

    public CustWifiType(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initResources(context);

        TypedArray arguments = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustWifiType);
        // Indexes 0 and 1 follow the order of the attributes in the CustWifiType styleable.
        type = arguments.getString(0);
        large = arguments.getBoolean(1, false);
        arguments.recycle();

        int layout_id = (large? R.layout.cust_wifi_type_large : R.layout.cust_wifi_type);

        LayoutInflater inflater = LayoutInflater.from(context);
        rootLayout = (RelativeLayout)inflater.inflate(layout_id, this);

        updateViews();
        applyAttributes(attributeSet);

    }

    /**
     * A type missing from the map, such as "Free" with a capital F, is filled black.
     */
    private int getColorForType(String type) {

        Integer c = (Integer) colorByType.get(type);

        if(c == null) {
            return Color.BLACK;
        }
        else {
            return c;
        }

    }

    /**
     * Falls back first to the "unknown" stroke colour and then to a fixed grey when the map has
     * neither entry.
     */
    private int getDarkColorForType(String type) {

        Integer c = (Integer) darkColorByType.get(type);

        if(c == null) {
            c = (Integer) darkColorByType.get("unknown");
        }

        if(c == null) {
            return 0xFF9A9A9F;
        }
        else {
            return c;
        }

    }

    /**
     * A missing label becomes the empty string; toUpperCase() uses the default locale.
     */
    private String getLabelForType(String type) {

        String label = (String) labelByType.get(type);
        if(label == null) { label = ""; }
        return label.toUpperCase();

    }

    private void updateViews() {
        if (type == null) {
            type = "unknown";
        }
        // The rootview background must be a GradientDrawable, or this cast throws. It is mutated so
        // that other badges sharing that drawable are not affected.
        GradientDrawable rootViewBackground = (GradientDrawable) rootLayout.findViewById(R.id.rootview).getBackground().mutate();

        Log.e("JTYPE2", type + "!");
        rootViewBackground.setCornerRadius(1000);
        rootViewBackground.setColor(getColorForType(type));
        rootViewBackground.setStroke(strokeWidth, getDarkColorForType(type));

        if (type.equals("unknown")) {
            // Dashes scale with the stroke: strokeWidth 2 gives 18 px dashes and 6 px gaps.
            rootViewBackground.setStroke(strokeWidth, getDarkColorForType(type), strokeWidth * 9, strokeWidth * 3);
        }
        else {
            rootViewBackground.setStroke(strokeWidth, getDarkColorForType(type));
        }

        TextView label = (TextView)rootLayout.findViewById(R.id.type);
        View unknownIcon = rootLayout.findViewById(R.id.wifi_icon_unknown);
        View wifiIcon = rootLayout.findViewById(R.id.wifi_icon);

        // Unknown hides the text label and shows the unknown icon in place of the Wi-Fi icon.
        if (type.equals("unknown")) {
            label.setPadding(0, 0, 0, 0);
            label.setTextColor(0xffa8a8a8);
            label.setVisibility(INVISIBLE);

            unknownIcon.setVisibility(VISIBLE);
            wifiIcon.setVisibility(INVISIBLE);
        }
        else {
            label.setPadding(textPaddingLeft, 0, 0, 0);
            label.setTextColor(0xffffffff);
            label.setVisibility(VISIBLE);

            unknownIcon.setVisibility(INVISIBLE);
            wifiIcon.setVisibility(VISIBLE);
        }

        label.setText(getLabelForType(type));
        // In the large layout, unknown shows the label again with the longer unknown-type string.
        if (large && type.equals("unknown")) {
            // Large layout shows the full "unknown type" text at 18dp
            label.setText(this.getResources().getString(R.string.unknown_type).toUpperCase());
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            label.setVisibility(VISIBLE);
        }

        View wifiIndicator = rootLayout.findViewById(R.id.wifi_icon);
        wifiIndicator.setVisibility(type.equals("unknown") ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(desiredWidth, desiredHeight);
        setSize(desiredWidth, desiredHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyAttributes(AttributeSet attributeSet) {
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @SuppressWarnings("deprecation")
    private void initResources(Context context) {

        this.context = context;
        Resources r = this.context.getResources();

        CustWifiType.colorByType.put("free", r.getColor(R.color.osm_green));
        CustWifiType.colorByType.put("paid", r.getColor(R.color.osm_blue));
        CustWifiType.colorByType.put("private", r.getColor(R.color.osm_mauve));
        CustWifiType.colorByType.put("unknown", r.getColor(R.color.clear));

        CustWifiType.darkColorByType.put("free", r.getColor(R.color.osm_dark_green));
        CustWifiType.darkColorByType.put("paid", r.getColor(R.color.osm_dark_blue));
        CustWifiType.darkColorByType.put("private", r.getColor(R.color.osm_dark_mauve));
        CustWifiType.darkColorByType.put("unknown", r.getColor(R.color.osm_grey));

        CustWifiType.labelByType.put("free", r.getString(R.string.free));
        CustWifiType.labelByType.put("paid", r.getString(R.string.paid));
        CustWifiType.labelByType.put("private", r.getString(R.string.priv));
        CustWifiType.labelByType.put("unknown", r.getString(R.string.unknown));

        float density = r.getDisplayMetrics().density;
        // Truncated to an int: density 1.5 gives 1.875 and a stroke of 1 px, density 3 gives 3 px,
        // and density 0.75 gives 0, so no stroke is drawn.
        strokeWidth = (int) (density * 1.25);

        // getDimension() returns pixels, which are truncated here for setPadding().
        textPaddingLeft = (int)r.getDimension(R.dimen.single_wifi_type_text_padding);
    }

    /**
     * Accepts null as "unknown" and redraws at once; the view must already be inflated, which both
     * constructors ensure.
     */
    public void setType(String type) {

        if(type == null) {
            type = "unknown";
            this.type = type;
        }
        this.type = type;
        updateViews();
    }


}
