package com.raltatia.wifi.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size so a single line fits the width, never growing past the size
 * it had at construction.
 */
public class AutoAdjustableTextView extends TextView {
    private float originalTextSize;

    // Paint object used for measuring text.
    private Paint paint;

    public AutoAdjustableTextView(Context context) {
        super(context);
        initPaint();
    }

    public AutoAdjustableTextView(Context context, AttributeSet atts) {
        super(context, atts);
        initPaint();
    }

    // Grab the paint and size of the initial state of the TextView, and create the Paint for itself.
    private void initPaint() {
        paint = new Paint();
        paint.set(getPaint());
        // Upper bound for every later fit, so the text never grows beyond this.
        originalTextSize = getTextSize();
    }

    // Use current paint to set to an appropriate text size based on the given text and text view width.
    private void fitText(String text, int viewWidth) {
        // Nothing to fit before layout, when the width is 0, or when the text is empty.
        if(viewWidth <= 0 || text.isEmpty()) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();

        // Only fit the text when the available space is bigger than 2px.
        if(availableWidth > 2) {
            // Re-copy the current paint so typeface or style changes since construction are
            // measured too.
            paint.set(getPaint());
            paint.setTextSize(originalTextSize);

            // If the needed amount of space is bigger than the available space, binary search for the best font size.
            if (paint.measureText(text) <= availableWidth) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            } else {
                float high = originalTextSize;
                // The lower bound is 2px. If even 2px overflows, the result stays 2.
                float low = 2;
                float testTextSize;

                // Stop once the search range is within half a pixel.
                while (high - low > 0.5) {
                    testTextSize = (float) (high + low) / 2;
                    paint.setTextSize(testTextSize);

                    if (paint.measureText(text) >= availableWidth) {
                        high = testTextSize; // Look left.
                    } else {
                        low = testTextSize; // Look right.
                    }
                }

                // Use low, the largest size known to fit; high may still overflow.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When measuring, get a text size according to the new layout parameters.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        fitText(getText().toString(), parentWidth);
        // Width is taken from the spec size regardless of mode, so under wrap_content this fills
        // the parent.
        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // When text changes, get a text size according to the new text.
        fitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // When size changes, similar to onTextChanged and
        // onMeasure, we size the text to the new width.
        if (w != oldw || h != oldh) {
            fitText(getText().toString(), w);
        }
    }
}
