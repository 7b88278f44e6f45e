package com.symetor.uass.httpinvoker;

import static org.junit.Assert.assertEquals;

import com.symetor.uass.httpinvoker.balance.BalanceStrategy;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

public class ServersTest {

	public interface Greeting {
		String hello(String name);
	}

	/** The URL of a port on this machine that nothing listens on. */
	private static String deadUrl() throws Exception {
		ServerSocket free = new ServerSocket(0);
		free.close();
		return "http://127.0.0.1:" + free.getLocalPort() + "/greeting";
	}

	@Test
	public void callsTheServiceAndFailsOverFromADownServer() throws Exception {
		SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setServiceInterface(Greeting.class);
		exporter.setService(new Greeting() {
			public String hello(String name) {
				return "hello " + name;
			}
		});
		exporter.afterPropertiesSet();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/greeting", exporter);
		http.start();
		String dead = deadUrl();
		String live = "http://127.0.0.1:" + http.getAddress().getPort() + "/greeting";
		try {
			Servers servers = new Servers();
			servers.setName("greeting");
			servers.setServiceUrls(Arrays.asList(dead, live));
			// 总是先选列表中的第一台: 先试到宕机的服务器
			servers.setBalanceStrategy(new BalanceStrategy() {
				public Server select(List<Server> list) {
					return list.isEmpty() ? null : list.get(0);
				}
			});
			HttpInvokerClientInterceptor interceptor = new HttpInvokerClientInterceptor();
			interceptor.setServiceInterface(Greeting.class);
			interceptor.setServerses(Collections.singletonList(servers));
			Greeting greeting = (Greeting) ProxyFactory.getProxy(Greeting.class, interceptor);

			assertEquals("hello uass", greeting.hello("uass"));
			assertEquals(dead, servers.getDownServers().get(0).getServiceUrl());
			assertEquals(live, servers.getUpServers().get(0).getServiceUrl());
		} finally {
			http.stop(0);
		}
	}

	@Test(expected = HttpInvokerException.class)
	public void failsWhenEveryServerIsDown() throws Exception {
		Servers servers = new Servers();
		servers.setServiceUrls(Collections.singletonList(deadUrl()));
		HttpInvokerClientInterceptor interceptor = new HttpInvokerClientInterceptor();
		interceptor.setServiceInterface(Greeting.class);
		interceptor.setServerses(Collections.singletonList(servers));
		((Greeting) ProxyFactory.getProxy(Greeting.class, interceptor)).hello("uass");
	}
}
