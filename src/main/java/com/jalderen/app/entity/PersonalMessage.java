/*
 * Read-only record of a private message's id, text and send time; with no setters, its fields can
 * only be set by reflection or from inside the class.
 */
package com.jalderen.app.entity;

/**
 * 私信
 */
public class PersonalMessage {
	private String messagetId;
	private String content;
	private String sendTime;	// yyyy-MM-dd HH:mm:ss

	public String getMessagetId() {
		return messagetId;
	}
	public String getContent() {
		return content;
	}
	public String getSendTime() {
		return sendTime;
	}
}
