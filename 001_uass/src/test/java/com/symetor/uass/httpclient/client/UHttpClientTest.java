/*
 * Runs UHttpClient, as built by HttpClientFactory, against loopback JDK HttpServers that echo
 * method, path and body, and against ports nothing listens on. The tests expect calls to succeed
 * on a live server while another is down. They expect HttpClientException when every server is
 * down. They also expect a health checker that moves a stopped server to the down list and back
 * once it restarts.
 */
package com.symetor.uass.httpclient.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symetor.uass.httpclient.loadbalancer.Server;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class UHttpClientTest {

	/** 回显请求方法、路径和请求体 */
	static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body.toString("UTF-8")).getBytes("UTF-8");
				// HEAD gets length -1, meaning no response body, and nothing is written.
				ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : out.length);
				if (!"HEAD".equals(ex.getRequestMethod())) {
					ex.getResponseBody().write(out);
				}
				ex.close();
			}
		});
		server.start();
		return server;
	}

	static int freePort() throws IOException {
		// Binding port 0 takes a free port; closing it leaves a port that refuses connections,
		// used as a down server.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static List<Server> servers(int... ports) {
		List<Server> list = new ArrayList<Server>();
		for (int port : ports) {
			Server s = new Server();
			s.setServiceUrl("http://127.0.0.1:" + port);
			list.add(s);
		}
		return list;
	}

	@Test
	public void postsAndGetsOverTheUpServerWhenTheOtherIsDown() throws Exception {
		HttpServer live = start(0);
		int deadPort = freePort();
		try {
			UHttpClient client = HttpClientFactory.create(servers(deadPort, live.getAddress().getPort()), 2);
			for (int i = 0; i < 5; i++) {
				// The call is repeated five times, and each one must reach the live server despite
				// the dead one in the list.
				HttpResponse post = client.executeWithBalance(Collections.singletonMap("xml", "<a>1</a>"));
				assertEquals(200, post.getStatusCode());
				// The map arrives as a form-encoded POST body, so <a>1</a> shows up as
				// %3Ca%3E1%3C%2Fa%3E.
				assertEquals("POST / xml=%3Ca%3E1%3C%2Fa%3E", post.getBody());
			}
			assertEquals("GET /ping ", client.executeWithBalance("get", "/ping", null, null).getBody());
			assertEquals("POST /echo hi", client.executeWithBalance("post", "/echo", "hi", "text/plain").getBody());
			List<Server> up = client.getServers().getUpServers();
			// After these calls, only the live server remains in the up list.
			assertEquals(1, up.size());
			assertTrue(up.get(0).getServiceUrl().endsWith(":" + live.getAddress().getPort()));
		} finally {
			live.stop(0);
		}
	}

	@Test(expected = HttpClientException.class)
	public void failsWhenEveryServerIsDown() throws Exception {
		HttpClientFactory.create(servers(freePort(), freePort()), 2).executeWithBalance("get", "/", null, null);
	}

	@Test
	public void healthCheckerMarksServersDownAndUpAgain() throws Exception {
		HttpServer a = start(0);
		HttpServer b = start(0);
		int portB = b.getAddress().getPort();
		try {
			// Threads alive before the factory call are excluded, so only threads it starts are
			// counted.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			UHttpClient client = HttpClientFactory.create(servers(a.getAddress().getPort(), portB), 2, true, 1, 100);
			int timers = 0;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getName().startsWith("Timer-")) {
					// Exactly one new thread named Timer- may appear, and it must be a daemon.
					assertTrue("the health checker's timer does not keep the JVM running", t.isDaemon());
					timers++;
				}
			}
			assertEquals(1, timers);
			client.resetServerList(servers(a.getAddress().getPort(), portB));
			b.stop(0);
			waitFor(client, 1);
			assertTrue(client.getServers().getDownServers().get(0).getServiceUrl().endsWith(":" + portB));
			// Restarts a server on the same port so that the same URL comes back up.
			b = start(portB);
			waitFor(client, 2);
			assertTrue(client.getServers().getDownServers().isEmpty());
		} finally {
			a.stop(0);
			b.stop(0);
		}
	}

	private static void waitFor(UHttpClient client, int up) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts the final count either
		// way.
		for (int i = 0; i < 100 && client.getServers().getUpServers().size() != up; i++) {
			Thread.sleep(50);
		}
		assertEquals(up, client.getServers().getUpServers().size());
	}
}
