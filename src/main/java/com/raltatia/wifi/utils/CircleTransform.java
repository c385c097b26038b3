/*
 * Crops a bitmap to a circle for Picasso, optionally inside a white outer ring and a coloured
 * inner ring. Picasso calls transform, which centre-crops the source to a square, paints it
 * through a shader onto a circle and recycles the inputs.
 */
package com.raltatia.wifi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

	private final int diameter;
	/**
	 * When true, the image is drawn inset inside two rings.
	 */
	private final boolean hasBorder;

	public CircleTransform(int diameter, boolean hasBorder) {
		this.diameter = diameter;
		this.hasBorder = hasBorder;
	}

	@Override
	public Bitmap transform(Bitmap bitmap) {
		return circleCrop(bitmap);
	}

	@Override
	public String key() {
		return "rounded";
	}

	/**
	 * Takes the centre square of the source: for 200x100 the size is 100, x is 50 and y is 0. The
	 * output is size by size, with transparent corners outside the circle. With a border and size
	 * 100, the radius is 50, so the white disc has radius 50, the coloured disc 42 and the image
	 * circle 32. A null input returns null.
	 */
	private Bitmap circleCrop(Bitmap source) {
		if (source == null) {
			return null;
		}

		final int size = Math.min(source.getWidth(), source.getHeight());

		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		// CLAMP tiling has no effect on the result because the shader bitmap is exactly the canvas
		// size.
		BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		final float radius = (float) size / 2;

		if (hasBorder) {
			// White outer ring, coloured ring inside it, then the image
			Paint borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(Color.WHITE);
			canvas.drawCircle(radius, radius, radius, borderPaint); // diameter = 2xradius
			borderPaint.setColor(Color.parseColor("#FF00BBBB"));
			canvas.drawCircle(radius, radius, radius - 8f, borderPaint);
			canvas.drawCircle(radius, radius, radius - 18f, paint);
		} else {
			canvas.drawCircle(radius, radius, radius, paint); // diameter = 2xradius, offset X,Y
		}

		// The squared copy is already drawn into output, and Picasso requires a transformation
		// that returns a new bitmap to recycle its source.
		squaredBitmap.recycle();
		source.recycle();

		return output;
	}
}
