/*
 * Runs a GET on a new thread and hands the result to a ResponseHandler on the main looper. The
 * result is an HttpResponse, or null when an IOException occurred. Statuses of 400 and up are read
 * from the error stream, and the body is decoded as UTF-8.
 */
package com.valmetra.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request of the task wall on a worker thread; the handler hears
 * onStart at once and onResponse on the main thread (null when the request
 * failed).
 */
public class AsyncRequest {

	private static final int TIMEOUT = 15000;

	public static void send(final String url, final ResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// onStart runs synchronously on the calling thread, which need not be the main thread,
		// before the worker thread starts.
		handler.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpResponse response = get(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onResponse(response);
					}
				});
			}
		}).start();
	}

	private static HttpResponse get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Error statuses read the error stream, so a 404 can still carry a body; a null stream
			// leaves the body empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				body = out.toString("UTF-8");
			}
			String message = conn.getResponseMessage();
			return new HttpResponse(code, message == null ? "" : message, body);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static abstract class ResponseHandler {

		protected void onStart() {
		}

		protected abstract void onResponse(HttpResponse response);
	}
}
