/*
 * Checks the window behaviour of OutofBoxBalanceStrategy with 1000 passed to its constructor. The
 * up server is chosen at first and the down server once after sleeping past 1000 ms. The up server
 * is chosen again for each of the next five selections.
 */
package com.symetor.uass.httpclient.loadbalancer;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class OutofBoxBalanceStrategyTest {

	private static Server server(String url, boolean alive) {
		Server s = new Server();
		s.setServiceUrl(url);
		s.setAlive(alive);
		return s;
	}

	@Test
	public void triesADownServerOncePerWindowAndTheUpServerInBetween() throws Exception {
		Server up = server("http://127.0.0.1:1/up", true);
		Server down = server("http://127.0.0.1:2/down", false);
		ServerList servers = new ServerList();
		servers.addServer(up);
		servers.addServer(down);
		OutofBoxBalanceStrategy strategy = new OutofBoxBalanceStrategy(1000);
		assertSame(up, strategy.select(servers));
		Thread.sleep(1100);
		assertSame(down, strategy.select(servers));
		for (int i = 0; i < 5; i++) {
			assertSame("select " + i + " after the window's try", up, strategy.select(servers));
		}
	}
}
