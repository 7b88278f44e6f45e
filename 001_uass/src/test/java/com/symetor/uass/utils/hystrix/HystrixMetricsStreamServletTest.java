/*
 * Runs one Hystrix command so that metrics exist, then asks HystrixMetricsStreamServlet for one
 * snapshot through Spring's mock request and response. The body must be a JSON wrapper that lists
 * the command and its thread pool, whether or not the request has a JSON content type.
 */
package com.symetor.uass.utils.hystrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HystrixMetricsStreamServletTest {

	/**
	 * The command key defaults to the class's simple name and the thread-pool key to the group
	 * name, which is why the assertions expect name Lookup and a thread pool named uassGroup.
	 */
	static class Lookup extends HystrixCommand<String> {
		Lookup() {
			super(HystrixCommandGroupKey.Factory.asKey("uassGroup"));
		}

		@Override
		protected String run() {
			return "done";
		}
	}

	@Test
	public void streamsTheMetricsOfACommandThatRan() throws Exception {
		assertEquals("done", new Lookup().execute());
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/hystrix.stream");
		request.setContentType("text/json");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new HystrixMetricsStreamServlet().service(request, response);

		String body = response.getContentAsString();
		assertTrue(body, body.startsWith("{\"json\":["));
		assertTrue(body, body.contains("\"type\":\"HystrixCommand\",\"name\":\"Lookup\",\"group\":\"uassGroup\""));
		assertTrue(body, body.contains("\"type\":\"HystrixThreadPool\",\"name\":\"uassGroup\""));

		MockHttpServletResponse plainGet = new MockHttpServletResponse();
		new HystrixMetricsStreamServlet().service(new MockHttpServletRequest("GET", "/hystrix.stream"), plainGet);
		assertTrue(plainGet.getContentAsString(), plainGet.getContentAsString().startsWith("{\"json\":["));
	}
}
