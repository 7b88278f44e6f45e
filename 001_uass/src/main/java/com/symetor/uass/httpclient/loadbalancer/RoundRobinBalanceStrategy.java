/*
 * Cycles through the list using an atomic counter shared by all callers of this instance.
 */
package com.symetor.uass.httpclient.loadbalancer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class RoundRobinBalanceStrategy implements BalanceStrategy{
	private Logger log=Logger.getLogger(getClass());
	private AtomicInteger nextServer = new AtomicInteger(0);
	public Server select(List<Server> servers) {
		if(servers==null||servers.size()==0)return null;
		int serverCount=servers.size();
		if(serverCount==1){
			log.debug("只有一台服务器直接返回!");
			return servers.get(0);
		}
		//计数器溢出为负数时仍保持下标非负
		 int index=(nextServer.incrementAndGet()&Integer.MAX_VALUE)%(serverCount);	
		// The counter is incremented before use, so with three servers the picks run index 1, then
		// 2, then 0.
		return servers.get(index);
	}	
}
