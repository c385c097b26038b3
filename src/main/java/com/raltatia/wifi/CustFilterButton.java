/*
 * A filter chip that behaves like one choice in a radio group of sort options. Every live instance
 * sits in a static list; a click reports this button's filter name to the static listener, selects
 * this button and deselects the rest. The static setSelectionById and setSelectionByName set the
 * whole group from outside, translating between filter names and view ids through two parallel
 * arrays. Selection only swaps the background drawables of the inflated root and circle views.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CustFilterButton extends RelativeLayout {


    /**
     * Parallel to filterIds: the name at index i belongs to the view id at index i, so "distance"
     * maps to R.id.filter_distance.
     */
    private static String filterNames[] = {"last_used", "distance", "times_conn", "name", "data_used", "time_conn"};
    private static int filterIds[] = {R.id.filter_date, R.id.filter_distance, R.id.filter_timesconnected, R.id.filter_wifiname, R.id.filter_dataused, R.id.filter_timeconnected};
    private RelativeLayout contentLayout;
    private boolean selected = false;
    private Context context;
    int width;
    int height;
    private View rootView;
    private View circleView;
    /**
     * Instances are added when created or attached and removed when detached from the window.
     */
    static ArrayList<CustFilterButton> instances = new ArrayList<CustFilterButton>();
    /**
     * Shared by all instances; the click handler calls it without a null check, so setListener
     * must run before a chip is clicked.
     */
    static CustFilterButtonListener listener;

    public CustFilterButton(Context context) {
        super(context);
        setContext(context);

    }


    public CustFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustFilterButton);
        // Attribute index 1 of the styleable gives the starting selection, default false; index 0
        // below gives the label text.
        selected = a.getBoolean(1, false);

        LayoutInflater li = LayoutInflater.from(context);
        // With this view as root, inflate attaches the layout and returns this view itself, so
        // contentLayout is this button.
        contentLayout = (RelativeLayout) li.inflate(R.layout.filter_button, this);
        TextView filterName = (TextView) contentLayout.findViewById(R.id.filter_name);
        filterName.setText(a.getString(0));
        a.recycle();

        rootView = findViewById(R.id.rootview);
        circleView = findViewById(R.id.filter_circle);

        updateBackground();

        // Added at construction; onAttachedToWindow adds it again only if it is not already
        // present.
        instances.add(this);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the name for this view's id; an id that is not in filterIds reports "".
                listener.onFilterSelected(getFilterNameById(getId()));
                setSelected(true);
                // Deselects every other registered chip, so exactly one in the list stays selected
                // after a click.
                for (CustFilterButton cfb : instances) {
                    if (cfb != CustFilterButton.this) {
                        cfb.setSelected(false);
                    }
                }

            }
        });


    }


    /**
     * An id that matches no chip, such as the -1 from an unknown name, deselects them all.
     */
    public static void setSelectionById(int id) {
        for (CustFilterButton cfb : instances) {
            cfb.setSelected((id == cfb.getId()));
        }
    }


    private static int getFilterIdByName(String viewName) {
        int i = 0;
        for (String fid : filterNames) {
            if (fid.equals(viewName)) {
                return filterIds[i];
            }
            i++;
        }

        // -1 is returned when no name matches, and setSelectionById then selects no chip.
        return -1;


    }

    static String getFilterNameById(int id) {
        int i = 0;
        for (int fid : filterIds) {
            if (fid == id) {
                return filterNames[i];
            }
            i++;
        }
        return "";


    }

    public static void setSelectionByName(String name) {
        setSelectionById(getFilterIdByName(name));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The contains check keeps the list free of duplicates, since the constructor has already
        // added this instance.
        if (!instances.contains(this)) {
            instances.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed so that detached chips are no longer toggled by clicks or the static selection
        // calls.
        instances.remove(this);
    }


    private void updateBackground() {
        rootView.setBackgroundResource(selected ? R.drawable.teal_rounded : R.drawable.flat_selector);
        circleView.setBackgroundResource(selected ? R.drawable.circle_teal_filled : R.drawable.circle_teal_empty);
    }


    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so the View's built-in selected state stays as it was; only the
        // drawables show the selection.
        this.selected = selected;
        updateBackground();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the spec mode and stored through setSize, then
        // super.onMeasure sets the measured size that finally counts.
        int dimension_width = MeasureSpec.getSize(widthMeasureSpec); //This will return the appropriate width given by the mesaure spec
        int nWidth = (int) (dimension_width);
        int dimension_height = MeasureSpec.getSize(heightMeasureSpec); //This will return the appropriate height given by the mesaure spec
        int nHeight = (int) (dimension_height);
        setMeasuredDimension(nWidth, nHeight);
        setSize(nWidth, nHeight);


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;

    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * The listener is replaced, not added to, so only the most recent one gets selections.
     */
    public static void setListener(CustFilterButtonListener l) {
        listener = l;
    }

    public static void clearListener() {
        listener = null;
    }

    public interface CustFilterButtonListener {
        public void onFilterSelected(String name);
    }

}
