package com.melnotro.sdk.android.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table. developerId, appId and storeId form one unique combination, so there is at most
 * one row per developer, app and store triple.
 */
@DatabaseTable
public class AppAuthResponse {

	/**
	 * Generated on insert, so it stays null until the row is created.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = "developerId", canBeNull = false, uniqueCombo = true)
	private String developerId;
	@DatabaseField(columnName = "appId", canBeNull = false, uniqueCombo = true)
	private String appId;
	@DatabaseField(columnName = "storeId", canBeNull = false, uniqueCombo = true)
	private String storeId;
	/**
	 * Must be set before insert because the column is NOT NULL.
	 */
	@DatabaseField(canBeNull = false)
	private String challengeSignature; 
	private boolean enableForTest;
	/**
	 * This is unique across the whole table, separately from the triple, so two rows cannot share
	 * a digest even for different apps.
	 */
	@DatabaseField(columnName = "appKeyDigest", canBeNull = false, uniqueIndex = true)
	private String appKeyDigest;
	@DatabaseField(canBeNull = true)
	private String installerPackageName;
	@DatabaseField
	private String payload;
	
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
	 * @return the challengeSignature
	 */
	public String getChallengeSignature() {
		return challengeSignature;
	}
	/**
	 * @param challengeSignature the challengeSignature to set
	 */
	public void setChallengeSignature(String challengeSignature) {
		this.challengeSignature = challengeSignature;
	}
	/**
	 * @return the enableForTest
	 */
	public boolean isEnableForTest() {
		return enableForTest;
	}
	/**
	 * @param enableForTest the enableForTest to set
	 */
	public void setEnableForTest(boolean enableForTest) {
		this.enableForTest = enableForTest;
	}
	/**
	 * @return the appKeyDigest
	 */
	public String getAppKeyDigest() {
		return appKeyDigest;
	}
	/**
	 * @param appKeyDigest the appKeyDigest to set
	 */
	public void setAppKeyDigest(String appKeyDigest) {
		this.appKeyDigest = appKeyDigest;
	}
	/**
	 * @return the installerPackageName
	 */
	public String getInstallerPackageName() {
		return installerPackageName;
	}
	/**
	 * @param installerPackageName the installerPackageName to set
	 */
	public void setInstallerPackageName(String installerPackageName) {
		this.installerPackageName = installerPackageName;
	}
	/**
	 * @return the payload
	 */
	public String getPayload() {
		return payload;
	}
	/**
	 * @param payload the payload to set
	 */
	public void setPayload(String payload) {
		this.payload = payload;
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
	@Override
	public String toString() {
		return "AppAuthResponse [id=" + id + ", developerId=" + developerId + ", appId=" + appId + ", storeId="
				+ storeId + ", challengeSignature=" + challengeSignature + ", enableForTest=" + enableForTest
				+ ", appKeyDigest=" + appKeyDigest + ", installerPackageName=" + installerPackageName + ", payload="
				+ payload + "]";
	}
	
	
}
