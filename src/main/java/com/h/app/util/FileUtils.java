/*
 * Picks storage locations for uploaded pictures and writes bitmaps to disk as JPEG.
 * createRandomFile makes sure the shared static path exists and names a file after the current
 * millisecond. If creating that directory throws, path is switched for good to an "uploadpic"
 * folder inside the cache directory chosen by getDiskCacheDir. That choice prefers the external
 * cache and falls back to the internal one, and version checks decide how the external cache is
 * located.
 */
package com.h.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * Shared mutable state: createDir may overwrite it, and every later call then uses the new
	 * value.
	 */
	static String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+ "yxhd" + File.separator + "custom" + File.separator+"uploadpic";
	public static File createRandomFile(Context context) {
	
		createDir(context);// 创建目录
		// Two calls within the same millisecond get the same name, for example 1700000000000.jpg
		// twice.
		String filename = System.currentTimeMillis() + ".jpg";// 以毫秒时间为文件名
		return new File(path, filename);
	}

	private static void createDir(Context context) {
		File f = new File(path);
		try {
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (RuntimeException e) {
		   File cacheDir = getDiskCacheDir(context, "uploadpic");
		   cacheDir.mkdirs();
		   // Reassigned only in this fallback, so all later files go to the cache folder.
		   path = cacheDir.getAbsolutePath();
		}

	}

	/**
	 * 保存图片
	 * @param bitmap
	 * @param filePath
	 */
	public static void  saveBitmap(Bitmap bitmap,String filePath){
		String uri =filePath ;
	       File  file = new File(uri);
	        // The whole path, last name included, goes to mkdirs; whatever then exists at that
	        // path is deleted before the stream is opened.
	        file.mkdirs();
	        if(file.exists())	file.delete();
	        else{
	        	// The parent directory is the text before the last '/'; a path without '/' makes
	        	// lastIndexOf return -1 and substring throw.
	        	String fileSaveOne = uri.substring(0, uri.lastIndexOf("/"));
	        	File saveFile_one = new File(fileSaveOne);
	        	if(!saveFile_one.exists()){
	        		saveFile_one.mkdir();
	        	}
	        }
	        FileOutputStream stream = null;
			try {
				// Opened in append mode; if opening fails the stream stays null and nothing is
				// written.
				stream = new FileOutputStream(file,true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	        if(stream!=null){
	        	// Quality 90 on the 0 to 100 JPEG scale.
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
	        	try {
	        		stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(stream!=null)
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
	        }
	   
	}
	
	
	/**
	 * 获取缓存地址
	 * @param context 上下文
	 * @param uniqueName 缓存文件夹
	 * @return
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		// The external cache is tried when media is mounted or the storage is built in; the
		// returned folder is not created here.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			if(getExternalCacheDir(context)==null){
				cachePath = context.getCacheDir().getPath();
			}else{
				cachePath = getExternalCacheDir(context).getPath();
			}
			
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 检查SD卡是否允许
	 * @return
	 */
	public static boolean hasExternalCacheDir() {
		// True from API level 8, where Context.getExternalCacheDir exists.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	/**
	 * 判断存储卡是否已经移除
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		// Below API level 9 the storage is treated as removable.
		return true;
	}

	/**
	 * 获取缓存目录
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static File getExternalCacheDir(Context context) {
		if (hasExternalCacheDir()) {
			return context.getExternalCacheDir();
		}
		// Below API level 8 the app cache path is built by hand under the external storage root.
		final String cacheDir = "/Android/data/" +context.getPackageName()+ "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() +cacheDir);

	}
}
