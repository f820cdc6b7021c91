/*
 * Blocking HTTP helpers over HttpURLConnection. GetData and PostData get a connection from open,
 * which sets 10-second connect and read timeouts, and read drains the response as UTF-8 text.
 * GetDataThread runs GetData on its own thread and posts the text to a Handler.
 */
package com.yk.unit;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP helpers. Every failure gives "", so handlers can call msg.obj.toString() safely.
 */
public class NetThread {

	/** GETs url and sends handler a message what whose obj is the body. */
	public static class GetDataThread extends Thread {
		Handler handler;
		String url;
		int what;

		public GetDataThread(Handler handler, String url, int what) {
			this.handler = handler;
			this.url = url;
			this.what = what;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(what, GetData(url)));
		}
	}

	public static String GetData(String url) {
		try {
			HttpURLConnection conn = open(url);
			return read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** POSTs params as an url-encoded form. */
	public static String PostData(String url, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes before every pair but the first, so {a=1, b=2} gives
				// "a=1&b=2", in the map's iteration order.
				if (sb.length() > 0)
					sb.append('&');
				// Both key and value are encoded, so a value "x y&z" is sent as "x+y%26z" and
				// cannot break the pair structure.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// The body must be written before getInputStream, because asking for the response
			// sends the request and the output can no longer be used.
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
