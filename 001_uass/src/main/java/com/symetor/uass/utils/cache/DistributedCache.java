/*
 * Static switchboard that forwards add, replace, get and delete to one shared
 * DistributedCacheImpl, but only while the enabled flag is on. When disabled, every call is a
 * no-op: get returns null and delete returns false. The implementation and the flag are plain
 * static fields set through the two setters.
 */
package com.symetor.uass.utils.cache;

/** 分布式缓存 */
public class DistributedCache {

	private static DistributedCacheImpl distributedCache;

	private static boolean enabled = false;

	public static void setDistributedCache(DistributedCacheImpl d) {
		distributedCache = d;
	}

	public static void setEnabled(boolean b) {
		enabled = b;
	}

	/** 加入到缓存中 */
	public static void add(String key, Object o, int exp) {
		// Precondition while enabled: setDistributedCache has already been given a non-null
		// implementation.
		if (enabled) {
			distributedCache.add(key, o, exp);
		}
	}

	/** 替换缓存中的对象 */
	public static void replace(String key, Object o, int exp) {
		if (enabled) {
			distributedCache.replace(key, o, exp);
		}
	}

	/** 根据key取对象 */
	public static Object get(String key) {
		if (enabled) {
			return distributedCache.get(key);
		}
		return null;
	}
	
	public static boolean delete(String key){
		if (enabled) {
			return distributedCache.delete(key);
		}
		return false;
	}

}
