/*
 * A data holder for one stock within a plate, carrying ids, codes and names, that can pass between
 * Android components as a Parcelable and can also be written with Java serialization. The Parcel
 * path rebuilds instances through CREATOR and the Parcel-reading constructor, which must read
 * fields in the same order that writeToParcel writes them.
 */
package com.jalderen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlateStock implements Parcelable,Serializable {
    private int stockId;
    private int transStatus;
    /**
     * Java serialization writes all six instance fields; changing this value makes previously
     * serialized instances fail to read back.
     */
    private static final long serialVersionUID = 1L;
    public int getStockId() {
		return stockId;
	}
	public void setStockId(int stockid) {
		this.stockId = stockid;
	}
	public int getTransStatus() {
		return transStatus;
	}
	public void setTransStatus(int transStatus) {
		this.transStatus = transStatus;
	}
	private int id;
    private String stockCode;
    private String stockName;
    private String plateName;
    private String plateSimpleName;
	/**
	 * Android calls createFromParcel to rebuild an instance and newArray to size arrays when
	 * unparcelling.
	 */
	public static final Creator<PlateStock> CREATOR = new Creator<PlateStock>(){  
		  
        @Override  
        public PlateStock createFromParcel(Parcel source) {  
            return new PlateStock(source);  
        }  
  
        @Override  
        public PlateStock[] newArray(int size) {  
            return new PlateStock[size];  
        }  
    }; 
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getPlateName() {
		return plateName;
	}
	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}
	public String getPlateSimpleName() {
		return plateSimpleName;
	}
	public void setPlateSimpleName(String plateSimpleName) {
		this.plateSimpleName = plateSimpleName;
	}
    

	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	
	public PlateStock(){}

 
	/**
	 * Writes id, plateName, plateSimpleName, stockCode and stockName in that order; stockId and
	 * transStatus are not written, so after a Parcel round trip they read as 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
	        dest.writeString(this.plateName);  
	        dest.writeString(this.plateSimpleName);
	        dest.writeString(this.stockCode);
	        dest.writeString(this.stockName);
	}
	
	/**
	 * Reads back in exactly the order writeToParcel wrote; reordering either side shifts every
	 * later field.
	 */
	private PlateStock(Parcel source) {  
		this.id= source.readInt();
        this.plateName=source.readString();  
        this.plateSimpleName=source.readString();  
        this.stockCode=source.readString(); 
        this.stockName=source.readString(); 
       
    }

	@Override
	public int describeContents() {
		return 0;
	} 

}
