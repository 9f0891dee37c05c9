/*
 * Plain bean for one usage entry: the developer, app and product ids, plus the units consumed in
 * the queried window.
 */
package com.melnotro.sdk.android.model.data;

/**
 * Units of one product consumed within the queried period.
 */
public class UsageTransaction {

	private String developerId;
	private String appId;
	private String productId;
	/**
	 * StatsDialogActivity adds these up across the returned list and passes the sum to
	 * UXUtil.getDisplayTime, which reads it as seconds.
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
		return "UsageTransaction [developerId=" + developerId + ", appId=" + appId + ", productId=" + productId + ", consumedUnits=" + consumedUnits + "]";
	}
}
