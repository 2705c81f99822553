/*
 * doGet starts a new thread for each call to run get. The result is posted through a main-looper
 * Handler, so callbacks can touch views directly.
 */
package com.lorvirel.edu.ott.child.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 异步GET请求：在后台线程请求，在主线程把结果交给回调；失败时结果为空串。
 */
public class AsyncTaskUtil {
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public interface Callback {
		void postResult(String result);
	}

	/** params中不为空的每一项作为查询参数拼在url后 */
	public static void doGet(Context context, final String url, final Bundle params, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = get(url, params);
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						callback.postResult(result);
					}
				});
			}
		}).start();
	}

	private static String get(String url, Bundle params) {
		StringBuilder sb = new StringBuilder(url);
		try {
			char sep = '?';
			// Example: url ending in x.ws with classKeyId "a b" gives x.ws?classKeyId=a+b. The
			// first kept pair gets '?' and later ones get '&', and null values are skipped.
			for (String key : params.keySet()) {
				if (params.get(key) != null) {
					sb.append(sep).append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
					sep = '&';
				}
			}
			InputStream in = new URL(sb.toString()).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("AsyncTaskUtil", "GET " + sb + " failed: " + e);
			// Any failure ends here with an empty string, including a null params Bundle.
			return "";
		}
	}
}
