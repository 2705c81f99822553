// Small replacement for xUtils 2's HttpException: a failed request, with its HTTP status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	/** code is the HTTP status, or 0 when no answer came. */
	public HttpException(int code, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
