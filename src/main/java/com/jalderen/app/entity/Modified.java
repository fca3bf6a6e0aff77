/*
 * Plain holder of six string fields with getters and setters; it does no conversion or checks. The
 * fields have package access, so other classes in this package can read or set them without the
 * accessors.
 */
package com.jalderen.app.entity;

public class Modified {
	
	String motifId;
	
	String securityName;
	
	String rises;
	
	public String getRises() {
		return rises;
	}

	public void setRises(String rises) {
		this.rises = rises;
	}

	String tradePrice;

	String productProportion;
	
	String securityId;

	public String getMotifId() {
		return motifId;
	}

	public void setMotifId(String motifId) {
		this.motifId = motifId;
	}

	public String getProductProportion() {
		return productProportion;
	}

	public void setProductProportion(String productProportion) {
		this.productProportion = productProportion;
	}

	public String getSecurityId() {
		return securityId;
	}

	public void setSecurityId(String securityId) {
		this.securityId = securityId;
	}

	public String getSecurityName() {
		return securityName;
	}

	public void setSecurityName(String securityName) {
		this.securityName = securityName;
	}

	public String getTradePrice() {
		return tradePrice;
	}

	public void setTradePrice(String tradePrice) {
		this.tradePrice = tradePrice;
	}
}
