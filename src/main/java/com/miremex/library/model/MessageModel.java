/*
 * Holds one message between two users: ids, names and nicknames for the receiver and the sender,
 * plus content, time, type and read status, all as strings. Every setter stores its value
 * unchanged except setMessageContent, which decodes HTML entities and removes whitespace between
 * tags before storing. As a result, getMessageContent returns the cleaned text.
 */
package com.miremex.library.model;

/*
 * 消息
 */
public class MessageModel {

	
	private String MessageID;
	private String ReceiveUserID;
	private String ReceiveUserName;
	private String ReceiveNickname;
	private String MessageContent;
	private String MessageTime;
	private String MessageType;
	private String SendUserID;
	private String SendUserName;
	private String SendNickname;
	/**
	 * ReadStatus and MessageType are kept as text, and no values are interpreted here.
	 */
	private String ReadStatus;
	
	
	

	
	
	public String getMessageID() {
		return MessageID;
	}
	public void setMessageID(String messageID) {
		MessageID = messageID;
	}
	public String getReceiveUserID() {
		return ReceiveUserID;
	}
	public void setReceiveUserID(String receiveUserID) {
		ReceiveUserID = receiveUserID;
	}
	public String getReceiveUserName() {
		return ReceiveUserName;
	}
	public void setReceiveUserName(String receiveUserName) {
		ReceiveUserName = receiveUserName;
	}
	public String getReceiveNickname() {
		return ReceiveNickname;
	}
	public void setReceiveNickname(String receiveNickname) {
		ReceiveNickname = receiveNickname;
	}
	public String getMessageContent() {
		return MessageContent;
	}
	/**
	 * Each step is a regex replaceAll over the whole string, and a null argument throws
	 * NullPointerException. For example, "&lt;b&gt;Hi&nbsp;&quot;x&quot;&lt;/b&gt;" is stored as
	 * "<b>Hi \"x\"</b>".
	 */
	public void setMessageContent(String messageContent) {
        // Unescape HTML entities and drop whitespace between tags
        String result =messageContent.replaceAll("&quot;", "\"");
        result = result.replaceAll("&lt;", "<");
        result = result.replaceAll("&gt;", ">");
        // A &nbsp; standing alone between two tags becomes a space here and is then removed by the
        // tag-gap step, so "</p>&nbsp;<p>" ends up as "</p><p>".
        result = result.replaceAll("&nbsp;", " ");
        // Last, so an escaped entity such as "&amp;lt;" stays the text "&lt;".
        result = result.replaceAll("&amp;", "&");
        // Runs after &lt; and &gt; are decoded, so formerly escaped tags are joined too. For
        // example, "</p>\n  <p>" becomes "</p><p>".
        result = result.replaceAll("(>\\s+<)", "><");
        this.MessageContent = result;
	}
	public String getMessageTime() {
		return MessageTime;
	}
	public void setMessageTime(String messageTime) {
		MessageTime = messageTime;
	}
	public String getMessageType() {
		return MessageType;
	}
	public void setMessageType(String messageType) {
		MessageType = messageType;
	}
	public String getSendUserID() {
		return SendUserID;
	}
	public void setSendUserID(String sendUserID) {
		SendUserID = sendUserID;
	}
	public String getSendUserName() {
		return SendUserName;
	}
	public void setSendUserName(String sendUserName) {
		SendUserName = sendUserName;
	}
	public String getSendNickname() {
		return SendNickname;
	}
	public void setSendNickname(String sendNickname) {
		SendNickname = sendNickname;
	}
	public String getReadStatus() {
		return ReadStatus;
	}
	public void setReadStatus(String readStatus) {
		ReadStatus = readStatus;
	}


	
	
	
}
