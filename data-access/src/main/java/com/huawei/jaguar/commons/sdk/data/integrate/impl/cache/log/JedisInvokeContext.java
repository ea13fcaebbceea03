/*
 * Mutable record of one Redis call: millisecond timestamps, method name, server and keys.
 * JedisInvokeContextMark fills it and JedisInvokeAlarm reads it.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import java.util.List;

public class JedisInvokeContext {
	
	/**
	 * Start of getting a connection; both the connection time and the total time are measured from
	 * here.
	 */
	private long conStartTime;
	private long conEndTime;
	private long transEndTime;
	private String invokeMethodName;
	/**
	 * Set as "host:port" by the transEnd overloads that take a host.
	 */
	private String server;

	public long getConStartTime() {
		return conStartTime;
	}

	public void setConStartTime(long conStartTime) {
		this.conStartTime = conStartTime;
	}

	public long getConEndTime() {
		return conEndTime;
	}

	public void setConEndTime(long conEndTime) {
		this.conEndTime = conEndTime;
	}

	public long getTransEndTime() {
		return transEndTime;
	}

	public void setTransEndTime(long transEndTime) {
		this.transEndTime = transEndTime;
	}

	public String getInvokeMethodName() {
		return invokeMethodName;
	}

	public void setInvokeMethodName(String invokeMethodName) {
		this.invokeMethodName = invokeMethodName;
	}

	/**
	 * Stays null until the first key is added; JedisInvokeAlarm treats null or empty as nothing to
	 * report.
	 */
	private List<String> keyList;
	

	public List<String> getKeyList() {
		return keyList;
	}

	public void setKeyList(List<String> keyList) {
		this.keyList = keyList;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	
	
}
