/*
 * The maxBytes budget is counted in bytes, so eviction follows memory use rather than entry count.
 */
package com.h.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，按图片占用的字节数计算大小。
 */
public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Example: a 100x100 ARGB_8888 bitmap counts as 40000.
		return value.getByteCount();
	}
}
