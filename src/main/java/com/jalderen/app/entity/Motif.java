/*
 * Data holder for a motif record: owner and user fields, yields, ranks, follower counts, two stock
 * lists and an optional Bitmap. As a Parcelable, it writes and reads only id, photo path, title,
 * user name, two yields, four ranks, current yield and the bitmap, in one fixed order. Every other
 * field returns to its default after a trip through a Parcel, and both stock lists come back new
 * and empty. EntityToMap exposes composeNum and stocks as a map.
 */
package com.jalderen.app.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Motif implements Parcelable {

	private int id;

	public String getDailyComment() {
		return dailyComment;
	}

	public void setDailyComment(String dailyComment) {
		this.dailyComment = dailyComment;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	private String userPhoto;

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public int getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(int changeStatus) {
		this.changeStatus = changeStatus;
	}

	private int changeStatus;

	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private boolean isHavePortfolio;

	public boolean isHavePortfolio() {
		return isHavePortfolio;
	}

	public void setHavePortfolio(boolean isHavePortfolio) {
		this.isHavePortfolio = isHavePortfolio;
	}

	private String dailyComment;

	private int commentNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private String motifName;

	public String getMotifName() {
		return motifName;
	}

	public void setMotifName(String motifName) {
		this.motifName = motifName;
	}

	private int userId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	private int motifType;

	public int getMotifType() {
		return motifType;
	}

	public void setMotifType(int motifType) {
		this.motifType = motifType;
	}

	private String motifPhoto;

	public String getMotifPhoto() {
		return motifPhoto;
	}

	public void setMotifPhoto(String motifPhoto) {
		this.motifPhoto = motifPhoto;
	}

	private String title;

	/**
	 * maxYield and maxFiveYield are doubles, while the other yields are floats; neither is carried
	 * through a Parcel.
	 */
	private double maxYield;

	public String getTitle() {
		return title;
	}

	public double getMaxYield() {
		return maxYield;
	}

	public void setMaxYield(double maxYield) {
		this.maxYield = maxYield;
	}

	private double maxFiveYield;

	public double getMaxFiveYield() {
		return maxFiveYield;
	}

	public void setMaxFiveYield(double maxFiveYield) {
		this.maxFiveYield = maxFiveYield;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private int composeNum;

	public int getComposeNum() {
		return composeNum;
	}

	public void setComposeNum(int composeNum) {
		this.composeNum = composeNum;
	}

	/**
	 * isArena, isFollow and isSupport are plain ints; the code puts no range on them.
	 */
	private int isArena;

	public int getIsArena() {
		return isArena;
	}

	public void setIsArena(int isArena) {
		this.isArena = isArena;
	}

	private int supportNum;

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	private int freeFansNum;

	public int getFreeFansNum() {
		return freeFansNum;
	}

	public void setFreeFansNum(int freeFansNum) {
		this.freeFansNum = freeFansNum;
	}

	private int feeFansNum;

	public int getFeeFansNum() {
		return feeFansNum;
	}

	public void setFeeFansNum(int feeFansNum) {
		this.feeFansNum = feeFansNum;
	}

	private int allFansNum;

	public int getAllFansNum() {
		// Each call overwrites the stored total with fee fans plus free fans, so a value given to
		// setAllFansNum is never returned; for example, 3 fee fans and 5 free fans give 8.
		allFansNum = feeFansNum + freeFansNum;
		return allFansNum;
	}

	/**
	 * The value set here is replaced on the next getAllFansNum call.
	 */
	public void setAllFansNum(int allFansNum) {
		this.allFansNum = allFansNum;
	}

	private float motifProportion;

	public float getMotifProportion() {
		return motifProportion;
	}

	public void setMotifProportion(float motifProportion) {
		this.motifProportion = motifProportion;
	}

	private String createTime;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	private String publishTime;

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	private int continuedDays;

	public int getContinuedDays() {
		return continuedDays;
	}

	public void setContinuedDays(int continuedDays) {
		this.continuedDays = continuedDays;
	}

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private float Yield;

	public float getYield() {
		return Yield;
	}

	public void setYield(float yield) {
		Yield = yield;
	}

	private float preYield;

	public float getPreYield() {
		return preYield;
	}

	public void setPreYield(float preYield) {
		this.preYield = preYield;
	}

	private float Volatility;

	public float getVolatility() {
		return Volatility;
	}

	public void setVolatility(float volatility) {
		Volatility = volatility;
	}

	private int isFollow;

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	private int isSupport;

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}

	private int followType;

	public int getFollowType() {
		return followType;
	}

	public void setFollowType(int followType) {
		this.followType = followType;
	}

	/**
	 * Starts as an empty list, so it is non-null unless setStocks is given null.
	 */
	private ArrayList<Stock> stocks = new ArrayList<Stock>();

	public ArrayList<Stock> getStocks() {
		return stocks;
	}

	public void setStocks(ArrayList<Stock> stocks) {
		this.stocks = stocks;
	}

	/**
	 * Starts empty, like stocks, and is not carried through a Parcel.
	 */
	private ArrayList<Stock> updateStocks = new ArrayList<Stock>();

	public ArrayList<Stock> getUpdateStocks() {
		return updateStocks;
	}

	public void setUpdateStocks(ArrayList<Stock> updateStocks) {
		this.updateStocks = updateStocks;
	}

	private float fiveYield;

	public float getFiveYield() {
		return fiveYield;
	}

	public void setFiveYield(float fiveYield) {
		this.fiveYield = fiveYield;
	}

	private Bitmap motifPhotoBitmap;

	public Bitmap getMotifPhotoBitmap() {
		return motifPhotoBitmap;
	}

	public void setMotifPhotoBitmap(Bitmap motifPhotoBitmap) {
		this.motifPhotoBitmap = motifPhotoBitmap;
	}

	private float preFiveYield;

	public float getPreFiveYield() {
		return preFiveYield;
	}

	public void setPreFiveYield(float preFiveYield) {
		this.preFiveYield = preFiveYield;
	}

	private int rank;

	private int fiveRank;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getFiveRank() {
		return fiveRank;
	}

	public void setFiveRank(int fiveRank) {
		this.fiveRank = fiveRank;
	}

	public int getPreRank() {
		return preRank;
	}

	public void setPreRank(int preRank) {
		this.preRank = preRank;
	}

	public int getPreFiveRank() {
		return preFiveRank;
	}

	public void setPreFiveRank(int preFiveRank) {
		this.preFiveRank = preFiveRank;
	}

	/**
	 * preRank and preFiveRank are parceled right after rank and fiveRank, while preCurrentYield is
	 * not parceled.
	 */
	private int preRank;

	private int preFiveRank;

	private float currentYield;

	private float preCurrentYield;

	public float getCurrentYield() {
		return currentYield;
	}

	public void setCurrentYield(float currentYield) {
		this.currentYield = currentYield;
	}

	public float getPreCurrentYield() {
		return preCurrentYield;
	}

	public void setPreCurrentYield(float preCurrentYield) {
		this.preCurrentYield = preCurrentYield;
	}

	/**
	 * 将Motif对象转化为一个Map。
	 */
	public static Map<String, Object> EntityToMap(Motif motif) {
		// A null motif gives an empty map. composeNum is stored as its decimal text, so 12 becomes
		// "12", while "stocks" holds the motif's own list, so changes made through the map reach
		// the motif.
		Map<String, Object> result = new HashMap<String, Object>();
		if (motif != null) {
			result.put("composeNum", String.valueOf(motif.getComposeNum()));
			result.put("stocks", motif.getStocks());
		}

		return result;
	}

	public Motif() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match Motif(Parcel). motifPhotoBitmap is written last, after a flag
		// telling whether it is set.
		dest.writeInt(id);
		dest.writeString(motifPhoto);
		dest.writeString(title);
		dest.writeString(userName);
		dest.writeFloat(Yield);
		dest.writeFloat(fiveYield);
		dest.writeInt(rank);
		dest.writeInt(fiveRank);
		dest.writeInt(preRank);
		dest.writeInt(preFiveRank);
		dest.writeFloat(currentYield);
		dest.writeInt(motifPhotoBitmap == null ? 0 : 1);
		if (motifPhotoBitmap != null)
			motifPhotoBitmap.writeToParcel(dest, flags);
	}

	/**
	 * Required by the Android Parcelable contract; createFromParcel hands the parcel to the
	 * private constructor.
	 */
	public static final Parcelable.Creator<Motif> CREATOR = new Parcelable.Creator<Motif>() {
		@Override
		public Motif createFromParcel(Parcel source) {
			return new Motif(source);
		}

		@Override
		public Motif[] newArray(int size) {
			return new Motif[size];
		}
	};

	/**
	 * Reads in the order writeToParcel wrote the values; a change on one side must be mirrored on
	 * the other, or later values are read from the wrong positions.
	 */
	private Motif(Parcel source) {
		id = source.readInt();
		motifPhoto = source.readString();
		title = source.readString();
		userName = source.readString();
		Yield = source.readFloat();
		fiveYield = source.readFloat();
		rank = source.readInt();
		fiveRank = source.readInt();
		preRank = source.readInt();
		preFiveRank = source.readInt();
		currentYield = source.readFloat();
		// A non-zero flag means a Bitmap follows; zero leaves motifPhotoBitmap null.
		if (source.readInt() != 0)
			motifPhotoBitmap = Bitmap.CREATOR.createFromParcel(source);
	}

}
