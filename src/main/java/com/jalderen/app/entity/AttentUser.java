/*
 * Holds one user entry with a name, an id and an attention date or time, and can be passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the same fields in the same order.
 */
package com.jalderen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AttentUser implements Parcelable{
	private String userName;
	private String userId;
	private Date attentTime;
	private String attentDate;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAttentDate() {
		return attentDate;
	}
	public void setAttentDate(String attentDate) {
		this.attentDate = attentDate;
	}
	
	public Date getAttentTime() {
		return attentTime;
	}
	public void setAttentTime(Date attentTime) {
		this.attentTime = attentTime;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only userId, userName and attentDate are written, so a copy rebuilt from the parcel has
		// attentTime null.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(attentDate);
	}
	
	public static final Parcelable.Creator<AttentUser> CREATOR = new Parcelable.Creator<AttentUser>() {  
		@Override  
		public AttentUser createFromParcel(Parcel source) {  
			return new AttentUser(source);  
		}  
		@Override  
		public AttentUser[] newArray(int size) {  
			return new AttentUser[size];  
		}  
	};  
	
	/**
	 * Reads in the order writeToParcel wrote them: userId, userName, attentDate.
	 */
	private AttentUser(Parcel source){
		userId = source.readString();
		userName = source.readString();
		attentDate = source.readString();
	}
	
	public AttentUser() {
	}
}
