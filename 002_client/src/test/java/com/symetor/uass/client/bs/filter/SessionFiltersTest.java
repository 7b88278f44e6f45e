/*
 * Tests the session filters against the test authentication server that StandIn starts, using real
 * service tickets from a fresh login. The static helpers are shared with OtherFiltersTest: config
 * and init give every filter the same URLs, app code, channel, key and excluded path, and request
 * builds a mock request under /app. backTo checks a login redirect and returns the app URL it
 * carries. Each test walks one filter through redirect, ticket check and session reuse.
 */
package com.symetor.uass.client.bs.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symetor.uass.client.MockServlet31Request;
import com.symetor.uass.client.StandIn;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.p10.AppTicket;
import com.symetor.uass.client.bs.p10.AppTicketSessionStore;
import com.symetor.uass.utils.crypto.AesCipherService;

import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** HttpSessionFilter, HrHttpSessionFilter and the p10 HttpSessionFilter against the server stand-in. */
public class SessionFiltersTest {

	/**
	 * Passed to every filter as uass.authKey and used by backTo to decrypt the securitykey part of
	 * P.
	 */
	static final String AUTH_KEY = "a87b9bd5aa3059eeaf231c120f07eccc";

	static MockFilterConfig config(String... params) throws Exception {
		// The login and logout URLs sit on the test server beside its /uass path, so a server URL
		// ending in /uass gives .../login and .../logout.
		String base = StandIn.url().replace("/uass", "");
		MockFilterConfig c = new MockFilterConfig();
		c.addInitParameter("uass.loginUrl", base + "/login");
		c.addInitParameter("uass.logoutUrl", base + "/logout");
		c.addInitParameter("uass.validaUrl", StandIn.url());
		c.addInitParameter("uass.appUrl", "http://localhost/app/");
		c.addInitParameter("uass.appCode", "CCIMS");
		c.addInitParameter("uass.channel", "01");
		c.addInitParameter("uass.authKey", AUTH_KEY);
		c.addInitParameter("uass.exclude", "/public");
		// Extra name and value pairs follow the defaults; an odd-length array makes the last name
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			c.addInitParameter(params[i], params[i + 1]);
		}
		return c;
	}

	static <F extends Filter> F init(F filter, String... params) throws Exception {
		filter.init(config(params));
		return filter;
	}

	static MockHttpServletRequest request(String method, String path, String query) {
		// The URI carries the /app context before the path; the servlet path is the bare path, in
		// the same form as the uass.exclude value /public.
		MockHttpServletRequest r = new MockServlet31Request(method, "/app" + path);
		r.setServletPath(path);
		r.setQueryString(query);
		// The mock does not parse the query string into parameters, so each pair is added by hand.
		// Every pair needs an '=' or substring throws, and values are taken as written, without
		// URL decoding.
		for (String pair : query == null ? new String[0] : query.split("&")) {
			r.addParameter(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return r;
	}

	/** The app URL the login URL is asked to come back to, with its P=appCode|channel|securitykey checked. */
	static String backTo(String redirect, String loginUrl) throws Exception {
		assertTrue(redirect, redirect.startsWith(loginUrl + "?url="));
		// The 5 skipped characters are ?url=; the rest is URL-decoded once to give the app URL
		// followed by &P=.
		String url = URLDecoder.decode(redirect.substring(loginUrl.length() + 5), "UTF-8");
		// After the 3 characters of &P=, the rest splits on | into app code, channel, and a key
		// that must decrypt with AUTH_KEY to text starting with the app code.
		String[] p = url.substring(url.indexOf("&P=") + 3).split("\\|");
		assertEquals("CCIMS", p[0]);
		assertEquals("01", p[1]);
		assertTrue(AesCipherService.decryptAndParseStr(p[2], AUTH_KEY).startsWith("CCIMS|"));
		return url.substring(0, url.indexOf("&P="));
	}

	@Test
	public void httpSessionFilterSendsToLoginValidatesStAndKeepsThePrincipal() throws Exception {
		String login = StandIn.url().replace("/uass", "/login");
		HttpSessionFilter filter = init(new HttpSessionFilter());

		MockHttpServletResponse get = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/page", "a=1"), get, new MockFilterChain());
		// The mock request's default server is localhost on port 80, which is why the URL to come
		// back to names port 80.
		assertEquals("http://localhost:80/app/page?a=1", backTo(get.getRedirectedUrl(), login));

		// A POST carrying urlTicket gets a page whose form posts the ticket on to the login URL,
		// not a redirect.
		MockHttpServletRequest post = request("POST", "/page", null);
		post.addParameter("urlTicket", "TGT-1");
		MockHttpServletResponse page = new MockHttpServletResponse();
		filter.doFilter(post, page, new MockFilterChain());
		assertTrue(page.getContentAsString().contains("name=\"urlTicket\" value=\"TGT-1\""));
		assertTrue(page.getContentAsString().contains("action=\"" + login + "?url="));

		MockHttpServletRequest withSt = request("GET", "/page", "st=" + StandIn.serviceTicket());
		MockHttpSession fixed = new MockHttpSession();
		withSt.setSession(fixed);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(withSt, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
		assertNotEquals("the session id given before the login is not kept", fixed.getId(), withSt.getSession().getId());
		// The default store type keeps the Principal object itself in the session under principal.
		Principal p = (Principal) withSt.getSession().getAttribute("principal");
		assertEquals("Alice Wang", p.getUserName());
		assertEquals("U0001", p.getUserId());

		MockFilterChain again = new MockFilterChain();
		MockHttpServletRequest next = request("GET", "/other", null);
		next.setSession(withSt.getSession());
		filter.doFilter(next, new MockHttpServletResponse(), again);
		assertNotNull("the session lets the next request through", again.getRequest());

		MockHttpServletResponse bad = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/page", "st=ST-unknown"), bad, new MockFilterChain());
		assertEquals("ST EXCEPTION:[1004]", bad.getContentAsString());

		// uass.exclude is /public, so this path goes down the chain with no session or ticket.
		MockFilterChain excluded = new MockFilterChain();
		filter.doFilter(request("GET", "/public", null), new MockHttpServletResponse(), excluded);
		assertNotNull(excluded.getRequest());
	}

	@Test
	public void httpSessionFilterStoresJsonTextAndRedirectsABadStToTheLoginPage() throws Exception {
		// With the string store type and a login page URL, the principal is kept as JSON text, and
		// a bad st redirects to that page instead of writing the return code.
		HttpSessionFilter filter = init(new HttpSessionFilter(), "uass.principalStoreType", "string",
				"uass.loginPageUrl", "http://localhost/app/login.html");
		MockHttpServletRequest withSt = request("GET", "/page", "st=" + StandIn.serviceTicket());
		filter.doFilter(withSt, new MockHttpServletResponse(), new MockFilterChain());
		String json = (String) withSt.getSession().getAttribute("principal");
		assertTrue(json, json.contains("\"userName\":\"Alice Wang\""));

		MockHttpServletResponse bad = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/page", "st=ST-unknown&a=1"), bad, new MockFilterChain());
		// The URL to come back to keeps a=1 but drops the st that failed.
		assertEquals("http://localhost:80/app/page?a=1", backTo(bad.getRedirectedUrl(), "http://localhost/app/login.html"));
	}

	@Test
	public void hrFilterGoesThroughItsRedirectUrl() throws Exception {
		String login = StandIn.url().replace("/uass", "/login");
		HrHttpSessionFilter filter = init(new HrHttpSessionFilter(), "uass.redirectUrl", "http://localhost/hr/go");
		MockHttpServletResponse get = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/page", null), get, new MockFilterChain());
		String redirect = get.getRedirectedUrl();
		// HrHttpSessionFilter sends the browser to uass.redirectUrl first, passing the whole login
		// redirect as that page's url parameter.
		assertTrue(redirect, redirect.startsWith("http://localhost/hr/go?url="));
		// the redirect page gets the login URL back whole, with its own url parameter still encoded
		String toLogin = URLDecoder.decode(redirect.substring("http://localhost/hr/go?url=".length()), "UTF-8");
		assertEquals(toLogin, -1, toLogin.indexOf('&'));
		// backTo then decodes the inner url parameter, which is the second decoding.
		assertEquals("http://localhost:80/app/page", backTo(toLogin, login));

		MockHttpServletRequest withSt = request("GET", "/page", "st=" + StandIn.serviceTicket());
		filter.doFilter(withSt, new MockHttpServletResponse(), new MockFilterChain());
		assertEquals("Alice Wang", ((Principal) withSt.getSession().getAttribute("principal")).getUserName());
	}

	@Test
	public void p10FilterAlsoSetsAnAppTicketCookieSignedWithTheJksKey() throws Exception {
		// The p10 filter also takes a keystore path, its password and the key alias password,
		// which it uses to sign the app ticket cookie.
		com.symetor.uass.client.bs.p10.HttpSessionFilter filter = init(new com.symetor.uass.client.bs.p10.HttpSessionFilter(),
				"uass.jks.path", "../stubs/uass-pk.jks", "uass.jks.pass", "changeit", "uass.jks.keyalias.pass", "changeit");
		MockHttpServletRequest withSt = request("GET", "/page", "st=" + StandIn.serviceTicket());
		MockHttpServletResponse resp = new MockHttpServletResponse();
		filter.doFilter(withSt, resp, new MockFilterChain());
		assertEquals("Alice Wang", ((Principal) withSt.getSession().getAttribute("principal")).getUserName());
		Cookie cookie = resp.getCookie(AppTicket.SESSKIONKEY);
		assertNotNull(cookie);

		MockHttpServletRequest later = request("GET", "/page", null);
		later.setCookies(cookie);
		// AppTicketSessionStore.get reads the user back from the cookie alone; this request has no
		// session.
		assertEquals("Alice Wang", AppTicketSessionStore.get(later).getUserName());
		assertNull(resp.getRedirectedUrl());

		// A direct save and get round trip must keep the app code and start time as well as the
		// user name.
		AppTicket withApp = new AppTicket();
		withApp.setUserName("Alice Wang");
		withApp.setAppCode("CCIMS");
		MockHttpServletResponse saved = new MockHttpServletResponse();
		AppTicketSessionStore.save(saved, withApp);
		later.setCookies(saved.getCookie(AppTicket.SESSKIONKEY));
		AppTicket read = AppTicketSessionStore.get(later);
		assertEquals("Alice Wang", read.getUserName());
		assertEquals("CCIMS", read.getAppCode());
		assertEquals(withApp.getStartTime(), read.getStartTime());
	}
}
