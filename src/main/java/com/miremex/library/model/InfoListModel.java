/*
 * Carries one row of an info list: title, price and content in plain and Eng* forms, image, mall
 * and link, a separate Bright name and URL, plus counters and flags. Values are held as set, with
 * no checks. IsGood, IsBad and InfoReview are strings here, while IsTop, SaleStatus and InfoType
 * are ints that default to 0.
 */
package com.miremex.library.model;

public class InfoListModel {

	private String InfoTitle;
	private String CommodityPrice;
	private String EngPrice;
	private String EngInfoTitle;
	private String EngContent;
	private String MainImage;
	private String MallName;
	private String BrightUrl;
	private String BrightName;
	private String InfoID;
	private String InfoUrl;   //信息入口Url
	private String InfoReview;
	/**
	 * IsTop is an int that reads as 0 when never set.
	 */
	private int IsTop;
	private String InfoTime;
	/**
	 * Starts false and changes only through setIstimeout; it is not derived from InfoTime or
	 * UpdateTime.
	 */
	private boolean istimeout = false;
	private String UpdateTime;
	private int SaleStatus;
	/**
	 * Vote counts arrive as text, so any arithmetic on them needs the caller to parse them first.
	 */
	private String IsGood;
	private String IsBad;
	private String MallUrl;
	private int InfoType;
	





	public int getInfoType() {
		return InfoType;
	}
	public void setInfoType(int infoType) {
		InfoType = infoType;
	}
	public String getMallUrl() {
		return MallUrl;
	}
	public void setMallUrl(String mallUrl) {
		MallUrl = mallUrl;
	}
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
	public String getEngContent() {
		return EngContent;
	}
	public void setEngContent(String engContent) {
		EngContent = engContent;
	}
	public int getIsTop() {
		return IsTop;
	}
	public void setIsTop(int isTop) {
		IsTop = isTop;
	}
	public String getInfoTime() {
		return InfoTime;
	}
	public void setInfoTime(String infoTime) {
		InfoTime = infoTime;
	}
	public boolean isIstimeout() {
		return istimeout;
	}
	public void setIstimeout(boolean istimeout) {
		this.istimeout = istimeout;
	}
	
	public int getSaleStatus() {
		return SaleStatus;
	}
	public void setSaleStatus(int saleStatus) {
		SaleStatus = saleStatus;
	}
	public String getIsGood() {
		return IsGood;
	}
	public void setIsGood(String isGood) {
		IsGood = isGood;
	}
	public String getIsBad() {
		return IsBad;
	}
	public void setIsBad(String isBad) {
		IsBad = isBad;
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
	public String getCommodityPrice() {
		return CommodityPrice;
	}
	public void setCommodityPrice(String commodityPrice) {
		CommodityPrice = commodityPrice;
	}
	public String getMainImage() {
		return MainImage;
	}
	public void setMainImage(String mainImage) {
		MainImage = mainImage;
	}
	public String getMallName() {
		return MallName;
	}
	public void setMallName(String mallName) {
		MallName = mallName;
	}
	public String getBrightUrl() {
		return BrightUrl;
	}
	public void setBrightUrl(String brightUrl) {
		BrightUrl = brightUrl;
	}
	public String getBrightName() {
		return BrightName;
	}
	public void setBrightName(String brightName) {
		BrightName = brightName;
	}

	public String getInfoReview() {
		return InfoReview;
	}
	public void setInfoReview(String infoReview) {
		InfoReview = infoReview;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getInfoUrl() {
		return InfoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		InfoUrl = infoUrl;
	}
	
	
	
	
	
	
}
