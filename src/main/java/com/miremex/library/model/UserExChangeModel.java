/*
 * Holds one coupon a user has taken: the gift's id and name, when it was exchanged and when it
 * ends, its code and password, and the shop address, each behind a plain getter and setter.
 */
package com.miremex.library.model;

/*
 * 用户已领取的优惠券
 */
public class UserExChangeModel {

	private String GiftID;
	private String GiftName;
	private String ExchangeTime;
	private String EndTime;
	private String CouponCode;
	/**
	 * Only the password has a default, so it reads as "" rather than null when never set; the
	 * other fields stay null until set.
	 */
	private String CouponPwd = "";
	private String MallUrl;

	public String getGiftID() {
		return GiftID;
	}
	public void setGiftID(String giftID) {
		GiftID = giftID;
	}
	public String getGiftName() {
		return GiftName;
	}
	public void setGiftName(String giftName) {
		GiftName = giftName;
	}
	public String getExchangeTime() {
		return ExchangeTime;
	}
	public void setExchangeTime(String exchangeTime) {
		ExchangeTime = exchangeTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getCouponCode() {
		return CouponCode;
	}
	public void setCouponCode(String couponCode) {
		CouponCode = couponCode;
	}
	public String getCouponPwd() {
		return CouponPwd;
	}
	public void setCouponPwd(String couponPwd) {
		CouponPwd = couponPwd;
	}
	public String getMallUrl() {
		return MallUrl;
	}
	public void setMallUrl(String mallUrl) {
		MallUrl = mallUrl;
	}
}
