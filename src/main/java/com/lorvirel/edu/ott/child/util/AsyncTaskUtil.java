package com.lorvirel.edu.ott.child.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 异步GET请求：在后台线程请求，在主线程把结果交给回调；失败时结果为空串。
 */
public class AsyncTaskUtil {
	private static final String TAG = AsyncTaskUtil.class.getSimpleName();
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public interface Callback {
		void postResult(String result);
	}

	/**
	 * params中的每一项作为查询参数（UTF-8编码）拼在url后。
	 */
	public static void doGet(Context context, String url, Bundle params, final Callback callback) {
		final String requestUrl = buildUrl(url, params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = get(requestUrl);
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.postResult(result);
						}
					}
				});
			}
		}).start();
	}

	private static String buildUrl(String url, Bundle params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			char sep = url.contains("?") ? '&' : '?';
			try {
				for (String key : params.keySet()) {
					Object value = params.get(key);
					if (value == null) {
						continue;
					}
					sb.append(sep).append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(value.toString(), "UTF-8"));
					sep = '&';
				}
			} catch (java.io.UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}
		return sb.toString();
	}

	private static String get(String requestUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() / 100 != 2) {
				Log.e(TAG, "GET " + requestUrl + " -> " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "GET " + requestUrl + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
