/*
 * Runs a real memcached on a free loopback port for each test and wires a Memcached backend into
 * DistributedCache. It then checks add, get, replace and delete through that cache. The test is
 * skipped when the binary is not executable.
 */
package com.symetor.uass.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** 在本机启动一个memcached(Debian包memcached, 由.ci/run安装), 没有时跳过 */
public class MemcachedTest {

	private Process memcached;

	private int port;

	@Before
	public void startMemcached() throws Exception {
		Assume.assumeTrue("memcached未安装", new File("/usr/bin/memcached").canExecute());
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// -U 0 turns off memcached's UDP port, and -u runs it as the current user, which memcached
		// requires when started as root.
		memcached = new ProcessBuilder("/usr/bin/memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0",
				"-u", System.getProperty("user.name")).redirectErrorStream(true).start();
		// Waits up to 100 times 50 ms for the TCP port to accept. If it never does, setup returns
		// without an error.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}

	@After
	public void stopMemcached() {
		// Turns the static cache switch off so the state set by the test does not carry over into
		// other tests.
		DistributedCache.setEnabled(false);
		if (memcached != null) {
			memcached.destroy();
		}
	}

	@Test
	public void storesReadsReplacesAndDeletesThroughDistributedCache() {
		Memcached backend = new Memcached();
		backend.setHostNames(Collections.singletonList("127.0.0.1:" + port));
		backend.init();
		DistributedCache.setDistributedCache(backend);
		assertNull("未启用时不访问缓存", DistributedCache.get("ticket"));
		DistributedCache.setEnabled(true);

		DistributedCache.add("ticket", "user1", 60);
		assertEquals("user1", DistributedCache.get("ticket"));
		DistributedCache.add("ticket", "user2", 60);
		assertEquals("add不覆盖已有的值", "user1", DistributedCache.get("ticket"));
		DistributedCache.replace("ticket", "user3", 60);
		assertEquals("user3", DistributedCache.get("ticket"));
		// delete reports true for an existing key and false once the key is gone.
		assertTrue(DistributedCache.delete("ticket"));
		assertNull(DistributedCache.get("ticket"));
		assertFalse(DistributedCache.delete("ticket"));
	}
}
