/*
 * Carries an int error code along with the usual message and cause, so callers can branch on
 * getCode instead of on the message text.
 */
package com.melnotro.sdk.android.controller;

import com.melnotro.sdk.android.ResultCodes;

public class MelnotroException extends Exception {
	private static final long serialVersionUID = 5347403625735721285L;
	/**
	 * Only the Throwable-only constructor keeps this default of 101; the other two constructors
	 * overwrite it with their code argument.
	 */
	private int code = ResultCodes.General.SYSTEM_ERROR;

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// CONSTRUCTOR ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public MelnotroException(int code, String message) {
		super(message);
		this.code = code;
	}

	public MelnotroException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public MelnotroException(Throwable e) {
		super(e);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// GETTERS and SETTERS ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public int getCode() {
		return code;
	}

	/**
	 * Lets the code change after construction, for example to give an exception that wraps a cause
	 * a more specific code than 101.
	 */
	public void setCode(int code) {
		this.code = code;
	}
}
