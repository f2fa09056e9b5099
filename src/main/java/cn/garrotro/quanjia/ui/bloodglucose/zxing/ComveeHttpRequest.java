/*
 * Encodes the key/value pairs set on this object as a UTF-8 form body and POSTs it on a new
 * background thread, with 15-second connect and read timeouts. The outcome is handed to the
 * listener through a Handler bound to the main looper. The URL, post values and listener must be
 * set before startAsynchronous, because the thread reads those fields when it runs. A 200 reply
 * delivers the whole body to onSussece. Any other status, or an exception, delivers onFialed with
 * the HTTP code or -1.
 */
package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST to the device server, run on a worker thread; the reply bytes (or the failure)
 * are reported to the listener on the main thread together with the caller's thread id.
 */
public class ComveeHttpRequest {

	private static final String TAG = "ComveeHttpRequest";
	public boolean DEBUG;
	private String mUrl;
	/**
	 * A LinkedHashMap keeps insertion order, so the body lists pairs in the order they were set.
	 * Setting an existing key again replaces its value in its first position.
	 */
	private final Map<String, String> mPostValues = new LinkedHashMap<String, String>();
	private int mThreadId;
	private ComveeHttpRequestListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ComveeHttpRequest(Context context, String url) {
		mUrl = url;
	}

	public void setURL(String url) {
		mUrl = url;
	}

	public void setPostValueForKey(String key, String value) {
		mPostValues.put(key, value);
	}

	public void setOnHttpListener(int threadId, ComveeHttpRequestListener listener) {
		mThreadId = threadId;
		mListener = listener;
	}

	public void startAsynchronous() {
		new Thread() {
			@Override
			public void run() {
				// Stays -1 when the exception happens before a response code is read, such as an
				// unreachable host or an encoding error. Once a status such as 404 has been read,
				// that status is what onFialed receives.
				int code = -1;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> e : mPostValues.entrySet()) {
						// The separator goes only between pairs: setting a=1 and then b=2 gives
						// the body "a=1&b=2", with no leading or trailing '&'.
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					if (DEBUG) {
						Log.d(TAG, mUrl + "?" + body);
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						// The whole reply is gathered in memory before anything is posted, so the
						// listener always receives the complete body in one array.
						while ((n = in.read(buf)) > 0) {
							bos.write(buf, 0, n);
						}
						in.close();
						final byte[] data = bos.toByteArray();
						if (DEBUG) {
							Log.d(TAG, new String(data, "UTF-8"));
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mListener.onSussece(mThreadId, data, false);
							}
						});
						// Returning here skips the failure post below, so each request ends in
						// either onSussece or onFialed, never both.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the anonymous Runnable can capture the code that
				// was reached.
				final int errorCode = code;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onFialed(mThreadId, errorCode);
					}
				});
			}
		}.start();
	}
}
