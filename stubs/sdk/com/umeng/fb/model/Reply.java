// Stand-in for the Umeng feedback SDK: one feedback text the user sent.
package com.umeng.fb.model;

public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
