// Stand-in for the Umeng update SDK: the update check's answer (0 = update available, 1 = none).
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * Umeng also answers 2 (no Wi-Fi) and 3 (timeout), but here only 0 or 1 arrive.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
