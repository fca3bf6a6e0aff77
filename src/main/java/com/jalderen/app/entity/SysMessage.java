/*
 * Read-only bean holding a notice's id and text, exposed through getters only.
 */
package com.jalderen.app.entity;

/**
 * 系统公告
 */
public class SysMessage {
	private String id;
	private String msgContent;

	public String getId() {
		return id;
	}
	public String getMsgContent() {
		return msgContent;
	}
}
