package com.huawei.jaguar.commons.sdk.configuration.proxy;

/**
 * ZK配置变更刷新过滤器
 */
public interface ZKRefreshFilter {

    /**
     * 是否接受此次刷新
     * @param propertyName 配置项名称
     * @param beanName bean名称
     * @return result
     */
    boolean accept(String propertyName, String beanName);

    /**
     * 变更通知
     * @param beanName bean名称
     * @param propertyName 配置项名称
     * @param newValue 变更后的新值
     * @return 最终变更后的实际值
     */
    <T> T onRefresh(String beanName, String propertyName, T newValue);
}
