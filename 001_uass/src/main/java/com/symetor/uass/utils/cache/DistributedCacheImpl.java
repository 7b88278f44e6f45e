/*
 * Minimal distributed cache contract used by DistributedCache: add, replace, get and delete by
 * string key, with an expiry value on writes.
 */
package com.symetor.uass.utils.cache;

/**
 *缓存接口
 *
 */
public interface DistributedCacheImpl {

	/**插入到缓存中*/
	public void add(String key, Object o, int exp);

	/**替换缓存对象*/
	public void replace(String key, Object o, int exp);

	/**按key取值*/
	public Object get(String key);

	public boolean delete(String key);
}
