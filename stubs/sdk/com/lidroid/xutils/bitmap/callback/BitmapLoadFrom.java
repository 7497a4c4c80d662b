// Stand-in for xUtils' bitmap module: where a shown bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * There is no DISK_CACHE here, which xUtils also reports.
	 */
	MEMORY_CACHE, URI
}
