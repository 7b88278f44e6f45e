/*
 * Turns a comma-separated list of base URLs into Server entries, each marked alive and ending with
 * the given path.
 */
package com.symetor.uass.client.utils;

import com.symetor.uass.httpclient.loadbalancer.Server;

import java.util.ArrayList;
import java.util.List;

public class Util {
	public static List<Server> getServers(String propValue, String path) {
		List<Server> servers = new ArrayList<Server>();
		for (String url : propValue.split(",")) {
			if (!url.endsWith(path)) {
				url += path;
			}
			Server server = new Server();
			server.setServiceUrl(url);
			server.setAlive(true);

			servers.add(server);
		}
		return servers;

	}
}
