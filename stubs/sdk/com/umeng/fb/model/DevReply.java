// Stand-in for the Umeng feedback SDK: a developer's answer (the stand-in never receives one).
package com.umeng.fb.model;

public class DevReply extends Reply {
	private DevReply(String content) {
		super(content);
	}
}
