// Stand-in for the 9game payment SDK's callback (billing service not rebuilt): how payments answer the app.
package com.ninegame.payment.sdk;

public interface SDKCallbackListener {
	void onSuccessful(int code, Response response);

	void onErrorResponse(SDKError error);
}
