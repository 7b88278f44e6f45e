/*
 * Names two cache kinds, Memcached and Jredis, matching the two DistributedCacheImpl classes in
 * this package.
 */
package com.symetor.uass.utils.cache;

/**
 *缓存枚举  
 */
public enum CacheType {

	Memcached, Jredis
}
