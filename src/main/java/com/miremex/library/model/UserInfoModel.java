/*
 * Holds the signed-in user's profile: id, names, avatar and description, the experience, gold,
 * rank and score counters, and the last check-in time with a running check-in count. Every field
 * is a plain getter and setter pair with no validation and no derived values.
 */
package com.miremex.library.model;

/*
 * 用户资料 (Login, OAuthLogin, Register, UserUpdate → UserDataUtil.setUserInfo). CheckInDate is "yyyy/M/d H:mm:ss"
 */
public class UserInfoModel {

	private String UserID;
	private String UserName;
	private String Nickname;
	private String HeadImage;
	private String UserDescription;
	/**
	 * These counters are ints and read as 0 when never set; nothing here keeps them in range or
	 * adds to them.
	 */
	private int UserExperience;
	private int UserGold;
	private int UserRank;
	private int UserScore;
	/**
	 * Kept as text exactly as it is set; this class never parses it, so any date comparison
	 * happens wherever it is read.
	 */
	private String CheckInDate;
	/**
	 * Not tied to CheckInDate here: setting one leaves the other unchanged.
	 */
	private int CheckInCount;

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
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getHeadImage() {
		return HeadImage;
	}
	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}
	public String getUserDescription() {
		return UserDescription;
	}
	public void setUserDescription(String userDescription) {
		UserDescription = userDescription;
	}
	public int getUserExperience() {
		return UserExperience;
	}
	public void setUserExperience(int userExperience) {
		UserExperience = userExperience;
	}
	public int getUserGold() {
		return UserGold;
	}
	public void setUserGold(int userGold) {
		UserGold = userGold;
	}
	public int getUserRank() {
		return UserRank;
	}
	public void setUserRank(int userRank) {
		UserRank = userRank;
	}
	public int getUserScore() {
		return UserScore;
	}
	public void setUserScore(int userScore) {
		UserScore = userScore;
	}
	public String getCheckInDate() {
		return CheckInDate;
	}
	public void setCheckInDate(String checkInDate) {
		CheckInDate = checkInDate;
	}
	public int getCheckInCount() {
		return CheckInCount;
	}
	public void setCheckInCount(int checkInCount) {
		CheckInCount = checkInCount;
	}
}
