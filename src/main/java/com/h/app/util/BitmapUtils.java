package com.h.app.util;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** Longest side of a thumbnail, in pixels. */
	private static final int THUMB_SIZE = 200;

	/**
	 * Small copy of a local image for the picture panels, or null when it cannot be decoded.
	 */
	public static Bitmap makeBitmapThumb(String localPath) {
		return Util.makeBitmap(localPath, THUMB_SIZE * THUMB_SIZE);
	}
}
