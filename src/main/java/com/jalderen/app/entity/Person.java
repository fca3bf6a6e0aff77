/*
 * Holds a user's account and profile fields, and builds Person objects from maps whose keys match
 * the field names, such as rows from a query. HashMapListToPersonList runs each map through
 * HashMapToPerson and keeps only the non-null results. Values are converted from their text form,
 * so the map values' toString output must parse as the field types expect.
 */
package com.jalderen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Person implements Parcelable {
	/**
	 * Field names mirror the map keys read by HashMapToPerson, for example "User_Name" and
	 * "Coin_Num".
	 */
	private int Id;
	private String User_Name;
	private String Pwd;
	private int Sex;
	private String Photo;
	private Timestamp BirthDay;
	private int Register_Type;
	private String IdentityCard;
	private String RealName;
	private String Mail;
	private String WeiXin;
	private int User_Type;
	private int Status;
	private int Coin_Num;
	private int Motif_Num;
	private int Key_Num;
	private int CanFollow_Num;
	private Timestamp Create_Time;
	private Timestamp Update_Time;
	private String phone;
	/**
	 * Neither isRememberMe nor phone is set by HashMapToPerson; only the setters change them.
	 */
	private boolean isRememberMe;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getUser_Name() {
		return User_Name;
	}

	public void setUser_Name(String user_Name) {
		User_Name = user_Name;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public Timestamp getBirthDay() {
		return BirthDay;
	}

	public void setBirthDay(Timestamp birthDay) {
		BirthDay = birthDay;
	}

	public int getRegister_Type() {
		return Register_Type;
	}

	public void setRegister_Type(int register_Type) {
		Register_Type = register_Type;
	}

	public String getIdentityCard() {
		return IdentityCard;
	}

	public void setIdentityCard(String identityCard) {
		IdentityCard = identityCard;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getMail() {
		return Mail;
	}

	public void setMail(String mail) {
		Mail = mail;
	}

	public String getWeiXin() {
		return WeiXin;
	}

	public void setWeiXin(String weiXin) {
		WeiXin = weiXin;
	}

	public int getUser_Type() {
		return User_Type;
	}

	public void setUser_Type(int user_Type) {
		User_Type = user_Type;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getCoin_Num() {
		return Coin_Num;
	}

	public void setCoin_Num(int coin_Num) {
		Coin_Num = coin_Num;
	}

	public int getMotif_Num() {
		return Motif_Num;
	}

	public void setMotif_Num(int motif_Num) {
		Motif_Num = motif_Num;
	}

	public int getKey_Num() {
		return Key_Num;
	}

	public void setKey_Num(int key_Num) {
		Key_Num = key_Num;
	}

	public int getCanFollow_Num() {
		return CanFollow_Num;
	}

	public void setCanFollow_Num(int canFollow_Num) {
		CanFollow_Num = canFollow_Num;
	}

	public Timestamp getCreate_Time() {
		return Create_Time;
	}

	public void setCreate_Time(Timestamp create_Time) {
		Create_Time = create_Time;
	}

	public Timestamp getUpdate_Time() {
		return Update_Time;
	}

	public void setUpdate_Time(Timestamp update_Time) {
		Update_Time = update_Time;
	}

	public boolean isRememberMe() {
		return isRememberMe;
	}

	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}

	/**
	 * Returns null for a null map or one without an "Id" key. Every other key is copied only when
	 * its value is non-null, through toString. Int fields go through Integer.parseInt, so "1" sets
	 * Sex to 1, and a non-numeric value throws NumberFormatException. Time fields go through
	 * Timestamp.valueOf, which needs the year-month-day hour:minute:second form, optionally with
	 * fractions, and throws IllegalArgumentException otherwise. Pwd and CanFollow_Num are never
	 * read from the map.
	 */
	public static Person HashMapToPerson(Map<String, Object> queryResultMap) {
		Person user = null;
		boolean isContainKey = queryResultMap != null
				&& queryResultMap.containsKey("Id");
		// 必须包含Id字段
		if (isContainKey) {
			// An "Id" key whose value is null still yields a Person, with its id left at 0.
			user = new Person();
			if (queryResultMap.get("Id") != null)
				user.setId(Integer.parseInt(queryResultMap.get("Id").toString()));
			if (queryResultMap.get("User_Name") != null)
				user.setUser_Name(queryResultMap.get("User_Name").toString());
			if (queryResultMap.get("Sex") != null)
				user.setSex(Integer.parseInt(queryResultMap.get("Sex")
						.toString()));
			if (queryResultMap.get("Photo") != null)
				user.setPhoto(queryResultMap.get("Photo").toString());
			if (queryResultMap.get("BirthDay") != null)
				user.setBirthDay(Timestamp.valueOf(queryResultMap.get("BirthDay").toString()));
			// 注册方式
			if (queryResultMap.get("Register_Type") != null)
				user.setRegister_Type(Integer.parseInt(queryResultMap.get(
						"Register_Type").toString()));
			// 身份证号
			if (queryResultMap.get("IdentityCard") != null)
				user.setIdentityCard(queryResultMap.get("IdentityCard")
						.toString());
			// 真实姓名
			if (queryResultMap.get("RealName") != null)
				user.setRealName(queryResultMap.get("RealName").toString());
			// 电子邮件
			if (queryResultMap.get("Mail") != null)
				user.setMail(queryResultMap.get("Mail").toString());
			// 微信
			if (queryResultMap.get("WeiXin") != null)
				user.setWeiXin(queryResultMap.get("WeiXin").toString());
			// 用户类型
			if (queryResultMap.get("User_Type") != null)
				user.setUser_Type(Integer.parseInt(queryResultMap.get(
						"User_Type").toString()));
			// 用户状态
			if (queryResultMap.get("Status") != null)
				user.setStatus(Integer.parseInt(queryResultMap.get("Status")
						.toString()));
			// 金币数
			if (queryResultMap.get("Coin_Num") != null)
				user.setCoin_Num(Integer.parseInt(queryResultMap.get("Coin_Num")
						.toString()));
			// 组合数
			if (queryResultMap.get("Motif_Num") != null)
				user.setMotif_Num(Integer.parseInt(queryResultMap.get(
						"Motif_Num").toString()));
			// A missing or null Key_Num leaves the count at 0, as with the other ints.
			if (queryResultMap.get("Key_Num") != null)
				user.setKey_Num(Integer.parseInt(queryResultMap.get("Key_Num")
						.toString()));
			// 添加时间
			if (queryResultMap.get("Create_Time") != null)
				user.setCreate_Time(Timestamp.valueOf(queryResultMap.get("Create_Time").toString()));
			// 更新时间
			if (queryResultMap.get("Update_Time") != null)
				user.setUpdate_Time(Timestamp.valueOf(queryResultMap.get("Update_Time").toString()));
		}
		return user;
	}

	/**
	 * A null or empty list gives a new empty list, never null. Maps without an "Id" key are
	 * skipped, so the result can be shorter than the input, and an exception from HashMapToPerson
	 * ends the whole conversion.
	 */
	public static List<Person> HashMapListToPersonList(
			List<Map<String, Object>> queryResultMapList) {
		List<Person> resultList = new ArrayList<Person>();
		if (queryResultMapList == null || queryResultMapList.size() == 0)
			return resultList;
		for (Map<String, Object> queryResultMap : queryResultMapList) {
			Person user = HashMapToPerson(queryResultMap);
			if (user != null) {
				resultList.add(user);
			}
		}
		return resultList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public Person() {

	}

}
