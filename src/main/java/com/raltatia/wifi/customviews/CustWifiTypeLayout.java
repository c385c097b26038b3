/*
 * Renders a pill-shaped badge for a Wi-Fi access type ("free", "paid", "private" or "unknown")
 * with a fill color, a darker outline, a label and an icon. The constructor fills static color and
 * label tables from resources, reads the type and size attributes, inflates the large or normal
 * layout and paints it through updateView. setType repaints the badge for a new type later. Known
 * types get a solid outline, a visible label and the normal icon. "unknown" or a null type gets a
 * dashed outline, hides the label and shows a separate icon.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;

import java.util.HashMap;

public class CustWifiTypeLayout extends RelativeLayout {
    private static final String TAG = CustWifiTypeLayout.class.getSimpleName();

    // Context
    private Context context;

    int width, height;

    private RelativeLayout rootLayout;

    private boolean large = false;

    private String type;

    private int strokeWidth, textPadding;

    /**
     * These tables are static and shared by all instances, and each construction puts the same
     * four keys again from that context's resources.
     */
    private static final HashMap<String, Integer> typeColors = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> darkTypeColors = new HashMap<String, Integer>();
    private static final HashMap<String, String> typeLabels = new HashMap<String, String>();

    public CustWifiTypeLayout(Context context) {
        this(context, null);
    }

    public CustWifiTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Context
        initResources(context);

        width = 0;

        // Read the type and size from the custom attributes provided.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustWifiTypeLayout);
        // Index 1 of the CustWifiTypeLayout styleable is the type and index 0 is the size flag. A
        // missing type stays null until updateView turns it into "unknown".
        type = a.getString(1);
        large = a.getBoolean(0, false);
        a.recycle();

        // Inflate Layout
        int layoutId = large ? R.layout.cust_wifi_type_large : R.layout.cust_wifi_type;
        rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(layoutId, this);

        updateView();

        applyAttributes(attrs);
    }

    private int getColor(String type) {
        Integer color = typeColors.get(type);
        // A type missing from the table, such as a misspelt one, is filled black.
        return (color !=  null) ? color :  Color.BLACK;
    }

    private int getDarkColor(String type) {
        Integer color = darkTypeColors.get(type);
        if(color ==  null) {
            // An unmatched type borrows the "unknown" outline color, and the fixed ARGB constant
            // is used only if that entry is missing too.
            color = darkTypeColors.get("unknown");
        }
        return (color !=  null) ? color :  0xFF9A9A9F;
    }

    private String getLabel(String type) {
        String label = typeLabels.get(type);
        label = (label != null) ? label : "";

        // A type without a label shows an empty string, and labels are upper-cased in the default
        // locale.
        return label.toUpperCase();
    }

    private void updateView() {
        type = (type == null) ? "unknown" : type; // Fall back to "unknown" when no type is set.
        View rootView = rootLayout.findViewById(R.id.rootview);
        // Assumes the inflated root background is a GradientDrawable; it is mutated so that other
        // views sharing that drawable are not affected.
        GradientDrawable bgDrawable = (GradientDrawable) rootView.getBackground().mutate();
        // The radius is far larger than the view, so both short ends draw as full semicircles on
        // any badge under 2000 px tall.
        bgDrawable.setCornerRadius(1000); // Semi-circle.
        bgDrawable.setColor(getColor(type));
        bgDrawable.setStroke(strokeWidth, getDarkColor(type));

        // Change type's layout depending on whether the thing is "unknown" or not.
        if (type.equals("unknown")) {
            // Gives the unknown type a dashed outline: with strokeWidth 2, each dash is 18 px long
            // and each gap 6 px.
            bgDrawable.setStroke(strokeWidth, getDarkColor(type), 9*strokeWidth, 3*strokeWidth);
        } else {
            bgDrawable.setStroke(strokeWidth, getDarkColor(type));
        }
        TextView typeText = (TextView) rootLayout.findViewById(R.id.type);
        View wifi_icon_unknown = rootLayout.findViewById(R.id.wifi_icon_unknown);
        View wifi_icon = rootLayout.findViewById(R.id.wifi_icon);
        if (type.equals("unknown")) {
            // For unknown, the label is hidden and its padding dropped, the unknown icon is shown
            // and the normal icon is hidden.
            typeText.setPadding(0, 0,0,0);
            typeText.setTextColor(0xFFA8A8A8);
            typeText.setVisibility(View.INVISIBLE);
            wifi_icon_unknown.setVisibility(View.VISIBLE);
            wifi_icon.setVisibility(View.INVISIBLE);
        } else {
            typeText.setPadding(textPadding, 0,0,0);
            typeText.setTextColor(0xFFFFFFFF);
            typeText.setVisibility(View.VISIBLE);
            wifi_icon_unknown.setVisibility(View.INVISIBLE);
            wifi_icon.setVisibility(View.VISIBLE);
        }

        typeText.setText(getLabel(type));
        // On a large badge only, the table label for unknown is replaced with the unknown_type
        // string at 18 dp.
        if (large && type.equals("unknown")) {
            typeText.setText(getResources().getString(R.string.unknown_type).toUpperCase());
            typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }

        rootLayout.findViewById(R.id.wifi_icon).setVisibility(type.equals("unknown") ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is a fixed-size layout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        setSize(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyAttributes(AttributeSet attrs) {

    }

    private void setSize(int _width, int _height) {
        width = _width;
        height = _height;
    }

    private void initResources(Context _context) {
        this.context = _context;

        Resources resources = context.getResources();

        typeColors.put("free", resources.getColor(R.color.osm_green));
        typeColors.put("paid", resources.getColor(R.color.osm_blue));
        typeColors.put("private", resources.getColor(R.color.osm_mauve));
        typeColors.put("unknown", resources.getColor(R.color.clear));

        darkTypeColors.put("free", resources.getColor(R.color.osm_dark_green));
        darkTypeColors.put("paid", resources.getColor(R.color.osm_dark_blue));
        darkTypeColors.put("private", resources.getColor(R.color.osm_dark_mauve));
        darkTypeColors.put("unknown", resources.getColor(R.color.osm_grey));

        typeLabels.put("free", resources.getString(R.string.free));
        typeLabels.put("paid", resources.getString(R.string.paid));
        typeLabels.put("private", resources.getString(R.string.priv));
        typeLabels.put("unknown", resources.getString(R.string.unknown));

        // The outline width is 1.25 dp truncated to whole pixels. Density 2.0 gives 2 px, and
        // density 1.5 gives 1 px because 1.875 is truncated.
        strokeWidth = (int) (1.25 * resources.getDisplayMetrics().density);
        textPadding = (int) resources.getDimension(R.dimen.single_wifi_type_text_padding);
    }

    public void setType(String _type) {
        // A null type becomes "unknown", matching the constructor's fallback in updateView.
        if(_type == null) {
            _type = "unknown";
            type = "unknown";
        }

        type = _type;
        updateView();
    }

}
