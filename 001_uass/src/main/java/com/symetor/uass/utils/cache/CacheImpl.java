/*
 * Declares a lower-level cache contract. Add, set, replace and delete each come in a void form and
 * in a boolean-returning "safe" form. It also has single and batch get, counter increment and
 * decrement by a step, clear, and stop for shutting the cache down.
 */
package com.symetor.uass.utils.cache;

import java.util.Map;

/**
 *缓存底层接口
 */
public interface CacheImpl{
	
	void add(String key, Object value, int expSeconds);
	
	boolean safeAdd(String key, Object value, int expSeconds);
	
	void set(String key, Object value, int expSeconds);

	boolean safeSet(String key, Object value, int expSeconds);

	void replace(String key, Object value, int expSeconds);
	
	boolean safeReplace(String key, Object value, int expSeconds);
	
	Object get(String key);
	
	/**批量get*/
	Map<String, Object> get(String[] keys);

	/**增加value*/
	long incr(String key, int step);

	/**减少value*/
	long decr(String key, int step);

	/**清除*/
	void clear();
	
	void delete(String key);
	
	boolean safeDelete(String key); 

	/**关闭*/
	void stop();
}
