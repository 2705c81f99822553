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
		return send(method, url, new RequestParams(), callBack);
	}

	/** POST (the only method) sends the parameters as a form body. */
	public HttpHandler send(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<String> callBack) {
		return request(url, params, null, false, callBack);
	}

	/**
	 * Writes url to the file target. With autoResume a partly written target asks only for the
	 * rest, and a whole one gets the server's 416. autoRename is not applied: the file keeps the
	 * path the caller asked for, where the caller looks for it after a 416.
	 */
	public HttpHandler download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		return request(url, null, new File(target), autoResume, callBack);
	}

	/** Posts params, or else fetches url into file; the result is the answer's text or the file. */
	private HttpHandler request(final String url, final RequestParams params, final File file,
			final boolean autoResume, final RequestCallBack<?> callBack) {
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection conn = null;
				try {
					ui.post(new Runnable() {
						@Override
						public void run() {
							callBack.onStart();
						}
					});
					conn = open(url);
					long have = 0;
					if (params != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(params.encode().getBytes("UTF-8"));
						out.close();
					} else {
						file.getParentFile().mkdirs();
						have = autoResume && file.exists() ? file.length() : 0;
						if (have > 0)
							conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, code, code == 416 ? "maybe the file has downloaded completely"
								: conn.getResponseMessage(), null);
						return;
					}
					if (code != HttpURLConnection.HTTP_PARTIAL)
						have = 0;
					final long total = conn.getContentLengthLong() < 0 ? -1 : have + conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = file == null ? new ByteArrayOutputStream()
							: new FileOutputStream(file, have > 0);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							final long now = have += n;
							// Progress is posted after every chunk that is read. xUtils instead
							// spaces onLoading calls by the callback's rate.
							ui.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, now, false);
								}
							});
						}
					} finally {
						in.close();
						out.close();
					}
					final Object result = file == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : file;
					ui.post(new Runnable() {
						@Override
						public void run() {
							((RequestCallBack<Object>) callBack).onSuccess(new ResponseInfo<Object>(result));
						}
					});
				} catch (IOException e) {
					fail(callBack, 0, e.toString(), e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
		// The handle is a new object that is not tied to the thread, so the request cannot be
		// cancelled through it, unlike in xUtils.
		return new HttpHandler();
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
