/*
 * A two-segment ascending/descending sort control. A click on either half flips the state rather
 * than choosing that half, notifies the listener and repaints through updateViews(). The listener
 * is static, so it is shared by every instance and replaced by each setListener() call.
 * setAscending() and setSelected() change the state without notifying anyone.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustSortToggle extends RelativeLayout {
    int width, height;
    /**
     * Starts as ascending, so a fresh toggle shows the left half selected.
     */
    boolean ascending = true;

    private View ascBackground, descBackground;
    private TextView ascText, descText;
    private ImageView ascArrow, descArrow;

    private int selectedColor, unselectedColor;

    private Context context;

    /**
     * Static, so a change in any toggle reaches the single most recently registered listener.
     */
    static CustSortToggleListener listener;

    public interface  CustSortToggleListener {
        void onSortChanged(boolean ascending);
    }

    /**
     * This constructor delegates to the AttributeSet constructor, which loads colors and inflates
     * and wires the views.
     */
    public CustSortToggle(Context context) {
        this(context, null);
    }

    /**
     * initColors() must run before updateViews(), which reads the two colours.
     */
    public CustSortToggle(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initColors(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this view; the value
        // returned is this view.
        RelativeLayout rootLayout = (RelativeLayout)inflater.inflate(R.layout.sort_toggle, this);
        ascBackground = rootLayout.findViewById(R.id.asc_bg);
        descBackground = rootLayout.findViewById(R.id.desc_bg);
        ascText = (TextView) rootLayout.findViewById(R.id.asc_text);
        descText = (TextView) rootLayout.findViewById(R.id.desc_text);
        ascArrow = (ImageView) rootLayout.findViewById(R.id.asc_arrow);
        descArrow = (ImageView) rootLayout.findViewById(R.id.desc_arrow);

        updateViews();

        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the half that is already selected flips the order too.
                ascending = !ascending;
                // The listener is told before the views repaint.
                if(listener != null)
                    listener.onSortChanged(ascending);
                updateViews();
            }
        };

        ascBackground.setOnClickListener(clickListener);
        descBackground.setOnClickListener(clickListener);
    }

    public void setAscending(boolean ascending){
        this.ascending = ascending;
        updateViews();
    }

    /**
     * Exactly one half is highlighted: the selected side gets the teal background, white text and
     * white arrow, the other side the white background, teal text and green arrow.
     */
    final void updateViews(){
        ascBackground.setBackgroundResource(ascending? R.drawable.teal_selector_leftrounded : R.drawable.white_selector_leftrounded);
        ascText.setTextColor(ascending? selectedColor : unselectedColor);
        ascArrow.setImageResource(ascending? R.drawable.arrow_up_white : R.drawable.arrow_up_green);

        descBackground.setBackgroundResource(ascending? R.drawable.white_selector_rightrounded : R.drawable.teal_selector_rightrounded);
        descText.setTextColor(ascending? unselectedColor : selectedColor);
        descArrow.setImageResource(ascending? R.drawable.arrow_down_green : R.drawable.arrow_down_white);
    }

    @Override
    public void setSelected(boolean selected) {

        ascending = selected;
        updateViews();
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

    public static void setListener(CustSortToggleListener l) {
        listener = l;
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void initColors(Context context) {
        this.context = context;
        // White is used for the selected text because the selected half has a teal background, and
        // teal for the text on the white half.
        selectedColor = this.context.getResources().getColor(R.color.white);
        unselectedColor = this.context.getResources().getColor(R.color.osm_teal);
    }

}
