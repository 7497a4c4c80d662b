/*
 * Carries the full detail of one info item: titles, prices and content in two forms (the Eng*
 * fields beside the plain ones), links for the item, its mall, a redirect and its category, and
 * counters such as hits, reviews and collections. Setters store values as given and getters return
 * them unchanged. IsGood, IsBad and InfoReview are ints here but strings in InfoListModel, so code
 * that copies between the two must convert them.
 */
package com.miremex.library.model;

public class InfoDetailModel  {
	/**
	 * The Eng* trio sits beside InfoTitle, CommodityPrice and InfoContent; nothing in this class
	 * keeps the pairs in step.
	 */
	private String EngInfoTitle;
	private String EngPrice;
	private String EngContent;
	/**
	 * MallUrl, InfoUrl, RedirectUrl and CatUrl are plain strings with no URL checks.
	 */
	private String MallUrl;
	/**
	 * InfoTime and UpdateTime are held as text and are not parsed into dates.
	 */
	private String InfoTime;
	private String InfoUrl;
	private String InfoID;
	private String InfoTitle;
	private String Subtitle;
	private String Nickname;
	private String EditorName;
	private String CommodityPrice;
	private String MainImage;
	private String InfoContent;
	private String MallName;
	private String RedirectUrl;
	/**
	 * These int counters and status codes default to 0 until a setter runs, so an unset value
	 * cannot be told apart from a real 0.
	 */
	private int IsGood;
	private int IsBad;
	private int InfoCollection;
	private int InfoReview;
	private String UpdateTime;
	private int SaleStatus;
	private int HitCount;
	private String CatUrl;
	private int InfoType;
	
	


	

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
	
	public String getMallUrl() {
		return MallUrl;
	}
	public void setMallUrl(String mallUrl) {
		MallUrl = mallUrl;
	}
	public String getInfoTime() {
		return InfoTime;
	}
	public void setInfoTime(String infoTime) {
		InfoTime = infoTime;
	}
	public String getInfoUrl() {
		return InfoUrl;
	}
	public void setInfoUrl(String infoUrl) {
		InfoUrl = infoUrl;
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
	public String getSubtitle() {
		return Subtitle;
	}
	public void setSubtitle(String subtitle) {
		Subtitle = subtitle;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getEditorName() {
		return EditorName;
	}
	public void setEditorName(String editorName) {
		EditorName = editorName;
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
	public String getInfoContent() {
		return InfoContent;
	}
	public void setInfoContent(String infoContent) {
		InfoContent = infoContent;
	}
	public String getMallName() {
		return MallName;
	}
	public void setMallName(String mallName) {
		MallName = mallName;
	}
	public String getRedirectUrl() {
		return RedirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		RedirectUrl = redirectUrl;
	}
	public int getIsGood() {
		return IsGood;
	}
	public void setIsGood(int isGood) {
		IsGood = isGood;
	}
	public int getIsBad() {
		return IsBad;
	}
	public void setIsBad(int isBad) {
		IsBad = isBad;
	}
	public int getInfoCollection() {
		return InfoCollection;
	}
	public void setInfoCollection(int infoCollection) {
		InfoCollection = infoCollection;
	}
	public int getInfoReview() {
		return InfoReview;
	}
	public void setInfoReview(int infoReview) {
		InfoReview = infoReview;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public int getSaleStatus() {
		return SaleStatus;
	}
	public void setSaleStatus(int saleStatus) {
		SaleStatus = saleStatus;
	}
	public int getHitCount() {
		return HitCount;
	}
	public void setHitCount(int hitCount) {
		HitCount = hitCount;
	}
	public String getCatUrl() {
		return CatUrl;
	}
	public void setCatUrl(String catUrl) {
		CatUrl = catUrl;
	}
	public int getInfoType() {
		return InfoType;
	}
	public void setInfoType(int infoType) {
		InfoType = infoType;
	}


	
	
}
