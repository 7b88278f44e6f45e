/*
 * Checks that CommonUtils.constructRedirectUrl builds a login URL that carries the requested page
 * in url, and the app code, channel and third argument joined by | in P. Each case sets the server
 * name, port, URI and sometimes a query on a mock request, then URL-decodes the result so the
 * expected value can be written as plain text.
 */
package com.symetor.uass.client.bs.util;

import java.io.UnsupportedEncodingException;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CommonUtilsTest {
	String loginUrl = "https://login.example/login.do";
	@Test
	public void testConstructRedirectUrl() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("app.example");
		request.setServerPort(8080);
		request.setRequestURI("/getUser.do");
		String redirectUrl = URLDecoder(CommonUtils.constructRedirectUrl(request, loginUrl, "UASS-SSO", "01", "test"));
		String expect = "https://login.example/login.do?url=http://app.example:8080/getUser.do&P=UASS-SSO|01|test";
		Assert.assertEquals(redirectUrl, expect);
	}
	
	@Test
	public void testConstructRedirectUrl2() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("app.example");
		request.setServerPort(8080);
		request.setRequestURI("/getUser.do");
		request.setQueryString("userId=1");
		// The query string stays inside the url value, so the decoded text has a second ? before
		// userId=1.
		String redirectUrl = URLDecoder(CommonUtils.constructRedirectUrl(request, loginUrl, "UASS-SSO", "01", "test"));
		String expect = "https://login.example/login.do?url=http://app.example:8080/getUser.do?userId=1&P=UASS-SSO|01|test";
		Assert.assertEquals(redirectUrl, expect);
	}
	
	@Test
	public void testConstructRedirectUrl3() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("localhost");
		request.setServerPort(8080);
		request.setRequestURI("/uass-sso-test/");
		// A URI that ends in / keeps its trailing slash in the url value.
		String redirectUrl = URLDecoder(CommonUtils.constructRedirectUrl(request, loginUrl, "UASS-SSO", "01", "test"));
		String expect = "https://login.example/login.do?url=http://localhost:8080/uass-sso-test/&P=UASS-SSO|01|test";
		Assert.assertEquals(redirectUrl, expect);
	}

	private String URLDecoder(String url) {
		try {
			// Java always supports UTF-8, so the catch only turns the checked exception into an
			// unchecked one.
			return java.net.URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
