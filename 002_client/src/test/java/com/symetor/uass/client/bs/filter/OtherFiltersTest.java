/*
 * Drives CookieCheckFilter, the logout filter and servlet, and the small session filters through
 * Spring mock requests. It reuses the config, request and redirect helpers of SessionFiltersTest,
 * so every filter gets the same URLs on the test authentication server that StandIn starts.
 * Service tickets come from a real login; elsewhere a principal is put into the session by hand.
 */
package com.symetor.uass.client.bs.filter;

import static com.symetor.uass.client.bs.filter.SessionFiltersTest.backTo;
import static com.symetor.uass.client.bs.filter.SessionFiltersTest.init;
import static com.symetor.uass.client.bs.filter.SessionFiltersTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symetor.uass.client.StandIn;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.servlet.LogoutServlet;
import com.symetor.uass.client.bs.session.Session;
import com.symetor.uass.client.bs.util.PrincipalHolder;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/** CookieCheckFilter, the logout filter and servlet, and the small filters around the session. */
public class OtherFiltersTest {

	/**
	 * A principal built by hand, with no return code, for tests that need one already in the
	 * session.
	 */
	static Principal alice() {
		Principal p = new Principal();
		p.setUserName("Alice Wang");
		p.setUserId("U0001");
		return p;
	}

	@Test
	public void cookieCheckFilterKeepsTheSessionInAnEncryptedCookieUntilItIsUsedUp() throws Exception {
		// With totalUseCounts 1, the cookie set at login carries one further request, and the
		// request after that gets the over-limit message.
		CookieCheckFilter filter = init(new CookieCheckFilter(), "uass.session.timeOutSecs", "60",
				"uass.session.totalTimeOutSecs", "600", "uass.session.totalUseCounts", "1");
		MockHttpServletResponse none = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/page", null), none, new MockFilterChain());
		// With no cookie or st, the filter redirects to the login URL, here the server address
		// with /uass replaced by /login, and passes the page's own URL back.
		assertEquals("http://localhost:80/app/page", backTo(none.getRedirectedUrl(), StandIn.url().replace("/uass", "/login")));

		MockHttpServletResponse bad = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/page", "st=ST-unknown"), bad, new MockFilterChain());
		// An unknown service ticket is answered in the body with the server's return code, not
		// with a redirect.
		assertEquals("ST EXCEPTION:[1004]", bad.getContentAsString());

		MockHttpServletResponse resp = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request("GET", "/page", "st=" + StandIn.serviceTicket()), resp, chain);
		assertNotNull(chain.getRequest());
		Cookie cookie = resp.getCookie(Session.SESSKIONKEY);
		// The cookie value must not contain the user name, so the session is not kept in it as
		// readable text.
		assertFalse(cookie.getValue(), cookie.getValue().contains("Alice"));

		// Each pass sends the latest cookie and keeps the one the response sets, so a renewed
		// cookie is the one used next.
		for (int use = 1; use <= 1; use++) {
			MockHttpServletRequest next = request("GET", "/page", null);
			next.setCookies(cookie);
			resp = new MockHttpServletResponse();
			chain = new MockFilterChain();
			filter.doFilter(next, resp, chain);
			assertNotNull("use " + use, chain.getRequest());
			cookie = resp.getCookie(Session.SESSKIONKEY);
		}
		MockHttpServletRequest tooMany = request("GET", "/page", null);
		tooMany.setCookies(cookie);
		resp = new MockHttpServletResponse();
		// getContentAsString decodes with the response's character encoding, so UTF-8 is set for
		// the Chinese message to compare equal.
		resp.setCharacterEncoding("UTF-8");
		filter.doFilter(tooMany, resp, new MockFilterChain());
		assertEquals("USESSIONKEY EXCEPTION:[使用次数超过最大限制:1]", resp.getContentAsString());
	}

	@Test
	public void logoutFilterAndServletEndTheSessionAndGoToTheLogoutUrl() throws Exception {
		// Both the filter and the servlet must end the session and redirect to the logout URL,
		// carrying the app URL to come back to.
		String logout = StandIn.url().replace("/uass", "/logout");
		MockHttpServletRequest request = request("GET", "/logout", null);
		MockHttpSession session = (MockHttpSession) request.getSession();
		session.setAttribute("principal", alice());
		MockHttpServletResponse resp = new MockHttpServletResponse();
		init(new LogoutFilter()).doFilter(request, resp, new MockFilterChain());
		assertTrue(session.isInvalid());
		assertEquals("http://localhost/app/", backTo(resp.getRedirectedUrl(), logout));

		// The servlet is not initialised here, so its settings are given as init parameters of the
		// servlet context the request belongs to.
		MockServletContext context = new MockServletContext();
		context.addInitParameter("uass.logoutUrl", logout);
		context.addInitParameter("uass.appLoginUrl", "http://localhost/app/");
		context.addInitParameter("uass.appCode", "CCIMS");
		context.addInitParameter("uass.channel", "01");
		context.addInitParameter("uass.authKey", SessionFiltersTest.AUTH_KEY);
		request = new MockHttpServletRequest(context, "GET", "/app/logout");
		session = (MockHttpSession) request.getSession();
		resp = new MockHttpServletResponse();
		new LogoutServlet().service(request, resp);
		assertTrue(session.isInvalid());
		assertEquals("http://localhost/app/", backTo(resp.getRedirectedUrl(), logout));
	}

	@Test
	public void principalThreadLocalFilterHoldsThePrincipalDuringTheChainOnly() throws Exception {
		// The chain records what PrincipalHolder held while it ran; the one-element array lets the
		// anonymous class write it.
		final Principal[] seen = new Principal[1];
		FilterChain chain = new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
				seen[0] = PrincipalHolder.getPrincipal();
			}
		};
		PrincipalThreadLocalFilter filter = init(new PrincipalThreadLocalFilter());
		MockHttpServletRequest request = request("GET", "/page", null);
		request.getSession().setAttribute("principal", alice());
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertEquals("Alice Wang", seen[0].getUserName());
		// Once doFilter returns, the holder must be empty, so the principal does not stay with the
		// thread for its next request.
		assertNull(PrincipalHolder.getPrincipal());

		// A principal kept as JSON text, as the string store type writes it, is parsed into a
		// Principal for the holder.
		request.getSession().setAttribute("principal", "{\"userId\":\"U0002\",\"userName\":\"Bob Li\"}");
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertEquals("U0002", seen[0].getUserId());
		assertNull(PrincipalHolder.getPrincipal());
	}

	@Test
	public void removeStFromUrlFilterRedirectsToTheSameUrlWithoutSt() throws Exception {
		RemoveSTFromUrlFilter filter = init(new RemoveSTFromUrlFilter());
		// Each case pairs a query with the query expected on the redirect. st is removed wherever
		// it stands, the other parameters keep their order, and no query remains when st was the
		// only one.
		String[][] cases = { { "st=ST-1", "" }, { "st=ST-1&a=1", "?a=1" }, { "a=1&st=ST-1&b=2", "?a=1&b=2" } };
		for (String[] c : cases) {
			MockHttpServletResponse resp = new MockHttpServletResponse();
			filter.doFilter(request("GET", "/page", c[0]), resp, new MockFilterChain());
			assertEquals("http://localhost:80/app/page" + c[1], resp.getRedirectedUrl());
		}
		MockFilterChain chain = new MockFilterChain();
		// A query without st is passed down the chain instead of being redirected.
		filter.doFilter(request("GET", "/page", "a=1"), new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
	}

	@Test
	public void serverTicketCheckFilterDropsThePrincipalForANewStOnly() throws Exception {
		ServerTicketCheckFilter filter = init(new ServerTicketCheckFilter());
		MockHttpSession session = new MockHttpSession();
		// Repeating the same st keeps the principal, while a first or a changed st drops it. The
		// principal is put back before each call, so only the filter's decision is seen.
		String[] sts = { "ST-1", "ST-1", "ST-2" };
		boolean[] kept = { false, true, false };
		for (int i = 0; i < sts.length; i++) {
			session.setAttribute("principal", alice());
			MockHttpServletRequest request = request("GET", "/page", "st=" + sts[i]);
			request.setSession(session);
			filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
			assertEquals(sts[i] + " #" + i, kept[i], session.getAttribute("principal") != null);
		}
	}
}
