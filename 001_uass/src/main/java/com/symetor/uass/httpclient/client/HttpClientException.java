/*
 * Checked exception for failed remote calls. It holds either a message and cause or an
 * HttpResponse, and getHttpResponse returns null unless the response constructor was used.
 */
package com.symetor.uass.httpclient.client;

public class HttpClientException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private HttpResponse httpResponse;
	
	public HttpClientException(){
		
	}
	
	public HttpClientException(HttpResponse httpResponse){
		this.httpResponse = httpResponse;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}
	
	public HttpClientException(String msg){
		super(msg);
	}
	
	public HttpClientException(String msg,Throwable t){
		super(msg, t);
	}
}
