/*
 * Looks up the corner image for a sale status by linear search; for example, 2 gives guoqi and 0
 * gives the transparent colour resource.
 */
package com.miremex.tmallgouwu.util;

import com.miremex.tmallgouwu.R;

/** Corner tag of a deal's sale status; statuses without a tag give the transparent colour. */
public class SaleStatusUtil {
	/** Parallel arrays: status[i] shows imgId[i] (1 sold out, 2 expired). */
	private static final int[] status = new int[] { 1, 2 };
	private static final int[] imgId = new int[] {
			R.drawable.shouqing,
			R.drawable.guoqi
	};

	public static int getImgId(int saleStatus) {
		for (int i = 0; i < status.length; i++) {
			if (status[i] == saleStatus) return imgId[i];
		}
		return R.color.transcolor;
	}
}
