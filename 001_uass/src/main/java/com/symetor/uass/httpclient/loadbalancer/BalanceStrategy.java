/*
 * Contract for picking one server from a list of candidates.
 */
package com.symetor.uass.httpclient.loadbalancer;

import java.util.List;

public interface BalanceStrategy {
	Server select(List<Server> servers);
}
