/*
 * Holds one quoted layer under a review: the quoted author's nickname and the quoted text, both
 * plain strings with getters and setters and no checks.
 */
package com.miremex.library.model;

/*
 * 评论下的一层引用 (built on the client from ReviewModel's Floor* chain)
 */
public class ReplyModel {

	private String FloorNickname;
	private String FloorReviewContent;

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
}
