/*
 * Pairs a URL with a call token, and both can be changed through setters. The two static methods
 * are native: one returns an instance for a byte array and fills the status it is given, and the
 * other returns a string.
 */
package com.lanbetro.selrofen;

public class SelrofenCallTokenURL {

	String url;
	String callToken;

	public SelrofenCallTokenURL(String url, String callToken) {
		this.url = url;
		this.callToken = callToken;
	}

	public String getCallToken() {
		return callToken;
	}

	public void setCallToken(String callToken) {
		this.callToken = callToken;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public native static SelrofenCallTokenURL activeSessionInitCallingResult(byte[] inStr, SelrofenStatus outStatus);

	public native static String activeSessionInitCallingString(SelrofenStatus inStatus);
}
