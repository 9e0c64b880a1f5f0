package com.alneren.mykeypadlock.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes wallpapers subsampled to fit the screen, and fits them to it exactly.
 */
public class BitmapLoader {

	/**
	 * Throws when the file can't be read; returns null when it is no image.
	 */
	public static Bitmap decodeBitmap(int maxSide, int maxPixels, String filePath, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			return decodeBitmap(maxSide, maxPixels, in, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Halves the size until the longer side is at most maxSide and the pixel count at most
	 * maxPixels. Null options decode with the defaults.
	 */
	public static Bitmap decodeBitmap(int maxSide, int maxPixels, InputStream in, BitmapFactory.Options options) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
		byte[] data = out.toByteArray();

		BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;

		int sampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > maxSide
				|| (long) (opts.outWidth / sampleSize) * (opts.outHeight / sampleSize) > maxPixels) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * Scales the source to cover the target and crops it centred, to exactly the target size.
	 * Without scaleUp a smaller source is centred unscaled.
	 */
	public static Bitmap transformBitmap(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {
		float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
		if (scale > 1 && !scaleUp) scale = 1;
		scaler.setScale(scale, scale);
		scaler.postTranslate((targetWidth - source.getWidth() * scale) / 2f, (targetHeight - source.getHeight() * scale) / 2f);

		Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		new Canvas(target).drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (recycle) source.recycle();
		return target;
	}
}
