// Small replacement for xUtils 2's ResponseInfo: the result of a finished request.
package com.lidroid.xutils.http;

/**
 * It carries only the result, not the status code and headers that xUtils's class carries.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
