package com.melnotro.sdk.android.model.data;

/**
 * Identifies the session, store, app, developer, product and payin that a request belongs to. It
 * is a plain holder, and no field is validated or required here.
 */
public class Context {
	private String sessionKey;
	private String storeId;
	private String appId;
	private String developerId;
	private String productId;
	private String payinId;
	/**
	 * @return the sessionKey
	 */
	public String getSessionKey() {
		return sessionKey;
	}
	/**
	 * @param sessionKey the sessionKey to set
	 */
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	/**
	 * @return the storeId
	 */
	public String getStoreId() {
		return storeId;
	}
	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * @return the developerId
	 */
	public String getDeveloperId() {
		return developerId;
	}
	/**
	 * @param developerId the developerId to set
	 */
	public void setDeveloperId(String developerId) {
		this.developerId = developerId;
	}
	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * @return the payinId
	 */
	public String getPayinId() {
		return payinId;
	}
	/**
	 * @param payinId the payinId to set
	 */
	public void setPayinId(String payinId) {
		this.payinId = payinId;
	}
	@Override
	public String toString() {
		// The output includes sessionKey, so logging this object prints it.
		return "Context [sessionKey=" + sessionKey + ", storeId=" + storeId + ", appId=" + appId + ", developerId="
				+ developerId + ", productId=" + productId + ", payinId=" + payinId + "]";
	}
	
	
}
