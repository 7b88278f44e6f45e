/*
 * Tests three flow-control filters by sending a request through a filter while another request is
 * still inside it, so the inner request meets a count of two. FlowControlFilter must refuse over
 * maxNum with an XML response and let excluded paths through. NodeFlowControlFilter must count
 * each appsecuritynode header value separately, with unconfigured values counted as default.
 * SsoFlowControlFilter must redirect to its login page when over the limit.
 */
package com.symetor.uass.utils.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symetor.uass.utils.xml.XmlReader;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FlowControlFilterTest {

	/** 在链中再发一个请求: 外层请求占用一个流量, 内层请求到达时看是否超限 */
	private static MockHttpServletResponse nested(final Filter filter, final MockHttpServletRequest outer,
			final MockHttpServletRequest inner) throws Exception {
		final MockHttpServletResponse innerResponse = new MockHttpServletResponse();
		MockHttpServletResponse outerResponse = new MockHttpServletResponse();
		filter.doFilter(outer, outerResponse, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException {
				// Runs while the outer request is still inside the filter, so both requests are
				// counted at the same time.
				filter.doFilter(inner, innerResponse, new FilterChain() {
					public void doFilter(ServletRequest r, ServletResponse s) throws IOException {
						s.getWriter().print("inner passed");
					}
				});
				res.getWriter().print("outer passed");
			}
		});
		// The outer request is always within the limit, so its chain must complete.
		assertEquals("outer passed", outerResponse.getContentAsString());
		return innerResponse;
	}

	private static MockHttpServletRequest request(String path, String node) {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", path);
		r.setServletPath(path);
		if (node != null) {
			r.addHeader("appsecuritynode", node);
		}
		return r;
	}

	@Test
	public void flowControlRefusesOverMaxNumAndPassesExcludedPaths() throws Exception {
		FlowControlFilter filter = new FlowControlFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("maxNum", "1");
		config.addInitParameter("exclude", "/monitor");
		filter.init(config);

		MockHttpServletResponse refused = nested(filter, request("/a", null), request("/a", null));
		// The refusal body must parse as a response document whose fields carry the code and the
		// message.
		XmlReader refusal = new XmlReader(refused.getContentAsString().trim(), "response");
		assertEquals("2000", refusal.read("returnCode"));
		assertEquals("超过最大流量:1", refusal.read("returnMsg"));
		// Decoding the raw bytes as UTF-8 checks that the Chinese message is sent in that
		// encoding.
		assertTrue(new String(refused.getContentAsByteArray(), "UTF-8").contains("超过最大流量:1"));
		assertEquals("inner passed", nested(filter, request("/a", null), request("/monitor", null)).getContentAsString());
	}

	@Test
	public void nodeFlowControlCountsEachNodeAgainstItsOwnLimit() throws Exception {
		NodeFlowControlFilter filter = new NodeFlowControlFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("nodeMaxNum", "default:1,node2:2");
		filter.init(config);

		// node2 allows 2, so an outer and an inner request on node2 together still pass.
		assertEquals("inner passed", nested(filter, request("/a", "node2"), request("/a", "node2")).getContentAsString());
		// A node2 outer request and a default inner request are counted apart, 1 each, so the
		// inner one passes under default's limit of 1.
		assertEquals("inner passed", nested(filter, request("/a", "node2"), request("/a", null)).getContentAsString());
		// 未配置的节点按default计数
		MockHttpServletResponse refused = nested(filter, request("/a", null), request("/a", "other"));
		XmlReader refusal = new XmlReader(refused.getContentAsString().trim(), "response");
		assertEquals("YFCTS1101996", refusal.read("returnCode"));
		// Two default-counted requests meet a limit of 1, and the message reports the current
		// count of 2.
		assertEquals("安全节点号：default 当前流量为:2,超过最大流量:1", refusal.read("returnMsg"));
		assertTrue(new String(refused.getContentAsByteArray(), "UTF-8").contains("超过最大流量:1"));
	}

	@Test
	public void ssoFlowControlSendsTheUserBackToTheLoginPageOverTheLimit() throws Exception {
		SsoFlowControlFilter filter = new SsoFlowControlFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("nodeMaxNum", "default:1");
		filter.init(config);

		MockHttpServletRequest inner = request("/login", null);
		MockHttpServletResponse refused = nested(filter, request("/login", null), inner);
		assertEquals("loginpage.do", refused.getRedirectedUrl());
		assertEquals("超过最大流量:1", inner.getSession().getAttribute("errInfo"));

		MockHttpServletRequest alone = request("/login", null);
		MockHttpServletResponse passed = new MockHttpServletResponse();
		filter.doFilter(alone, passed, new org.springframework.mock.web.MockFilterChain());
		// A single request is within the limit and passes without a redirect.
		assertNull(passed.getRedirectedUrl());
	}
}
