package com.alneren.mykeypadlock.common;

import android.os.SystemClock;

/**
 * Sweeps the light band of a ShimmerTextView across it again and again, while it is in a window.
 */
public class ShimmerController {

	private static final long SWEEP_MILLIS = 2000;
	private static final long FRAME_MILLIS = 16;

	public void start(final ShimmerTextView view) {
		final long started = SystemClock.uptimeMillis();
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setShimmerProgress((SystemClock.uptimeMillis() - started) % SWEEP_MILLIS / (float) SWEEP_MILLIS);
				if (view.getWindowToken() != null) view.postDelayed(this, FRAME_MILLIS);
			}
		});
	}
}
