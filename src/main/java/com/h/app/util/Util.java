package com.h.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class Util {

	/**
	 * Decodes a local image, halving its size until it has at most maxNumOfPixels pixels. Null
	 * when the file is missing or not an image.
	 */
	public static Bitmap makeBitmap(String path, int maxNumOfPixels) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxNumOfPixels);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Smallest power of two that brings width*height down to maxNumOfPixels.
	 */
	static int computeSampleSize(int width, int height, int maxNumOfPixels) {
		int sample = 1;
		while ((long) (width / sample) * (height / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		return sample;
	}
}
