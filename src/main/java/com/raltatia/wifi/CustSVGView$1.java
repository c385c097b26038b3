package com.raltatia.wifi;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Canvas that records paths instead of painting them. Each path is copied through the current
 * matrix into owner.svgPaths with a copy of highlightPaint.
 */
class CustSVGView$1 extends Canvas {
    int width;
    int height;
    private Matrix matrix = new Matrix();
    CustSVGView owner;

	@Override
	public void drawPath(Path path, Paint paint) {
		Path newPath = new Path();
        this.getMatrix(matrix);
        path.transform(matrix, newPath);
        // owner and owner.svgPaths must be set before drawing.
        owner.svgPaths.add(new CustSVGView.SvgPath(newPath, new Paint(owner.highlightPaint)));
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
