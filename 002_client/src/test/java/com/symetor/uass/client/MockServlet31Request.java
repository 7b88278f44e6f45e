package com.symetor.uass.client;

import java.util.Collections;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * The spring-test mock request with the Servlet 3.1 methods it lacks; changeSessionId moves the
 * attributes to a session with a new id, as a container keeps them under the new id.
 */
public class MockServlet31Request extends MockHttpServletRequest {

	public MockServlet31Request(String method, String requestURI) {
		super(method, requestURI);
	}

	public String changeSessionId() {
		HttpSession old = getSession(false);
		if (old == null) {
			throw new IllegalStateException("no session");
		}
		MockHttpSession renewed = new MockHttpSession(old.getServletContext());
		for (String name : Collections.list(old.getAttributeNames())) {
			renewed.setAttribute(name, old.getAttribute(name));
		}
		setSession(renewed);
		return renewed.getId();
	}

	public long getContentLengthLong() {
		return getContentLength();
	}

	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) {
		throw new UnsupportedOperationException();
	}
}
