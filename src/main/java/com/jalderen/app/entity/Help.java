/*
 * Plain bean pairing a help question with its answer, each with a getter and setter.
 */
package com.jalderen.app.entity;

/**
 * 帮助条目：问题与回答
 */
public class Help {
	private String helpTitle;
	private String helpContent;

	public String getHelpTitle() {
		return helpTitle;
	}
	public void setHelpTitle(String helpTitle) {
		this.helpTitle = helpTitle;
	}
	public String getHelpContent() {
		return helpContent;
	}
	public void setHelpContent(String helpContent) {
		this.helpContent = helpContent;
	}
}
