/*
 * Key-and-address lookup that RedisCliTool loads by class name for the upm module.
 */
package com.huawei.jaguar.commons.redis.client;

public interface IUpmRedisView {

    public String upmPrintCacheVlaue(String key, String address);
}
