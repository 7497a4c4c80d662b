/*
 * Holds one entry in the user's collection: the item id, title, image, the time it was collected
 * and its price, with the Eng* title and price alongside. Values are stored exactly as set.
 */
package com.miremex.library.model;

/*
 * 用户收藏
 */
public class UserCollectModel {

	
	private String InfoID;
	private String InfoTitle;
	private String InfoImage;
	/**
	 * CollectTime is kept as text and is not parsed.
	 */
	private String CollectTime;
	private String CommodityPrice;
	private String EngPrice;				
	private String EngInfoTitle;								
	/**
	 * Starts false and changes only through setIstimeout; nothing in this class derives it from
	 * CollectTime.
	 */
	private boolean istimeout = false;
	
	
	
	
	
	public String getEngInfoTitle() {
		return EngInfoTitle;
	}
	public void setEngInfoTitle(String engInfoTitle) {
		EngInfoTitle = engInfoTitle;
	}
	public String getEngPrice() {
		return EngPrice;
	}
	public void setEngPrice(String engPrice) {
		EngPrice = engPrice;
	}
	public boolean isIstimeout() {
		return istimeout;
	}
	public void setIstimeout(boolean istimeout) {
		this.istimeout = istimeout;
	}
	public String getInfoID() {
		return InfoID;
	}
	public void setInfoID(String infoID) {
		InfoID = infoID;
	}
	public String getInfoTitle() {
		return InfoTitle;
	}
	public void setInfoTitle(String infoTitle) {
		InfoTitle = infoTitle;
	}
	public String getInfoImage() {
		return InfoImage;
	}
	public void setInfoImage(String infoImage) {
		InfoImage = infoImage;
	}
	public String getCollectTime() {
		return CollectTime;
	}
	public void setCollectTime(String collectTime) {
		CollectTime = collectTime;
	}
	public String getCommodityPrice() {
		return CommodityPrice;
	}
	public void setCommodityPrice(String commodityPrice) {
		CommodityPrice = commodityPrice;
	}
	
	
	
}
