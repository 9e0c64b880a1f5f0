package com.fixxed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the lock screen over its wallpaper background; with the dark paint enabled, the
 * wallpaper is darkened in proportion to the ratio (0 none, 1 darkest) before the children draw.
 */
public class MyCustomLayout extends RelativeLayout {

	private static final int DARKEST_ALPHA = 220;

	private boolean enableDarkPaint = false;
	private float ratio = 0;
	private Paint darkPaint = new Paint();

	public MyCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		darkPaint.setColor(Color.BLACK);
	}

	public void setEnableDarkPaint(boolean enable) {
		enableDarkPaint = enable;
		invalidate();
	}

	public void setRatio(float ratio) {
		this.ratio = Math.max(0, Math.min(1, ratio));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (enableDarkPaint && ratio > 0) {
			darkPaint.setAlpha((int) (DARKEST_ALPHA * ratio));
			canvas.drawRect(0, 0, getWidth(), getHeight(), darkPaint);
		}
		super.dispatchDraw(canvas);
	}
}
