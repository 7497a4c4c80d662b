/*
 * Downloads one image over HTTP with a 10-second connect timeout and a 20-second read timeout. A
 * status other than 200 throws an IOException naming the code and the URL. The stream and the
 * connection are closed in finally blocks whether decoding succeeds or not.
 */
package com.miremex.tmallgouwu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The image download of BitmapManager; call it off the UI thread. */
public class ApiClient {
	/** GETs the URL and decodes the body; null if it is not an image. */
	public static Bitmap getNetBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
