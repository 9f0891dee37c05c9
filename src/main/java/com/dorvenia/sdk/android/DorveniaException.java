/*
 * Checked exception that carries a DorveniaResult. Its message comes from that result, and the
 * constructors that take a code and a message build the result first.
 */
package com.dorvenia.sdk.android;

public class DorveniaException extends Exception {

	private static final long serialVersionUID = 8245118321193488938L;

	private DorveniaResult mResult;

	public DorveniaException(DorveniaResult result) {
		this(result, null);
	}

	public DorveniaException(int response, String message) {
		this(new DorveniaResult(response, message));
	}

	public DorveniaException(DorveniaResult result, Exception cause) {
		// Reads the message from result, so result must not be null.
		super(result.getMessage(), cause);
		mResult = result;
	}

	public DorveniaException(int response, String message, Exception cause) {
		this(new DorveniaResult(response, message), cause);
	}

	public DorveniaResult getResult() {
		return mResult;
	}

	@Override
	public String toString() {
		return "DorveniaException [mResult=" + mResult + "]";
	}
}
