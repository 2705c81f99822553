// Small replacement for xUtils 2's HttpUtils: real HTTP over HttpURLConnection, off the UI thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;
	private final Handler ui = new Handler(Looper.getMainLooper());

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	public HttpHandler send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	/** POST sends the parameters as a form body, GET appends them to the URL. */
	public HttpHandler send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String query = params == null ? "" : params.encode();
					boolean post = method == HttpRequest.HttpMethod.POST;
					conn = open(post || query.length() == 0 ? url
							: url + (url.indexOf('?') < 0 ? "?" : "&") + query);
					if (post) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, code, conn.getResponseMessage(), null);
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					try {
						copy(in, body, null, 0, 0);
					} finally {
						in.close();
					}
					succeed(callBack, body.toString("UTF-8"));
				} catch (IOException e) {
					fail(callBack, 0, e.toString(), e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
		return new HttpHandler();
	}

	/**
	 * Writes url to the file target. With autoResume a partly written target asks only for the
	 * rest, and a whole one gets the server's 416. autoRename is not applied: the file keeps the
	 * path the caller asked for, where the caller looks for it after a 416.
	 */
	public HttpHandler download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					ui.post(new Runnable() {
						@Override
						public void run() {
							callBack.onStart();
						}
					});
					File file = new File(target);
					file.getParentFile().mkdirs();
					long have = autoResume && file.exists() ? file.length() : 0;
					conn = open(url);
					if (have > 0)
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					int code = conn.getResponseCode();
					if (code == 416) {
						fail(callBack, code, "maybe the file has downloaded completely", null);
						return;
					} else if (code >= 300) {
						fail(callBack, code, conn.getResponseMessage(), null);
						return;
					}
					if (code != HttpURLConnection.HTTP_PARTIAL)
						have = 0;
					long length = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, have > 0);
					try {
						copy(in, out, callBack, length < 0 ? -1 : have + length, have);
					} finally {
						in.close();
						out.close();
					}
					succeed(callBack, file);
				} catch (IOException e) {
					fail(callBack, 0, e.toString(), e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
		return new HttpHandler();
	}

	/** Copies in to out; with a callBack, reports each step through onLoading. */
	private void copy(InputStream in, OutputStream out, final RequestCallBack<?> callBack,
			final long total, long current) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			current += n;
			if (callBack != null) {
				final long now = current;
				ui.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, now, false);
					}
				});
			}
		}
	}

	private <T> void succeed(final RequestCallBack<T> callBack, final T result) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, int code, final String msg,
			Throwable cause) {
		final HttpException error = new HttpException(code, msg, cause);
		ui.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
