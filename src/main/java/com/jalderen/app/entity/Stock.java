/*
 * Serializable bean for one holding: identity, name, weight, price change and prices, market type,
 * trading status, a new flag and an update time. Only id, code, name, weight and status have
 * setters; the other fields keep whatever values they were filled with.
 */
package com.jalderen.app.entity;

import java.io.Serializable;

/**
 * 牛栏中的一只股票（code 为 null 表示现金行）。字段名即 JSON 键名。
 */
public class Stock implements Serializable {
	/**
	 * A fixed version id keeps earlier serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int stockId;
	private String code;
	private String name;
	private float weight;			// 权重（百分比）
	private double rises;			// 涨跌幅
	private double nowPrice;
	private double yesterdayClose;
	/**
	 * Starts as an empty string rather than null, so it can be compared without a null check.
	 */
	private String securityType = "";	// 1沪 2深 3港
	private int transStatus;		// 2涨停 3跌停 4停牌 5退市
	private int isNew;				// 1 新增股票
	private String updateTime;

	public int getStockId() {
		return stockId;
	}
	public void setStockId(int stockId) {
		this.stockId = stockId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public double getRises() {
		return rises;
	}
	public double getNowPrice() {
		return nowPrice;
	}
	public double getYesterdayClose() {
		return yesterdayClose;
	}
	public String getSecurityType() {
		return securityType;
	}
	public int getTransStatus() {
		return transStatus;
	}
	public void setTransStatus(int transStatus) {
		this.transStatus = transStatus;
	}
	public int getIsNew() {
		return isNew;
	}
	public String getUpdateTime() {
		return updateTime;
	}
}
