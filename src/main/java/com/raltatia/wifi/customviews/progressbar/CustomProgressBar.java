/*
 * Draws a small busy indicator whose animation style and colour come from layout attributes.
 * Construction reads the attributes, builds one fill Paint and picks a BaseIndicator subtype.
 * Drawing and animation are handed to that indicator, which receives this view through setView.
 * Animators first start after the first layout pass, are cancelled on detach, start again on a
 * later attach, and are ended or started when visibility changes. Unless the parent gives an exact
 * size, the view measures 45dp square at most.
 */
package com.raltatia.wifi.customviews.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raltatia.wifi.R;

public class CustomProgressBar extends View {

    private int indicatorType;
    private int color;

    /**
     * One Paint serves the whole view and goes to the indicator on every draw, so whatever the
     * indicator sets on it, such as alpha, carries over until it is set again.
     */
    private Paint paint;
    private BaseIndicator indicator;
    /**
     * Set true by the first onLayout; onAttachedToWindow reads it to know whether animators were
     * already made once.
     */
    private boolean started;

    public CustomProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        // Index 1 of the CustomProgressBar styleable holds the type and defaults to 2, which
        // createIndicator turns into FadingCircles; index 0 holds the colour and defaults to
        // white.
        indicatorType = a.getInt(1, 2);
        color = a.getColor(0, Color.WHITE);
        a.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        createIndicator();
    }

    private void createIndicator() {
        switch (indicatorType) {
            case 1:
                indicator = new FastRoundBars();
                break;
            case 2:
                indicator = new FadingCircles();
                break;
            case 3:
                indicator = new ScalingCircles();
                break;
        }
        indicator.setView(CustomProgressBar.this);
    }

    /**
     * EXACTLY gives the spec size, AT_MOST the smaller of default and spec size, and anything else
     * the default; e.g. a default of 90 px gives 60 with AT_MOST 60, 200 with EXACTLY 200 and 90
     * with UNSPECIFIED.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int size = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            size = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            size = Math.min(defaultSize, specSize);
        }

        return size;
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so repeated calls with the same value neither restart nor
        // end the animation; VISIBLE starts it, while GONE and INVISIBLE end it.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                indicator.performAction(BaseIndicator.AnimationAction.END);
            } else {
                indicator.performAction(BaseIndicator.AnimationAction.START);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On a later attach the animators cancelled at detach are created again.
        if (started) {
            startAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        indicator.performAction(BaseIndicator.AnimationAction.CANCEL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // animators are created once, after the first layout pass
        if (!started) {
            started = true;
            startAnimations();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides default to 45dp, so a wrap_content view is a 45dp square unless the parent
        // allows less.
        int width = measureDimension(dpToPx(45), widthMeasureSpec);
        int height = measureDimension(dpToPx(45), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    void startAnimations() {
        indicator.initAnimators();
    }

    /**
     * Scales by the display density and truncates: 45dp at density 1.5 is 67.5, returned as 67 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (density * dp);
    }
}
