/*
 * Holds the coupon-claim reply that fastjson maps from UserExchangeApply and AppDataHelper passes
 * to the caller unchecked.
 */
package com.miremex.library.model;

/*
 * 领券结果 (UserExchangeApply): success is StatusCode "0" with Result "True"
 */
public class ApplyQuanModel {

	private String StatusCode;
	private String Result;
	/**
	 * These default to "", so a reply without a code or password reads as empty, while StatusCode
	 * and Result stay null when absent.
	 */
	private String CouponCode = "";
	private String CouponPwd = "";

	public String getStatusCode() {
		return StatusCode;
	}
	public void setStatusCode(String statusCode) {
		StatusCode = statusCode;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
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
}
