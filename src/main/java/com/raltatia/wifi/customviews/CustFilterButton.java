/*
 * Implements a radio-like group of filter buttons that share one static listener and one static
 * list of live instances. Inflating from XML reads the label and the initial selection, registers
 * the button in allButtons and wires a click handler. That handler reports the filter name for the
 * view id, selects this button and deselects every other registered one. The static
 * setSelectionById and setSelectionByName set the group's state from outside without notifying the
 * listener, while window attach and detach keep the list current.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;

/**
 * Filter button group. The listener and allButtons are static, so all instances in the process
 * share them. Buttons are removed from allButtons when detached from their window, and added
 * again when re-attached.
 */
public class CustFilterButton extends RelativeLayout {
    private static final String TAG = CustFilterButton.class.getSimpleName();

    /**
     * One listener serves every button. setListener replaces it and clearListener sets it back to
     * null, after which clicks still change the selection but report nothing.
     */
    private static FilterListener listener;

    // Filter names, matched by index to the filter view ids below.
    private static String[] filterNames = {"last_used", "distance", "times_conn", "name", "data_used", "time_conn", "relevant", "nearest", "quality", "date", "name", "distance"};
    /**
     * Must keep the same length and order as filterNames, because lookups pair the two arrays by
     * index. "name" and "distance" each appear twice, so two different ids map to each of those
     * names.
     */
    private static int[] filterIds = {R.id.filter_date, R.id.filter_distance, R.id.filter_timesconnected, R.id.filter_wifiname, R.id.filter_dataused, R.id.filter_timeconnected, R.id.filter_most_relevant, R.id.filter_nearest, R.id.filter_best_quality, R.id.filter_by_date, R.id.filter_by_name, R.id.filter_by_distance};

    /** Keep track of all sort buttons, and when one is selected, select self and deselect others. **/
    private static ArrayList<CustFilterButton> allButtons = new ArrayList<CustFilterButton>();

    // Context
    private Context context;

    private View rootView, circleView;
    private RelativeLayout contentView;
    private boolean selected = false;

    public CustFilterButton(Context context) {
        super(context);
        setContext(context);
    }

    public CustFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);

        // Attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustFilterButton);
        // Index 1 of the CustFilterButton styleable is the initial selection and index 0 is the
        // label text read below. Both must be read before recycle.
        selected = a.getBoolean(1, false);

        // Inflate Layout
        contentView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.filter_button, this);

        // Set the button text according to the custom attributes provided.
        TextView buttonText = (TextView) contentView.findViewById(R.id.filter_name);
        String attr = a.getString(0);
        buttonText.setText(attr);
        a.recycle();

        rootView = findViewById(R.id.rootview);
        circleView = findViewById(R.id.filter_circle);

        updateBackground();

        // Save all buttons created when applying the selection to shift the state of all other buttons.
        allButtons.add(this);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The view id is turned into its filter name, and an id missing from filterIds
                    // yields an empty string. The listener hears of the choice before the
                    // selection visuals change.
                    listener.onFilterSelected(getNameById(getId())); // Raise flag that a button was selected.
                }
                setSelected(true);

                // Un-select all others.
                for (CustFilterButton otherButton : allButtons) {
                    if (otherButton != CustFilterButton.this) otherButton.setSelected(false);
                }
            }
        });
    }

    private void updateBackground() {
        rootView.setBackgroundResource(R.drawable.flat_selector);
        circleView.setBackgroundResource(selected ? R.drawable.circle_teal_filled : R.drawable.circle_teal_empty);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already added this button, so the contains check stops a second entry on
        // the first attach.
        if (!allButtons.contains(this)) allButtons.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the button on detach stops views that are no longer shown from being toggled by
        // other buttons or by the static setters.
        allButtons.remove(this);
        super.onDetachedFromWindow();
    }

    public interface FilterListener {
        void onFilterSelected(String newfilter);
    }

    private void setContext(Context _context) {
        this.context = _context;
    }

    public static void setSelectionById(int id) {
        for (CustFilterButton otherButton : allButtons) {
            otherButton.setSelected(id == otherButton.getId());
        }
    }

    /**
     * Logs each button's state and warns when none is selected; the warning also fires when the
     * list is empty.
     */
    public static void checkDefaultState() {
        boolean isDefault = true;
        for (CustFilterButton button : allButtons) {
            MessageUtils.logTagged(TAG, "-^- button: " + button.selected);
            isDefault = isDefault && !button.selected;
        }
        if (isDefault) MessageUtils.logTagged(TAG, "-^- No default state for filter set. Check the UI if that's the case.");
    }

    /**
     * Linear search that returns the first id whose name matches, or -1 when none does. For "name"
     * it returns filter_wifiname, never filter_by_name.
     */
    private static int getIdByName(String name) {
        int id = -1;
        int i = 0;
        for (String n : filterNames) {
            if (n.equals(name)) {
                id = filterIds[i];
                break;
            }
            i++;
        }
        return id;
    }

    private static String getNameById(int id) {
        String name = "";
        int i = 0;
        for (int n : filterIds) {
            if (n == id) {
                name = filterNames[i];
                break;
            }
            i++;
        }
        return name;
    }

    /**
     * Maps each button's id back to its name before comparing. Because of the duplicate names,
     * setSelectionByName("name") selects both the filter_wifiname and filter_by_name buttons.
     */
    public static void setSelectionByName(String name) {
        for (CustFilterButton otherButton : allButtons) {
            otherButton.setSelected(getNameById(otherButton.getId()).equals(name));
        }
    }

    public static void setListener(FilterListener _listener) {
        listener = _listener;
    }

    public static void clearListener() {
        listener = null;
    }
}
