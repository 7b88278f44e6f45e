/*
 * Checks NetUtils against this machine's interfaces: the address it picks must be dotted IPv4,
 * belong to this machine, and pass checkDeployServerIp.
 */
package com.symetor.uass.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Set;

import org.junit.Test;

public class NetUtilsTest {

	@Test
	public void givesAnIpv4AddressOfThisMachine() throws Exception {
		String ip = NetUtils.getOneLocalIpAddress();
		assertTrue(ip, ip.matches("\\d{1,3}(\\.\\d{1,3}){3}"));
		Set<String> all = NetUtils.getLocalIpAddresses();
		assertFalse(all.contains("127.0.0.1"));
		if (all.isEmpty()) {
			assertEquals("127.0.0.1", ip);
		} else {
			assertTrue(all.contains(ip));
			assertTrue(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
			NetUtils.checkDeployServerIp(ip);
		}
	}

	@Test(expected = RuntimeException.class)
	public void refusesAnAddressThatIsNotThisMachines() throws Exception {
		NetUtils.checkDeployServerIp("192.0.2.1");
	}
}
