package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import java.util.LinkedHashMap;

/**
 * Single process-wide holder of the per-key Redis counters.
 */
public enum RedisStatisticFacade {
	INSTANCE;
	
	/**
	 * volatile so a map swapped in by getRedisCountItemMap is seen by other threads; access order
	 * is on, so each update moves its key to the end.
	 */
	private volatile LinkedHashMap<Object, RedisCountItem> serviceCountItemMap = 
			new LRULinkedHashMap<Object, RedisCountItem>(500, 0.75f, true);
	
	/**
	 * synchronized so the check-then-put creates at most one item per key.
	 */
	public synchronized void addRequestNum(Object key) {
		if (!serviceCountItemMap.containsKey(key)) {
			serviceCountItemMap.put(key, new RedisCountItem(key));
		}
		serviceCountItemMap.get(key).getRequestNum().incrementAndGet();
	}
	
	public synchronized void addSuccessfulRspNum(Object key) {
		if (!serviceCountItemMap.containsKey(key)) {
			serviceCountItemMap.put(key, new RedisCountItem(key));
		}
		serviceCountItemMap.get(key).getSuccessResponseNum().incrementAndGet();
	}
	
	/**
	 * Returns the current map and installs an empty one; the caller then owns the returned map.
	 * synchronized so no add is still updating the returned map.
	 */
	public synchronized LinkedHashMap<Object, RedisCountItem> getRedisCountItemMap() {
		LinkedHashMap<Object, RedisCountItem> emptyMap = 
				new LRULinkedHashMap<Object, RedisCountItem>(500, 0.75f, true);
		LinkedHashMap<Object, RedisCountItem>temp = serviceCountItemMap;
		serviceCountItemMap = emptyMap;
		return temp;
	}
}
