/*
 * Writes a multipart/form-data request by hand on a connection from NetThread.open. It sends one
 * text part per params entry, then one binary part per files entry, then the closing boundary, and
 * returns the response text from NetThread.read. Exceptions reach the caller.
 */
package com.yk.unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class Upload {
	private static final String LINE = "\r\n";

	/**
	 * multipart/form-data POST of params and files (part name "file", file name the map key);
	 * returns the response body.
	 */
	public static String postFile(String url, Map<String, String> params,
			Map<String, File> files) throws Exception {
		// Every part starts with "--" plus this boundary, and the body ends with "--" plus it plus
		// "--", matching the value declared in Content-Type.
		String boundary = "----yk" + System.currentTimeMillis();
		HttpURLConnection conn = NetThread.open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + LINE + "Content-Disposition: form-data; name=\""
					+ e.getKey() + "\"" + LINE + LINE + e.getValue() + LINE).getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + boundary + LINE
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + e.getKey()
					+ "\"" + LINE + "Content-Type: application/octet-stream" + LINE + LINE)
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			// This CRLF ends the file's content so that the next boundary starts on its own line.
			out.write(LINE.getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--" + LINE).getBytes("UTF-8"));
		out.close();
		return NetThread.read(conn.getInputStream());
	}
}
