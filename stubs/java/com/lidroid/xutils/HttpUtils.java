/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: real HTTP through HttpURLConnection
 * on a background thread, with every callback posted back to the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, whereas xUtils 2's send returns an HttpHandler that can cancel the request.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = open(method, url, params);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(conn, body, null);
				ResponseInfo<String> info = new ResponseInfo<String>(body.toString("UTF-8"));
				mHandler.post(() -> callBack.onSuccess(info));
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	/**
	 * Returns nothing here, unlike xUtils 2's download, which returns an HttpHandler.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = open(HttpMethod.GET, url, null);
				File file = new File(target);
				try (OutputStream out = new FileOutputStream(file)) {
					copy(conn, out, callBack);
				}
				mHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	private HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (String[] header : params.getHeaders()) {
				conn.setRequestProperty(header[0], header[1]);
			}
			if (params.getEntity() != null) {
				if (conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", params.getEntity().getContentType().getValue());
				}
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					params.getEntity().writeTo(out);
				}
			}
		}
		if (conn.getResponseCode() >= 400) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
		}
		return conn;
	}

	private void copy(HttpURLConnection conn, OutputStream out, final RequestCallBack<?> progress) throws IOException {
		final long total = conn.getContentLengthLong();
		long current = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = conn.getInputStream()) {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				if (progress != null) {
					final long done = current;
					// Posts progress after every buffer read with no rate limit, whereas xUtils 2
					// throttles onLoading to the callback's rate, one second by default.
					mHandler.post(() -> progress.onLoading(total, done, false));
				}
			}
		}
	}

	private void fail(final RequestCallBack<?> callBack, final IOException e) {
		mHandler.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
	}
}
