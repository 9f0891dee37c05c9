/*
 * Concrete request that passes its endpoint to the parent class and inherits POST building
 * unchanged.
 */
package com.melnotro.sdk.android.model.net;

public class HTTPConnectRequest extends HTTPRequest
{
	
	public HTTPConnectRequest(String endPoint) 
	{
		super(endPoint);
	}
}
