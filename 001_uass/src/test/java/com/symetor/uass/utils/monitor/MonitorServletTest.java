/*
 * Calls MonitorServlet with different request content types and checks the memory and thread
 * report it writes. It answers XML for text/xml, JSON for text/json or no content type, and an
 * empty body for anything else.
 */
package com.symetor.uass.utils.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symetor.uass.utils.xml.XmlReader;

import java.lang.management.ManagementFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class MonitorServletTest {

	/**
	 * Each call builds a fresh servlet and request; a null contentType leaves the request like a
	 * plain GET.
	 */
	private static MockHttpServletResponse get(String contentType) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/monitor");
		request.setContentType(contentType);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MonitorServlet().service(request, response);
		return response;
	}

	@Test
	public void answersMemoryAndThreadStatusAsXmlOrJson() throws Exception {
		MockHttpServletResponse xml = get("text/xml");
		assertEquals("text/xml;charset=UTF-8", xml.getContentType());
		XmlReader r = new XmlReader(xml.getContentAsString(), "response");
		assertEquals("OK", r.read("statusCodeMemory"));
		assertTrue(Long.parseLong(r.read("totalMemory")) >= Long.parseLong(r.read("freeMemory")));
		assertEquals("OK", r.read("statusCodeThread"));
		int threads = ManagementFactory.getThreadMXBean().getThreadCount();
		// The thread count changes while the test runs, so a difference under five from this JVM's
		// own count is accepted.
		assertTrue(Math.abs(Integer.parseInt(r.read("threadCount")) - threads) < 5);

		String json = get("text/json").getContentAsString();
		// Memory and thread figures differ between calls, so every run of digits is set to 0
		// before the two bodies are compared.
		assertEquals("an ordinary GET, with no content type, gets the JSON too", json.replaceAll("\\d+", "0"),
				get(null).getContentAsString().replaceAll("\\d+", "0"));
		assertTrue(json, json.matches("\\{\"statusCodeMemory\":\"OK\",\"freeMemory\":\\d+,\"totalMemory\":\\d+,"
				+ "\"descriptionMemory\":\"[^\"]*\",\"statusCodeThread\":\"OK\",\"threadCount\":\\d+,"
				+ "\"totalStartedThreadCount\":\\d+,\"descriptionThread\":\"[^\"]*\"\\}"));

		assertEquals("", get("text/html").getContentAsString());
	}
}
