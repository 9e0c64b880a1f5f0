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

	private float progress = -1;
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
	protected void onDraw(Canvas canvas) {
		if (progress >= 0 && getWidth() > 0) {
			float band = getWidth() / 3f;
			int base = getCurrentTextColor();
			LinearGradient gradient = new LinearGradient(0, 0, band, 0,
					new int[] { base, Color.WHITE, base }, null, Shader.TileMode.CLAMP);
			bandMatrix.setTranslate(-band + progress * (getWidth() + band), 0);
			gradient.setLocalMatrix(bandMatrix);
			getPaint().setShader(gradient);
		}
		super.onDraw(canvas);
	}
}
