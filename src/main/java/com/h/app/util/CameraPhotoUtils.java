package com.h.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照和从相册选图
 */
public class CameraPhotoUtils {

	/**
	 * Opens the camera, which writes the photo into out. From API 24 the file goes out as a
	 * content uri of the app's FileProvider ("<package>.fileprovider").
	 */
	public static void openCamera(Activity activity, int requestCode, File out) {
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", out);
		} else {
			uri = Uri.fromFile(out);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the gallery to pick one image.
	 */
	public static void openPhotos(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * File path of the image a gallery pick returned. A file uri gives its path; a content uri
	 * gives the media DATA column, or, when that is not a readable file, a copy in the cache
	 * directory. Null when nothing can be read.
	 */
	public static String getPhotoPathByLocalUri(Context context, Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (RuntimeException e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
			return path;
		}
		return copyToCache(context, uri);
	}

	private static String copyToCache(Context context, Uri uri) {
		File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
