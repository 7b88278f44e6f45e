/*
 * Plain holder for the status code, status line text, body text and headers of one HTTP response.
 * The setters store the given values and the getters return them, including the header array
 * itself.
 */
package com.symetor.uass.httpclient.client;

import org.apache.commons.httpclient.Header;

public class HttpResponse {

	private int statusCode;

	private String statusText;

	private String body;

	private Header[] headers;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
}
