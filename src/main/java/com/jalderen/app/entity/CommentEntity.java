/*
 * Bean for one comment with user name, text and creation time, filled from outside and read
 * through getters.
 */
package com.jalderen.app.entity;

import android.graphics.Bitmap;

/**
 * 牛栏评论。头像不参与 JSON 解析。
 */
public class CommentEntity {
	private String userName;
	private String content;
	private String createTime;	// yyyy-MM-dd HH:mm:ss
	/**
	 * Marked transient, so Java serialization skips the bitmap and only the setter fills it.
	 */
	private transient Bitmap userHeadPic;

	public String getUserName() {
		return userName;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public Bitmap getUserHeadPic() {
		return userHeadPic;
	}
	public void setUserHeadPic(Bitmap userHeadPic) {
		this.userHeadPic = userHeadPic;
	}
}
