// Small replacement for xUtils 2's HttpRequest: only its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST is defined here; xUtils also lists GET and other methods.
		 */
		POST
	}
}
