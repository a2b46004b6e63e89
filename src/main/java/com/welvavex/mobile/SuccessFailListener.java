package com.welvavex.mobile;

/**
 * Told how an update that runs in the background ended.
 */
public interface SuccessFailListener {
	public void success(Object successfulItem);

	public void failure(Object failureItem, String details);
}
