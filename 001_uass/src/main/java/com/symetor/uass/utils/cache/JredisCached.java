/*
 * Implements DistributedCacheImpl with fixed results. add only logs, replace does nothing, get and
 * getStringSet return null, and delete returns false.
 */
package com.symetor.uass.utils.cache;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 *Redis实现 **/
public class JredisCached implements DistributedCacheImpl {

	private static Logger log = Logger.getLogger(JredisCached.class);
	
	public void add(String key, Object o, int exp) {
		log.info("add");
	}

	public void replace(String key, Object o, int exp) {
		
	}

	public Object get(String key) {
		return null;
	}

	public Set<String> getStringSet(String key) {
		return null;
	}

	public boolean delete(String key) {
		return false;
	}

}
