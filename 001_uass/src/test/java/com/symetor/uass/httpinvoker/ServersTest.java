/*
 * Exercises HttpInvokerClientInterceptor over clusters of Servers, with Spring's
 * SimpleHttpInvokerServiceExporter serving a Greeting through a loopback JDK HttpServer. The tests
 * expect failover from an unreachable URL, with that server moved to the down list, and an
 * HttpInvokerException when no server answers. They expect every cluster to be called in order,
 * with the first cluster's result returned. They also expect a service's own exception to reach
 * the caller after one call, with no retry and no server marked down.
 */
package com.symetor.uass.httpinvoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.symetor.uass.httpinvoker.balance.BalanceStrategy;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

public class ServersTest {

	public interface Greeting {
		String hello(String name);
	}

	/** The URL of a port on this machine that nothing listens on. */
	private static String deadUrl() throws Exception {
		// The port is read after close, which ServerSocket still allows, so the URL points at a
		// port with its listener closed.
		ServerSocket free = new ServerSocket(0);
		free.close();
		return "http://127.0.0.1:" + free.getLocalPort() + "/greeting";
	}

	/** Serves the service at /greeting on a free port of this machine. */
	private static HttpServer export(Greeting service) throws Exception {
		SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setServiceInterface(Greeting.class);
		exporter.setService(service);
		// Prepares the exporter's service proxy, which it needs before it can handle requests.
		exporter.afterPropertiesSet();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/greeting", exporter);
		http.start();
		return http;
	}

	private static String url(HttpServer http) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/greeting";
	}

	private static Servers cluster(String... urls) {
		Servers servers = new Servers();
		servers.setName("greeting");
		servers.setServiceUrls(Arrays.asList(urls));
		return servers;
	}

	private static Greeting client(Servers... clusters) {
		HttpInvokerClientInterceptor interceptor = new HttpInvokerClientInterceptor();
		interceptor.setServiceInterface(Greeting.class);
		// setServerses takes one Servers per cluster, and the proxy routes each Greeting call
		// through the interceptor.
		interceptor.setServerses(Arrays.asList(clusters));
		return (Greeting) ProxyFactory.getProxy(Greeting.class, interceptor);
	}

	static class Hello implements Greeting {
		final String word;

		Hello(String word) {
			this.word = word;
		}

		public String hello(String name) {
			return word + " " + name;
		}
	}

	@Test
	public void callsTheServiceAndFailsOverFromADownServer() throws Exception {
		HttpServer http = export(new Hello("hello"));
		String dead = deadUrl();
		String live = url(http);
		try {
			Servers servers = cluster(dead, live);
			// 总是先选列表中的第一台: 先试到宕机的服务器
			servers.setBalanceStrategy(new BalanceStrategy() {
				public Server select(List<Server> list) {
					// Returning null for an empty list follows the same contract as
					// RandomBalanceStrategy.
					return list.isEmpty() ? null : list.get(0);
				}
			});
			assertEquals("hello uass", client(servers).hello("uass"));
			// Once the dead URL has failed, it sits in the down list while the live one stays up.
			assertEquals(dead, servers.getDownServers().get(0).getServiceUrl());
			assertEquals(live, servers.getUpServers().get(0).getServiceUrl());
		} finally {
			http.stop(0);
		}
	}

	@Test(expected = HttpInvokerException.class)
	public void failsWhenEveryServerIsDown() throws Exception {
		client(cluster(deadUrl())).hello("uass");
	}

	@Test
	public void callsEveryClusterAndReturnsTheFirstClustersResult() throws Exception {
		final List<String> calls = new ArrayList<String>();
		HttpServer first = export(new Hello("hello") {
			public String hello(String name) {
				calls.add("first");
				return super.hello(name);
			}
		});
		HttpServer second = export(new Hello("hi") {
			public String hello(String name) {
				calls.add("second");
				return super.hello(name);
			}
		});
		try {
			assertEquals("hello uass", client(cluster(url(first)), cluster(url(second))).hello("uass"));
			// Both services ran, first before second, though only the first answer is returned.
			assertEquals(Arrays.asList("first", "second"), calls);
		} finally {
			first.stop(0);
			second.stop(0);
		}
	}

	@Test
	public void handsTheServicesOwnExceptionToTheCallerAndKeepsTheServerUp() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		HttpServer http = export(new Greeting() {
			public String hello(String name) {
				calls.incrementAndGet();
				throw new IllegalArgumentException("no such user: " + name);
			}
		});
		try {
			Servers servers = cluster(url(http));
			try {
				client(servers).hello("nobody");
				fail("the service's exception is lost");
			} catch (HttpInvokerException e) {
				// Walks to the innermost cause, since the service's exception may be wrapped more
				// than once.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				assertEquals("no such user: nobody", cause.getMessage());
			}
			// The service exception is not treated as a server failure: there is one call and no
			// down servers.
			assertEquals("called once, not retried", 1, calls.get());
			assertTrue(servers.getDownServers().isEmpty());
		} finally {
			http.stop(0);
		}
	}
}
