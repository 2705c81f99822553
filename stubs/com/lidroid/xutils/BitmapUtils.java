// Small replacement for xUtils 2's BitmapUtils: loads an image URL off the UI thread and shows it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BitmapUtils {

	private final Handler ui = new Handler(Looper.getMainLooper());

	/**
	 * The context is ignored here. In xUtils it is used to set up the memory and disk caches, but
	 * this stub downloads the image again on every display call.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = HttpUtils.open(url);
					final Bitmap bitmap;
					InputStream in = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
						conn.disconnect();
					}
					if (bitmap == null) {
						LogUtils.e("BitmapUtils: not an image: " + url);
						return;
					}
					ui.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					LogUtils.e("BitmapUtils: " + url + ": " + e);
				}
			}
		}).start();
	}
}
