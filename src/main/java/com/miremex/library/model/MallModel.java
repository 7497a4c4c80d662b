/*
 * One coupon mall; getCouponMallListData turns each into a menu entry valued by MallUrl and
 * labelled by MallName.
 */
package com.miremex.library.model;

/*
 * 优惠券商家
 */
public class MallModel {

	private String MallUrl;
	private String MallName;

	public String getMallUrl() {
		return MallUrl;
	}
	public void setMallUrl(String mallUrl) {
		MallUrl = mallUrl;
	}
	public String getMallName() {
		return MallName;
	}
	public void setMallName(String mallName) {
		MallName = mallName;
	}
}
