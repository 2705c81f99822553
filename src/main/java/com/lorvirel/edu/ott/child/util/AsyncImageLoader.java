/*
 * loadDrawable4Zoom first checks a memory cache keyed by url and target size. On a miss, a pool
 * thread takes the file from disk or downloads it, decodes it, scales it if asked, caches it and
 * posts it to the main thread. viewKeys drops late results for a view that has since asked for
 * another image. getCacheScreenImgs reads back everything stored on disk.
 */
package com.lorvirel.edu.ott.child.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载：后台线程下载解码，内存缓存加磁盘缓存（cacheDir/images），在主线程显示。
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	private final File cacheDir;
	/**
	 * Soft references let the runtime reclaim bitmaps when memory is low, and a cleared entry just
	 * causes a reload.
	 */
	private final Map<String, SoftReference<Bitmap>> memoryCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// 每个ImageView最后请求的图片，列表复用时旧的结果不再显示
	private final Map<ImageView, String> viewKeys = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Three worker threads, so at most three downloads or decodes run at once.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AsyncImageLoader(Context context) {
		// Only the directory is kept, not the context.
		cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
	}

	/**
	 * The first caller's context decides the cache directory; later contexts are ignored.
	 */
	public static synchronized AsyncImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncImageLoader(context);
		}
		return instance;
	}

	public void loadDrawable(String url, ImageView imageView) {
		loadDrawable4Zoom(url, imageView, 0, 0);
	}

	/** 缩放到 width x height 显示，宽为0时原样显示 */
	public void loadDrawable4Zoom(final String url, final ImageView imageView, final int width, final int height) {
		// The size is part of the key, so "a.png#0x0" and "a.png#200x150" are cached separately in
		// memory while sharing one file on disk.
		final String key = url + "#" + width + "x" + height;
		viewKeys.put(imageView, key);
		SoftReference<Bitmap> ref = memoryCache.get(key);
		Bitmap cached = ref == null ? null : ref.get();
		// A memory hit is set synchronously on the calling thread, which must therefore be the UI
		// thread.
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, width, height);
				// On failure nothing is posted, so the view keeps what it showed before.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The check runs on the main thread, where requests are also made, so the
						// newest request for a view always wins.
						if (key.equals(viewKeys.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url, int width, int height) {
		// The disk file is named by the md5 of the url alone, independent of the requested size.
		File file = new File(cacheDir, md5(url));
		// A download happens only when no file exists yet.
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			// An undecodable file is deleted so the next request downloads it again.
			file.delete();
		} else if (width > 0) {
			// A positive width must come with a positive height, since both go to
			// createScaledBitmap unchanged.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		// Creates the cache directory on first use.
		cacheDir.mkdirs();
		// 下载到临时文件，屏保不会读到一半的图片
		File tmp = new File(file.getPath() + ".tmp");
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// Success means the rename worked. A leftover .tmp file is skipped by
			// getCacheScreenImgs.
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.e("AsyncImageLoader", "download " + url + " failed: " + e);
			tmp.delete();
			return false;
		}
	}

	/**
	 * 磁盘缓存中的图片，每次新解码（调用方可自行回收），供屏保使用。
	 */
	public List<Bitmap> getCacheScreenImgs() {
		List<Bitmap> list = new ArrayList<Bitmap>();
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return list;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 halves each side, so a 1280x720 file decodes to 640x360, or 460,800
		// bytes at 2 bytes per RGB_565 pixel.
		opts.inSampleSize = 2;
		for (File f : files) {
			// Temporary files are skipped, and files that fail to decode give null and are left
			// out.
			Bitmap b = f.getName().endsWith(".tmp") ? null : BitmapFactory.decodeFile(f.getPath(), opts);
			if (b != null) {
				list.add(b);
			}
		}
		return list;
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// %032x keeps leading zeros, so the file name is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			// If MD5 is unavailable, the String hash code is used, and it can collide between
			// urls.
			return String.valueOf(s.hashCode());
		}
	}
}
