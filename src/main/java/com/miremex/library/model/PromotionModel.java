/*
 * Holds one banner entry (a name, a link and an image address) through plain getters and setters.
 */
package com.miremex.library.model;

/*
 * 首页广告图 (never null: the banner compares ProImage with "")
 */
public class PromotionModel {

	/**
	 * All three start as the empty string, so an unset field reads as ""; the setters store
	 * whatever they are given, null included.
	 */
	private String ProName = "";
	private String ProWebsite = "";
	private String ProImage = "";

	public String getProName() {
		return ProName;
	}
	public void setProName(String proName) {
		ProName = proName;
	}
	public String getProWebsite() {
		return ProWebsite;
	}
	public void setProWebsite(String proWebsite) {
		ProWebsite = proWebsite;
	}
	public String getProImage() {
		return ProImage;
	}
	public void setProImage(String proImage) {
		ProImage = proImage;
	}
}
