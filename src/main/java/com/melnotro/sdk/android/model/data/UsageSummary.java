/*
 * Plain bean holding the developer, app and product ids with a total of consumed units; toString
 * prints all four.
 */
package com.melnotro.sdk.android.model.data;

/**
 * Total units of one product the user has consumed.
 */
public class UsageSummary {

	private String developerId;
	private String appId;
	private String productId;
	/**
	 * A primitive long, so an unset total reads as 0, never null. It is only a count; what one
	 * unit means is up to the product.
	 */
	private long consumedUnits;

	public String getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(String developerId) {
		this.developerId = developerId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public long getConsumedUnits() {
		return consumedUnits;
	}

	public void setConsumedUnits(long consumedUnits) {
		this.consumedUnits = consumedUnits;
	}

	@Override
	public String toString() {
		return "UsageSummary [developerId=" + developerId + ", appId=" + appId + ", productId=" + productId + ", consumedUnits=" + consumedUnits + "]";
	}
}
