/*
 * Shows text cut short with a trailing "..." at a word boundary when it needs more lines than the
 * set maximum, and reports changes in that state. Text set from outside is saved as fullText in
 * onTextChanged and marks the view for work; onDraw then lays it out against the current width
 * with StaticLayout, trims it and sets the shorter text back. A flag stops that internal setText
 * from overwriting fullText, and listeners hear only when the truncated state flips.
 */
package com.raltatia.wifi.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    /**
     * Notified from ellipsize each time truncation starts or stops.
     */
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    /**
     * The untrimmed text; ellipsize always starts from this, so a change in width or line limit
     * can show more words again.
     */
    private String fullText;
    private int maxLines;
    /**
     * maxLines is honoured only after setMaxLines has been called; until then getMaxLines reports
     * -1 and no trimming happens.
     */
    private boolean maxLinesSet;
    /**
     * Copied in setLineSpacing so that trial layouts break lines the same way as the displayed
     * text.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * True only during the internal setText inside ellipsize.
     */
    private boolean isSettingText;
    private boolean isEllipsized;
    private boolean needsEllipsize;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If the full text lays out in more lines than allowed, it is cut at the end of the last
     * allowed line, then whole trailing words are dropped until the text plus "..." fits. Example:
     * with maxLines 2 and four laid-out lines, the text is cut at getLineEnd(1), then shortened
     * back to its last space while text plus "..." still takes three lines. If no space is left,
     * the loop stops and "..." is appended even if it overflows.
     */
    private void ellipsize() {
        int maxLines = getMaxLines();
        boolean trimmed = false;
        String workingText = fullText;
        if(maxLines != -1) {
            Layout layout = buildLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                trimmed = true;
                while (buildLayout(workingText + "...").getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + "...";
            }
        }
        // setText is skipped when nothing changed, which avoids another text change and relayout.
        if (!workingText.equals(getText())) {
            isSettingText = true;
            try {
                setText(workingText);
            } finally {
                isSettingText = false;
            }
        }
        needsEllipsize = false;
        if (trimmed != isEllipsized) {
            isEllipsized = trimmed;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(trimmed);
            }
        }
    }

    /**
     * The width is the view's width minus horizontal padding, so the line breaks match the display
     * only once the view has been measured.
     */
    private Layout buildLayout(String workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        maxLinesSet = true;
        needsEllipsize = true;
    }

    @Override
    public int getMaxLines() {
        return maxLinesSet ? maxLines : -1;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }

    /**
     * Text from outside callers replaces fullText and schedules a new trim on the next draw.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!isSettingText) {
            fullText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Trimming waits for drawing, when the width is known; the built-in ellipsize is cleared
        // through super because this class's own setEllipsize ignores calls.
        if (needsEllipsize) {
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    /**
     * Calls through this method are dropped, so the built-in truncation does not compete with the
     * trimmed text.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
