/*
 * Holds the result of a check-in: the count, score, experience and a result value, all stored as
 * strings exactly as set, with no parsing or checks.
 */
package com.miremex.library.model;

public class CheckInModel {

	private String CheckInCount;
	private String UserScore;
	private String UserExperience;
	private String result;
	public String getCheckInCount() {
		return CheckInCount;
	}
	public void setCheckInCount(String checkInCount) {
		CheckInCount = checkInCount;
	}
	public String getUserScore() {
		return UserScore;
	}
	public void setUserScore(String userScore) {
		UserScore = userScore;
	}
	public String getUserExperience() {
		return UserExperience;
	}
	public void setUserExperience(String userExperience) {
		UserExperience = userExperience;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
}
