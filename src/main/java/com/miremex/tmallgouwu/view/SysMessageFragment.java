/*
 * Reuses UserMessageFragment with the message type set to system messages.
 */
package com.miremex.tmallgouwu.view;

/*
 * 系统消息界面: UserMessageFragment's list for the system message type
 */
public class SysMessageFragment extends UserMessageFragment {

	public SysMessageFragment() {
		messgetype = "1";// 1:系统消息
	}
}
