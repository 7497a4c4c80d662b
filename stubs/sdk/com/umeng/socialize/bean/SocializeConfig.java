// Stand-in for the Umeng social SDK: share settings; every call is a no-op.
package com.umeng.socialize.bean;

public class SocializeConfig {

	public void closeToast() {
	}

	public void setDefaultShareLocation(boolean share) {
	}
}
