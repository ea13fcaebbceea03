package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

/**
 * 写入数据时候的方式
 *
 */
public interface WriteMode {
    /**
     * 按照数据块Value存入 根据节点名称存。
     */
    int WRITE_MODE_DATAALL = 0;
    /**
     * 根据keyPath，value写入，更新的时候，更新对就kepath下的value节点
     */
    int WRITE_MODE_DATABYKEY = 1;
}
