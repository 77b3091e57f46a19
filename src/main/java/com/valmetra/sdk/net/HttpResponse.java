/*
 * Immutable holder of an AsyncRequest answer: the status code, the reason message (empty rather
 * than null when AsyncRequest builds it) and the body text.
 */
package com.valmetra.sdk.net;

/**
 * Answer of an AsyncRequest.
 */
public class HttpResponse {

	private final int statusCode;
	private final String message;
	private final String body;

	public HttpResponse(int statusCode, String message, String body) {
		this.statusCode = statusCode;
		this.message = message;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public String getBody() {
		return body;
	}
}
