package com.melnotro.sdk.android.model.data;

import com.melnotro.sdk.android.util.Util;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * No column is unique, so the table can hold duplicate events, including ones with the same
 * transactionId.
 */
@DatabaseTable
public class ConsumeEvent {
	
	public static final String COLOUMN_IS_FREE_PLAN_EVENT = "isFreePlanEvent";

	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField
	private String developerId;
	
	@DatabaseField
	private String eventTime;
	
	@DatabaseField
	private String transactionId;
	
	@DatabaseField
	private String storeId;
	
	@DatabaseField
	private String appId;
	
	@DatabaseField
	private String productId;
	
	/**
	 * This is an int, matching AvailableUnit.deductUnits(int), while the unit totals there are
	 * long.
	 */
	@DatabaseField
	private int consumedUnits;
	
	@DatabaseField(canBeNull = true)
	private String trackerCookie;
	
	@DatabaseField
	private boolean isFreePlanEvent;

	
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
	 * @return the eventTime
	 */
	public String getEventTime() {
		return eventTime;
	}

	/**
	 * Converts the date through Util.getUTCFormattedDate and stores the resulting string. The
	 * String overload below stores its argument without formatting, so callers using it must
	 * already pass that format.
	 */
	public void setEventTime(Date eventTimeDate) {
		this.eventTime = Util.getUTCFormattedDate(eventTimeDate);
	}
	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * @param transactionId the transactionId to set
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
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

	public int getConsumedUnits() {
		return consumedUnits;
	}

	/**
	 * @param consumedUnits the consumedUnits to set
	 */
	public void setConsumedUnits(int consumedUnits) {
		this.consumedUnits = consumedUnits;
	}
	
	public String getTrackerCookie() {
		return trackerCookie;
	}

	/**
	 * @param cookie the cookie to set
	 */
	public void setTrackerCookie(String cookie) {
		this.trackerCookie = cookie;
	}
	
	/**
	 * @param eventTime the eventTime to set
	 */
	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}
	
	/**
	 * @return the isFreePlanEvent
	 */
	public boolean isFreePlanEvent() {
		return isFreePlanEvent;
	}

	/**
	 * @param isFreePlanEvent the isFreePlanEvent to set
	 */
	public void setFreePlanEvent(boolean isFreePlanEvent) {
		this.isFreePlanEvent = isFreePlanEvent;
	}

	@Override
	public String toString() {
		return "ConsumeEvent [id=" + id + ", developerId=" + developerId + ", eventTime=" + eventTime
				+ ", transactionId=" + transactionId + ", storeId=" + storeId + ", appId=" + appId + ", productId="
				+ productId + ", consumedUnits=" + consumedUnits + ", trackerCookie=" + trackerCookie + ", isFreePlanEvent="
				+ isFreePlanEvent + "]";
	}
	
	
}
