// Small replacement for xUtils 2's HttpHandler: the handle of a request that was started.
package com.lidroid.xutils.http;

/**
 * It has no cancel method, unlike xUtils, where a request can be cancelled through its handler.
 */
public class HttpHandler {

	/** No caller cancels a request, so a started request is never cancelled. */
	public boolean isCancelled() {
		return false;
	}
}
