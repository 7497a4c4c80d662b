/*
 * Describes one review and, through the Floor* fields, the earlier review it follows up: that
 * review's id, author, content and up and down counts. The reviewer's own id, name, rank, avatar,
 * content, time, floor and vote counts sit alongside, and replyList holds the nested replies. All
 * fields are stored and returned exactly as set, with no checks.
 */
package com.miremex.library.model;

import java.util.List;

/*
 * 评论
 */
public class ReviewModel {

	private String ReviewID;		            // Review ID
	private String FloorReviewID;				// 被跟帖Review ID
	private String FloorUserID;			        //被跟帖用户ID
	private String FloorUserName;			    //被跟帖用户名
	private String FloorNickname;			    //被跟帖昵称
	private String FloorReviewContent;			//被跟帖内容
	private String FloorIsGood;           		//被跟帖顶数	
	private String FloorIsBad;             		//被跟帖踩数
	/**
	 * Starts false and changes only through setTimeout; its getter is isTimeout.
	 */
	private boolean isTimeout = false;
	

	private String UserID;
	private String UserName;
	private String NickName;
	private String UserRank;
	private String UserHeadImage;
	private String ReviewContent;
	private String ReviewTime;
	/**
	 * ReviewFloor is text, so sorting reviews by floor needs the caller to parse it.
	 */
	private String ReviewFloor;
	/**
	 * Vote counts are strings, like FloorIsGood and FloorIsBad.
	 */
	private String IsGood;
	private String IsBad;
	/**
	 * This is the only int field, so an unset cited id reads as 0, while unset string ids such as
	 * FloorReviewID read as null.
	 */
	private int CiteReviewID;


	/**
	 * Null until setReplyList is called. The list passed in is the same object that is stored and
	 * returned, so a change made through either reference shows in both.
	 */
	private List<ReplyModel> replyList;	


	
	
	public List<ReplyModel> getReplyList() {
		return replyList;
	}
	public void setReplyList(List<ReplyModel> replyList) {
		this.replyList = replyList;
	}
	public String getReviewID() {
		return ReviewID;
	}
	public void setReviewID(String reviewID) {
		ReviewID = reviewID;
	}
	public String getFloorReviewID() {
		return FloorReviewID;
	}
	public void setFloorReviewID(String floorReviewID) {
		FloorReviewID = floorReviewID;
	}
	public String getFloorUserID() {
		return FloorUserID;
	}
	public void setFloorUserID(String floorUserID) {
		FloorUserID = floorUserID;
	}
	public String getFloorUserName() {
		return FloorUserName;
	}
	public void setFloorUserName(String floorUserName) {
		FloorUserName = floorUserName;
	}
	public String getFloorNickname() {
		return FloorNickname;
	}
	public void setFloorNickname(String floorNickname) {
		FloorNickname = floorNickname;
	}
	public String getFloorReviewContent() {
		return FloorReviewContent;
	}
	public void setFloorReviewContent(String floorReviewContent) {
		FloorReviewContent = floorReviewContent;
	}
	public String getFloorIsGood() {
		return FloorIsGood;
	}
	public void setFloorIsGood(String floorIsGood) {
		FloorIsGood = floorIsGood;
	}
	public String getFloorIsBad() {
		return FloorIsBad;
	}
	public void setFloorIsBad(String floorIsBad) {
		FloorIsBad = floorIsBad;
	}
	public boolean isTimeout() {
		return isTimeout;
	}
	public void setTimeout(boolean isTimeout) {
		this.isTimeout = isTimeout;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getUserRank() {
		return UserRank;
	}
	public void setUserRank(String userRank) {
		UserRank = userRank;
	}
	public String getUserHeadImage() {
		return UserHeadImage;
	}
	public void setUserHeadImage(String userHeadImage) {
		UserHeadImage = userHeadImage;
	}
	public String getReviewContent() {
		return ReviewContent;
	}
	public void setReviewContent(String reviewContent) {
		ReviewContent = reviewContent;
	}
	public String getReviewTime() {
		return ReviewTime;
	}
	public void setReviewTime(String reviewTime) {
		ReviewTime = reviewTime;
	}
	public String getReviewFloor() {
		return ReviewFloor;
	}
	public void setReviewFloor(String reviewFloor) {
		ReviewFloor = reviewFloor;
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
	public int getCiteReviewID() {
		return CiteReviewID;
	}
	public void setCiteReviewID(int citeReviewID) {
		CiteReviewID = citeReviewID;
	}
	
	
	

	
}
