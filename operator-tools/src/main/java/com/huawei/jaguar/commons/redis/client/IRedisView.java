/*
 * Declares one lookup that maps a cache key to a String result.
 */
package com.huawei.jaguar.commons.redis.client;

public interface IRedisView {

    String printCacheValue(String key);
}
