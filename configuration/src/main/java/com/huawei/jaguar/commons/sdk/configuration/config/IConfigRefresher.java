package com.huawei.jaguar.commons.sdk.configuration.config;

/**
 * 【功能模块】 配置刷新器回调通知接口
 * <p>
 * 【功能描述】
 * <p>
 * 回调通知使用新配置之前</br>
 * 1.请将之前使用的旧配置内容，进行释放操作</br>
 * 2.调动自身原有初始化方法重新初始化，以提供最新的配置</br>
 */
public interface IConfigRefresher {

    /**
     * 当ZK节点发生变化时调用
     * <p>
     * 外部Component实现此方法，进行自身初始化
     */
    void onRefresh();
}
