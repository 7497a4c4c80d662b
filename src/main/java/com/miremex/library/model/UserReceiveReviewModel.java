/*
 * Adds the writer's nickname to the inherited article and review fields, so one object describes a
 * review that someone else left.
 */
package com.miremex.library.model;

/*
 * 我收到的评论: a sent review's fields plus NickName, the author
 */
public class UserReceiveReviewModel extends UserSendReviewModel {
	private String NickName;

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}
}
