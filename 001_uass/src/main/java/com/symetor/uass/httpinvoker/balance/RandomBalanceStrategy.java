/*
 * Picks one server uniformly at random from the list. It returns null rather than throwing when
 * the list is null or empty.
 */
package com.symetor.uass.httpinvoker.balance;

import com.symetor.uass.httpinvoker.Server;

import java.util.List;
import java.util.Random;

public class RandomBalanceStrategy implements BalanceStrategy {
	private Random random = new Random();
	public Server select(List<Server> servers) {
		if (servers == null || servers.isEmpty()) return null;
		return servers.get(random.nextInt(servers.size()));
	}
}
