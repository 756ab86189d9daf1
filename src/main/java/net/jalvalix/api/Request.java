/*
 * Base for API requests, holding the HTTP response code, which stays -1 until setResponseCode
 * records one.
 */
package net.jalvalix.api;

public abstract class Request {
	protected static final String OS_TYPE = "Android";

	protected int responseCode = -1;

	Request() {
	}

	protected void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

}
