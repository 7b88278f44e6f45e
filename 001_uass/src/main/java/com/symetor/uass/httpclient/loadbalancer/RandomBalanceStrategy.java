/*
 * Picks a server uniformly at random, returning null for a null or empty list and the sole entry
 * for a one-element list.
 */
package com.symetor.uass.httpclient.loadbalancer;

import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class RandomBalanceStrategy implements BalanceStrategy {
	private Logger log=Logger.getLogger(getClass());
	private Random random=new Random();
	public Server select(List<Server> servers){
		if(servers==null||servers.size()==0)return null;
		int serverNum=servers.size();
		if(serverNum==1){
			log.debug("只有一台服务器直接返回");
			return servers.get(0);
		}
		// The index lies in 0 to serverNum-1.
		int pos=random.nextInt(serverNum);

		Server server=servers.get(pos);

		log.debug("随机选择服务器:"+server.getServiceUrl());

		return server;
	}
}
