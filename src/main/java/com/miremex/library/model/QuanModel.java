/*
 * Holds one coupon: name, image, content, count, status, type, discount text, shop address and
 * name, costs in score and gold, and start and end times. Everything is plain get and set except
 * the end time, which is stored raw and handed out in two forms.
 */
package com.miremex.library.model;

/*
 * 优惠券 (GetGiftListQuery / GetGiftDetail). GiftStatus: 1 可领取, 2 已兑换完, 3 已过期, other 暂停
 */
public class QuanModel {

	/**
	 * Unset strings read as null and unset numbers as 0; only EndTime has a non-null default.
	 */
	private String GiftID;
	private String GiftName;
	private String GiftImage;
	private String GiftContent;
	private int GiftCount;
	private int GiftStatus;
	private String GiftType;
	private String Discounts;
	private String StartTime;
	private String MallUrl;
	private String MallName;
	private int ReduceScore;
	private int ReduceGold;

	/**
	 * The server's raw end time (e.g. "2014/6/30 0:00:00"), sent back as is on exchange; the screen
	 * shows only its date part.
	 */
	private String EndTime = "";

	/**
	 * Returns the text before the first space. "X Y" gives "X", a value with no space comes back
	 * whole, and a value with a leading space yields "" as its first piece.
	 */
	public String getEndTime() {
		return EndTime.split(" ")[0];
	}
	public String getRawEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		// Null turns into "" so the split in getEndTime never runs on null.
		EndTime = endTime == null ? "" : endTime;
	}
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
	public String getGiftImage() {
		return GiftImage;
	}
	public void setGiftImage(String giftImage) {
		GiftImage = giftImage;
	}
	public String getGiftContent() {
		return GiftContent;
	}
	public void setGiftContent(String giftContent) {
		GiftContent = giftContent;
	}
	public int getGiftCount() {
		return GiftCount;
	}
	public void setGiftCount(int giftCount) {
		GiftCount = giftCount;
	}
	public int getGiftStatus() {
		return GiftStatus;
	}
	public void setGiftStatus(int giftStatus) {
		GiftStatus = giftStatus;
	}
	public String getGiftType() {
		return GiftType;
	}
	public void setGiftType(String giftType) {
		GiftType = giftType;
	}
	public String getDiscounts() {
		return Discounts;
	}
	public void setDiscounts(String discounts) {
		Discounts = discounts;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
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
	public int getReduceScore() {
		return ReduceScore;
	}
	public void setReduceScore(int reduceScore) {
		ReduceScore = reduceScore;
	}
	public int getReduceGold() {
		return ReduceGold;
	}
	public void setReduceGold(int reduceGold) {
		ReduceGold = reduceGold;
	}
}
