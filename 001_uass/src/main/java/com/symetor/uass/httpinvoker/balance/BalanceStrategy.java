/*
 * Contract for choosing one server out of a list of servers.
 */
package com.symetor.uass.httpinvoker.balance;

import com.symetor.uass.httpinvoker.Server;

import java.util.List;

public interface BalanceStrategy {
	Server select(List<Server> servers);
}
