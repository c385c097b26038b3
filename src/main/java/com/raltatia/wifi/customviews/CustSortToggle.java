/*
 * Draws a two-part ascending/descending sort switch and reports changes through one static
 * SortListener shared by all instances. Clicking either half flips the current direction, notifies
 * the listener and repaints both halves. setAscending and the overridden setSelected set the
 * direction without notifying anyone. initResources must run before inflation and updateViews,
 * because it supplies the context used to inflate and the colors used to paint.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;

public class CustSortToggle extends RelativeLayout {
    // Listener
    private static SortListener listener;

    // Context
    private Context context;

    // Size
    int width, height;

    private int tealColor, whiteColor;

    private boolean ascending = true;

    private View ascView, descView;
    private TextView ascText, descText;
    private ImageView ascArrow, descArrow;

    public CustSortToggle(Context context) {
        this(context, null);
    }

    public CustSortToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Context
        initResources(context);

        // Inflate Layout
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.sort_toggle, this);

        // Set view/text references
        ascView = contentView.findViewById(R.id.asc_bg);
        descView = contentView.findViewById(R.id.desc_bg);
        ascText = (TextView) contentView.findViewById(R.id.asc_text);
        descText = (TextView) contentView.findViewById(R.id.desc_text);
        ascArrow = (ImageView) contentView.findViewById(R.id.asc_arrow);
        descArrow = (ImageView) contentView.findViewById(R.id.desc_arrow);

        updateViews();

        // Set the on click listener. Toggle selection, raise listener event, and update views.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles rather than taking the clicked half, so clicking the half that is
                // already active also reverses the order.
                ascending = !ascending;
                if(CustSortToggle.listener != null) {
                    CustSortToggle.listener.onSortChanged(ascending);
                }
                updateViews();
            }
        };
        ascView.setOnClickListener(listener);
        descView.setOnClickListener(listener);
    }

    public void setAscending(boolean isAscending) {
        ascending = isAscending;
        updateViews();
    }

    private void updateViews() {
        // The active half gets a teal background with white text and arrow, and the other half a
        // white background with teal text and arrow. Both halves are repainted from the one flag,
        // so they always show opposite states.
        ascView.setBackgroundResource(ascending ? R.drawable.teal_selector_leftrounded : R.drawable.white_selector_leftrounded);
        ascText.setTextColor(ascending ? whiteColor : tealColor);
        ascArrow.setImageResource(ascending ? R.drawable.arrow_up_white : R.drawable.arrow_up_green);

        descView.setBackgroundResource(ascending ? R.drawable.white_selector_rightrounded : R.drawable.teal_selector_rightrounded);
        descText.setTextColor(ascending ? tealColor : whiteColor);
        descArrow.setImageResource(ascending ? R.drawable.arrow_down_green : R.drawable.arrow_down_white);
    }

    @Override
    public void setSelected(boolean _ascending) {
        ascending = _ascending;
        updateViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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

    private void initResources(Context _context) {
        this.context = _context;

        Resources resources = this.context.getResources();
        whiteColor = resources.getColor(R.color.white);
        tealColor = resources.getColor(R.color.osm_teal);
    }

    public static void setListener(SortListener _listener) {
        listener = _listener;
    }

    public interface SortListener {
        void onSortChanged(boolean _ascending);
    }
}
