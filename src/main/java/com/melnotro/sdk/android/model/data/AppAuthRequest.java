/*
 * Holds the five string values sent to authenticate an app: key digest, certificate fingerprint,
 * package name, installer name and challenge payload. Every field starts null and is set on its
 * own through its setter, with no checks. NetworkRequestObject carries one in its request section
 * through setAppAuth.
 */
package com.melnotro.sdk.android.model.data;

public class AppAuthRequest {
	private String appKeyDigest;
	private String devCertFingerPrint;
	private String packageName;
	private String installerName;
	private String challengePayload;
	public String getAppKeyDigest() {
		return appKeyDigest;
	}
	public void setAppKeyDigest(String appKeyDigest) {
		this.appKeyDigest = appKeyDigest;
	}
	public String getDevCertFingerPrint() {
		return devCertFingerPrint;
	}
	public void setDevCertFingerPrint(String devCertFingerPrint) {
		this.devCertFingerPrint = devCertFingerPrint;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getInstallerName() {
		return installerName;
	}
	public void setInstallerName(String installerName) {
		this.installerName = installerName;
	}
	
	public String getChallengePayload() {
		return challengePayload;
	}
	public void setChallengePayload(String challengePayload) {
		this.challengePayload = challengePayload;
	}
	
	/**
	 * Labels the text AppAuth rather than the class name, and prints unset fields as the word
	 * null.
	 */
	@Override
	public String toString() {
		return "AppAuth [appKeyDigest=" + appKeyDigest + ", devCertFingerPrint=" + devCertFingerPrint
				+ ", packageName=" + packageName + ", installerName=" + installerName + ", challengePayload="
				+ challengePayload + "]";
	}
	
	
}
