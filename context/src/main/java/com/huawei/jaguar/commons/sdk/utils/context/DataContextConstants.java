/*
 * Declares one shared constant, a property key naming a cache connection time setting.
 */
package com.huawei.jaguar.commons.sdk.utils.context;

public interface DataContextConstants {
	public final static String CONNECTION_TIME="cache.redis.connection.time";
}
