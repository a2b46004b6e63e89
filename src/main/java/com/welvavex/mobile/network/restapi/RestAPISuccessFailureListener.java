package com.welvavex.mobile.network.restapi;

/**
 * Told how a call to the web service ended; may be called off the UI thread.
 */
public interface RestAPISuccessFailureListener {
	void onRestAPIMethodCallSuccess(RestAPIMethod successfulMethod);

	void onRestAPIMethodCallFailure(RestAPIMethod failedMethod, Exception e);
}
