/*
 * Carries a motif id and its comment count through an Android Parcel: writeToParcel writes the two
 * ints, and CREATOR rebuilds the object through the private constructor, which reads them back in
 * the same order.
 */
package com.jalderen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 牛栏的评论数
 */
public class MyComment implements Parcelable {
	private int motifId;
	private int commentNum;

	public MyComment() {
	}

	/**
	 * 读取顺序与 writeToParcel 一致：motifId, commentNum
	 */
	private MyComment(Parcel source) {
		motifId = source.readInt();
		commentNum = source.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are held, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(motifId);
		dest.writeInt(commentNum);
	}

	public static final Parcelable.Creator<MyComment> CREATOR = new Parcelable.Creator<MyComment>() {
		@Override
		public MyComment createFromParcel(Parcel source) {
			return new MyComment(source);
		}
		@Override
		public MyComment[] newArray(int size) {
			return new MyComment[size];
		}
	};
}
