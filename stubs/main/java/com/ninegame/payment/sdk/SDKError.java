// Stand-in for the 9game payment SDK's SDKError (billing service not rebuilt): a failed call with its code.
package com.ninegame.payment.sdk;

public class SDKError extends Exception {
	private final int code;

	public SDKError(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
