package com.melnotro.sdk.android.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per developer, app, store and product, because all four columns form a single unique
 * combination.
 */
@DatabaseTable
public class AvailableUnit {

	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField(columnName = "developerId", canBeNull = false, uniqueCombo = true)
	private String developerId;
	
	@DatabaseField(columnName = "appId", canBeNull = false, uniqueCombo = true)
	private String appId;
	
	@DatabaseField(columnName = "storeId", canBeNull = false, uniqueCombo = true)
	private String storeId;
	
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String productId;
	
	@DatabaseField
	private long paidUnits;
	
	@DatabaseField
	private long creditUnits;
	
	@DatabaseField
	private long maxAllowedUnits;
	
	@DatabaseField
	private long planRemainingUnits; 
	
	@DatabaseField(canBeNull = true)
	private String expiryTime;
	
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
	 * @return the paidUnits
	 */
	public long getPaidUnits() {
		return paidUnits;
	}
	/**
	 * @param unit the paidUnits to set
	 */
	public void setPaidUnits(long unit) {
		this.paidUnits = unit;
	}
	
	/**
	 * @return the creditUnits
	 */
	public long getCreditUnits() {
		return creditUnits;
	}
	/**
	 * @param creditUnits the creditUnits to set
	 */
	public void setCreditUnits(long creditUnits) {
		this.creditUnits = creditUnits;
	}
	/**
	 * @return the expiryTime
	 */
	public String getExpiryTime() {
		return expiryTime;
	}
	/**
	 * @param expiryTime the expiryTime to set
	 */
	public void setExpiryTime(String expiryTime) {
		this.expiryTime = expiryTime;
	}
	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * @return the availUnits
	 */
	public long getAvailUnits() {
		return availUnits;
	}
	/**
	 * @param availUnits the availUnits to set
	 */
	public void setAvailUnits(long availUnits) {
		this.availUnits = availUnits;
	}
	
	/**
	 * @return the maxAllowedUnits
	 */
	public long getMaxAllowedUnits() {
		return maxAllowedUnits;
	}
	/**
	 * @param maxAllowedUnits the maxAllowedUnits to set
	 */
	public void setMaxAllowedUnits(long maxAllowedUnits) {
		this.maxAllowedUnits = maxAllowedUnits;
	}
	/**
	 * The setters for paidUnits and creditUnits do not call this, so call it after changing either
	 * one. Integer.MAX_VALUE marks an unlimited amount. If either input reaches it, the total is
	 * pinned to it instead of being summed. For example, paid 5 and credit 3 give 8, while paid
	 * Integer.MAX_VALUE and credit 3 give Integer.MAX_VALUE.
	 */
	public void computeAvailUnits()
	{
		if(this.paidUnits >= Integer.MAX_VALUE || this.creditUnits >= Integer.MAX_VALUE)
		{
			this.availUnits = Integer.MAX_VALUE;
		}
		else
		{
			this.availUnits = this.paidUnits + this.creditUnits;
		}
	}
	
	/**
	 * Nothing is deducted while availUnits is at or above Integer.MAX_VALUE, so the unlimited
	 * marker survives. The result is not clamped at zero, and a negative argument adds units.
	 */
	public void deductUnits(int units)
	{
		if(this.availUnits < Integer.MAX_VALUE) {
			this.availUnits -= units;
		}
	}
	
	/**
	 * @return the planRemainingUnits
	 */
	public long getPlanRemainingUnits() {
		return planRemainingUnits;
	}
	/**
	 * @param planRemainingUnits the planRemainingUnits to set
	 */
	public void setPlanRemainingUnits(long planRemainingUnits) {
		this.planRemainingUnits = planRemainingUnits;
	}
	/**
	 * @return the trackerCookie
	 */
	public String getTrackerCookie() {
		return trackerCookie;
	}
	/**
	 * @param trackerCookie the trackerCookie to set
	 */
	public void setTrackerCookie(String trackerCookie) {
		this.trackerCookie = trackerCookie;
	}
	@DatabaseField(canBeNull = true)
	private String trackerCookie;
	
	/**
	 * This is persisted, so a stored total is read back as-is without another computeAvailUnits
	 * call.
	 */
	@DatabaseField
	private long availUnits;
	
	@Override
	public String toString() {
		return "AvailableUnit [id=" + id + ", developerId=" + developerId + ", appId=" + appId + ", storeId=" + storeId
				+ ", productId=" + productId + ", paidUnits=" + paidUnits + ", creditUnits=" + creditUnits
				+ ", maxAllowedUnits=" + maxAllowedUnits + ", planRemainingUnits=" + planRemainingUnits
				+ ", expiryTime=" + expiryTime + ", trackerCookie=" + trackerCookie + ", availUnits=" + availUnits
				+ "]";
	}
	
	
}
