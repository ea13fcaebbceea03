package com.huawei.jaguar.commons.redis.client;

/**
 * <Redis模块打印 查询Tag key接口>
 * <功能详细描述>
 * 
 */
public interface ITagRedisView {

    /**
     * [功能描述]<br>
     *  查询key所对应的value值
     * 
     * @param key
     * @param address
     * @return
     *
     */
    public String tagPrintCacheVlaue(String key, String address);
}
