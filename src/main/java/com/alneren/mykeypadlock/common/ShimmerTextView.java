/*
 * Paints the text through a horizontal gradient whose middle stop is white, so a bright band shows
 * inside the text's own colour. The gradient is rebuilt on every size change, from the text colour
 * current at that moment, and its length is one third of the view's width. setShimmerProgress
 * stores a position and invalidates the view. onDraw shifts the gradient to that position and puts
 * it on the paint before TextView draws the text.
 */
package com.alneren.mykeypadlock.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView across which a light band sweeps; ShimmerController moves the band.
 */
public class ShimmerTextView extends TextView {

	/**
	 * A negative value means no progress has been set yet. While it stays negative, onDraw leaves
	 * the paint's shader alone and the text draws plainly.
	 */
	private float progress = -1;
	private float band;
	private LinearGradient gradient;
	private Matrix bandMatrix = new Matrix();

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0 puts the band before the text's left edge, 1 past its right edge.
	 */
	public void setShimmerProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		band = width / 3f;
		int base = getCurrentTextColor();
		// CLAMP repeats the end colour, base, outside the band, so text away from the band keeps
		// its normal colour. A later change of text colour reaches the band only at the next size
		// change.
		gradient = new LinearGradient(0, 0, band, 0, new int[] { base, Color.WHITE, base }, null, Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// gradient is still null until the first onSizeChanged has run.
		if (progress >= 0 && gradient != null) {
			// Example with width 300, so band is 100. Progress 0 translates by -100 and the band
			// covers -100..0, left of the text. Progress 0.5 translates by 100 and covers
			// 100..200. Progress 1 translates by 300 and covers 300..400, past the right edge.
			bandMatrix.setTranslate(-band + progress * (getWidth() + band), 0);
			gradient.setLocalMatrix(bandMatrix);
			getPaint().setShader(gradient);
		}
		super.onDraw(canvas);
	}
}
