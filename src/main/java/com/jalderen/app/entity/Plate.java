/*
 * Holds a plate's code, names, property text, hot count and label, and can be passed between
 * Android components as a Parcelable. setId keeps plateCode in step with id. writeToParcel and the
 * private Parcel constructor handle six fields in the same order, and label is not carried.
 */
package com.jalderen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Plate implements Parcelable{
	/**
	 * Code and name start as empty strings, so they stay non-null until a setter passes null.
	 */
	private String plateCode = "";
	private String plateName = "";
	private Integer id;
	private String plateSimpleName;
	private String plateProperty;
	private Integer hots;
	private String label;
	
	public Plate() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPlateCode() {
		return plateCode;
	}

	public void setPlateCode(String plateCode) {
		this.plateCode = plateCode;
	}

	public String getPlateName() {
		return plateName;
	}
	
	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		// Overwrites plateCode with the id's text: setId(12) makes it "12", and setId(null) makes
		// it "null" through string concatenation.
		this.plateCode = id+ "";
		this.id = id;
	}

	public String getPlateSimpleName() {
		return plateSimpleName;
	}

	public void setPlateSimpleName(String plateSimpleName) {
		this.plateSimpleName = plateSimpleName;
	}

	public String getPlateProperty() {
		return plateProperty;
	}

	public void setPlateProperty(String plateProperty) {
		this.plateProperty = plateProperty;
	}

	public Integer getHots() {
		return hots;
	}

	public void setHots(Integer hots) {
		this.hots = hots;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Plate(Parcel): id, then four strings, then hots.
		dest.writeInt(id);
		dest.writeString(plateCode);
		dest.writeString(plateName);
		dest.writeString(plateSimpleName);
		dest.writeString(plateProperty);
		dest.writeInt(hots);
	}
	
	public static final Parcelable.Creator<Plate> CREATOR = new Parcelable.Creator<Plate>() {  
        @Override  
        public Plate createFromParcel(Parcel source) {  
            return new Plate(source);  
        }  
        @Override  
        public Plate[] newArray(int size) {  
            return new Plate[size];  
        }  
    };  
	
	/**
	 * Reads the values in writeToParcel's order; label is left null.
	 */
	private Plate(Parcel source){
		id = source.readInt();
		plateCode = source.readString();
		plateName = source.readString();
		plateSimpleName = source.readString();
		plateProperty = source.readString();
		hots = source.readInt();
	}
	
}
