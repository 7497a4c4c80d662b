/*
 * Computes the disk usage of a path and formats it in binary units.
 */
package com.miremex.tmallgouwu.util;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {
	/**
	 * Size of a file or folder (summed recursively) as a number followed by B, KB, MB or GB,
	 * e.g. "20.50MB". A missing path is "0B".
	 */
	public static String getSize(String path) {
		long size = sizeOf(new File(path));
		if (size < 1024) return size + "B";
		// Each step divides by another 1024: 1536 bytes gives 1.50KB and 21495808 gives 20.50MB;
		// Locale.US keeps the decimal point a dot.
		if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
		if (size < 1024 * 1024 * 1024) return String.format(Locale.US, "%.2fMB", size / 1048576.0);
		return String.format(Locale.US, "%.2fGB", size / 1073741824.0);
	}

	private static long sizeOf(File f) {
		if (f.isFile()) return f.length();
		long size = 0;
		// listFiles is null for a missing path or an unreadable folder, which then counts as 0.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) size += sizeOf(c);
		}
		return size;
	}
}
