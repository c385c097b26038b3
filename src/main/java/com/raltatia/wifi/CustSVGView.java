/*
 * Renders a gzip-compressed SVG raw resource, scaled to fit inside the padding, and can export
 * that rendering as a bitmap with white turned black. The first measure, or the first draw while
 * not ready, calls setSize(), which runs prepareSvg() to parse the resource, store its Picture and
 * limits, and compute one uniform scale; onDraw() then maps the Picture into the view with those
 * values. PathRecordingCanvas and SvgPath work as a pair: drawing onto the canvas records each
 * path, transformed by the canvas matrix, into the owner's svgPaths. That canvas needs its owner,
 * svgPaths and highlightPaint set beforehand.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CustSVGView extends View {

    /**
     * svgResId is a raw resource id of gzip data; loadSvgResource() returns null for anything
     * else.
     */
    private int width, height, svgResId;
    private Picture picture;
    private float paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * The SVG's top-left limit, subtracted in onDraw() so the drawing's own origin lands at the
     * padding corner.
     */
    private float limitLeft, limitTop;
    /**
     * Uniform fit factor: a 300x200 view with no padding and a 100x50 SVG gives min(300/100,
     * 200/50) = min(3, 4) = 3, so the aspect ratio is kept.
     */
    private float scale;
    /**
     * Becomes true only after an SVG loads and the width is positive; until then every measure and
     * draw retries preparation.
     */
    private boolean ready;

    List<SvgPath> svgPaths;
    Paint highlightPaint;

    public CustSVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A path with its paint, length and bounds
     */
    public static class SvgPath {
        final Path path;
        final Paint paint;
        final float length;
        final Rect bounds;
        /**
         * Both Regions are static and shared by all instances; each constructor overwrites
         * clipRegion before reading its bounds.
         */
        private static final Region clipRegion = new Region();
        /**
         * A clip spanning the whole int range keeps all of the path, so the bounds are the path's
         * own integer bounds.
         */
        private static final Region maxRegion = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

        SvgPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
            // With forceClosed false, getLength() returns the length of the first contour only,
            // not the sum of every contour.
            PathMeasure pm = new PathMeasure(path, false);
            this.length = pm.getLength();
            clipRegion.setPath(path, maxRegion);
            bounds = clipRegion.getBounds();
        }

    }

    static class PathRecordingCanvas extends Canvas {
        int width;
        int height;
        private Matrix matrix = new Matrix();
        CustSVGView owner;

        @Override
        public void drawPath(Path path, Paint paint) {
            Path newPath = new Path();
            // Captures the canvas's current transform so the stored path sits where it would have
            // been drawn.
            this.getMatrix(matrix);
            path.transform(matrix, newPath);
            // Each recorded path gets its own copy of the highlight paint, not the paint the SVG
            // drew with.
            owner.svgPaths.add(new SvgPath(newPath, new Paint(owner.highlightPaint)));
        }

        @Override
        public int getWidth() {
            return width;
        }
        @Override
        public int getHeight() {
            return height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so an UNSPECIFIED spec can give 0 and leave the
        // view unprepared.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        width = desiredWidth;

        //Measure Height
        height = desiredHeight;

        setMeasuredDimension(width, height);
        setSize(width, height);
        // super.onMeasure() runs last and sets the measured size again from getDefaultSize(), so
        // that result is the one that sticks.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        // If the widget is being measured, we need to prepare the SVGs
        if (!this.ready) this.prepareSvg();
    }

    private void prepareSvg() {

        // Use a software layer for this view
        try {
            // Called by reflection with errors ignored; the software layer means the Picture is
            // drawn on a software canvas.
            View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {}

        // Load the SVG
        SVG svg = loadSvgResource(svgResId);
        // A failed load leaves ready false, so the parse is tried again on the next measure or
        // draw.
        if (svg == null) return;

        // Measure the SVG
        RectF limits = svg.getLimits();

        // Get the Picture
        this.picture = svg.getPicture();

        // Update the limit position points
        this.limitLeft = limits.left;
        this.limitTop = limits.top;

        // Find the size of what will be rendered
        float svgWidth = limits.width();
        float svgHeight = limits.height();

        // Calculate the scale to fit the display
        this.scale = Math.min(
                // X Scale
                (width - (paddingLeft + paddingRight)) / svgWidth,
                // Y Scale
                (height - (paddingTop + paddingBottom)) / svgHeight
        );

        // Paint to use for highlights
        this.highlightPaint = new Paint();
        this.highlightPaint.setARGB(150, 255, 0, 0);
        this.highlightPaint.setStrokeWidth(10);
        this.highlightPaint.setStyle(Paint.Style.STROKE);

        // Flag as ready
        // We have to check for size > 0 because we get repeated events when size == 0
        if (this.width > 0) this.ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When not ready this frame only prepares and draws nothing; the SVG shows on a later
        // draw.
        if (!this.ready) {
            setSize(getWidth(), getHeight());
        } else {
            // Draw the SVG
            canvas.save();
            // Order matters: with limitLeft 10 and scale 2, SVG x = 10 is shifted to 0, scaled to
            // 0, then moved to paddingLeft.
            canvas.translate(paddingLeft, paddingTop);
            canvas.scale(scale, scale);
            canvas.translate(-limitLeft, -limitTop);

            picture.draw(canvas);
            canvas.restore();

            super.onDraw(canvas);
        }
    }

    /**
     *
     * @param svgResource Pass a reference to R.raw.the_svg_resource_name
     */
    private SVG loadSvgResource(int svgResource) {

        SVG svg = null;
        GZIPInputStream is = null;
        InputStream in = null;

        try {
            in = getResources().openRawResource(svgResource);
            is = new GZIPInputStream(in);
        } catch (Resources.NotFoundException | IOException ignored) {
            /*Bad SVGZ*/
            closeQuietly(in);
            return svg;
        }

        try {
            svg = SVGParser.getSVGFromInputStream(is, 0, 0);
        } finally {
            closeQuietly(is);
        }

        return svg;
    }

    private static void closeQuietly(InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Uses the size from the last setSize(); if the width or height is still 0,
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    public Bitmap getBitmap(){
        Bitmap  mBitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        this.draw(canvas);
        // Only exactly opaque white pixels are replaced; anti-aliased near-white edges keep their
        // colour.
        mBitmap = replaceColor(mBitmap, Color.WHITE, Color.BLACK);
        return mBitmap;
    }

    private Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        // One int per pixel, so a 300x200 bitmap needs a 60000-entry array.
        int[] pixels = new int[width * height];
        // Get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        // Create a new bitmap!
        Bitmap dest = Bitmap.createBitmap(width, height, src.getConfig());
        for(int i = 0; i < height; i++) {
            for(int j = 0; j < width; j++) {
                int index = i * width + j;
                int color = pixels[index];

                if(color == fromColor) {
                    pixels[index] = targetColor;
                }
            }
        }

        // write pixels into image
        dest.setPixels(pixels, 0, width, 0, 0, width, height);

        return dest;
    }
}
