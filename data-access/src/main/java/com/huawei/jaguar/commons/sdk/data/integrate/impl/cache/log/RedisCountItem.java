/*
 * Counts requests and successful responses for one key. Both counters are AtomicLong, so
 * concurrent increments do not lose counts. RedisStatisticFacade creates one item per key and
 * RedisKPIChecker reads the totals.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import java.util.concurrent.atomic.AtomicLong;

public class RedisCountItem {
	private Object key;
	
	private AtomicLong requestNum = new AtomicLong(0);
	
	private AtomicLong successResponseNum = new AtomicLong(0);
	
	public RedisCountItem(Object key) {
		this.key = key;
	}

	public AtomicLong getRequestNum() {
		return requestNum;
	}

	/**
	 * Replaces the counter object; anyone still holding the old AtomicLong keeps incrementing that
	 * one.
	 */
	public void setRequestNum(AtomicLong requestNum) {
		this.requestNum = requestNum;
	}

	public AtomicLong getSuccessResponseNum() {
		return successResponseNum;
	}

	public void setSuccessResponseNum(AtomicLong successResponseNum) {
		this.successResponseNum = successResponseNum;
	}
	
	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return "RedisCountItem [key=" + key + ", requestNum=" + requestNum
				+ ", successResponseNum=" + successResponseNum + "]";
	}
}
