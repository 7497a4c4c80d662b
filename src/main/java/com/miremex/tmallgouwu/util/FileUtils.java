package com.miremex.tmallgouwu.util;

public class FileUtils {
	/**
	 * A flat file name for a URL in the app's files dir: a hash of the whole URL (so two images
	 * named alike on different paths differ) and its last path segment, without query.
	 */
	public static String getFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		return Integer.toHexString(url.hashCode()) + "_" + name;
	}
}
