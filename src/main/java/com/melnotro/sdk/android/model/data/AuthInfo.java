/*
 * Carries sign-in values: the four-argument constructor fills identifier, credentials, mode and
 * device id, while nonce and version are set separately and stay null otherwise.
 */
package com.melnotro.sdk.android.model.data;

/**
 * Sign-in data sent as the request's "authentication": the identifier (email), its credentials
 * (password or token), the signup mode in lower case ("google", "dorvenia", "guest"...) and the device.
 */
public class AuthInfo {

	private String identifier;
	private String credentials;
	private String mode;
	private String deviceId;
	private String nonce;
	private String version;

	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public AuthInfo() {
	}

	/**
	 * Arguments go in the order identifier, credentials, mode, device id; all are Strings, so
	 * swapping two of them still compiles.
	 */
	public AuthInfo(String identifier, String credentials, String mode, String deviceId) {
		this.identifier = identifier;
		this.credentials = credentials;
		this.mode = mode;
		this.deviceId = deviceId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "AuthInfo [identifier=" + identifier + ", credentials=" + credentials + ", mode=" + mode + ", deviceId=" + deviceId + ", nonce=" + nonce + ", version=" + version + "]";
	}
}
