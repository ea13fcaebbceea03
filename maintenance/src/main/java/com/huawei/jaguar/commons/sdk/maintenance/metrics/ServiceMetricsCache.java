package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 服务对接指标cache单例<br>
 * <p>
 * 该类是一个单例类，同一个服务共用统计信息，以服务为维度保存指标信息。
 * </p>
 */
public class ServiceMetricsCache {
    /**
     * 单例
     */
    public static final ServiceMetricsCache INSTANCE = new ServiceMetricsCache();
    
    /**
     * 服务统计信息集合
     */
    private ConcurrentMap<String, ServiceMetricsInfo> serviceMetricsInfos = new ConcurrentHashMap<String, ServiceMetricsInfo>(0);
    
    /**
     * 将构造函数私有化，使该类不能被外界实例化。
     */
    private ServiceMetricsCache() {
        
    }
    
    /**
     * 初始化
     * 
     * @param serviceKey 服务key
     * @param serviceType 服务类型
     * @param operateType 操作类型
     * @return ServiceMetricsInfo 返回统计信息
     */
    public ServiceMetricsInfo initIfAbsent(String serviceKey, String serviceType, String operateType) {
        // A new instance is built on every call, but putIfAbsent keeps the first. Later arguments
        // are ignored and all callers share one instance.
        ServiceMetricsInfo serviceMetricsInfo = new ServiceMetricsInfo(serviceType, operateType);
        ServiceMetricsInfo currentValue = this.serviceMetricsInfos.putIfAbsent(serviceKey, serviceMetricsInfo);
        return currentValue == null ? serviceMetricsInfo : currentValue;
    }
    
    /**
     * 获取并移除
     * 
     * @param serviceKey 服务key
     * @return ServiceMetricsInfo 返回统计信息
     */
    public ServiceMetricsInfo getAndRemove(String serviceKey) {
        // Removing the entry resets this key, so the next initIfAbsent starts with zero counters.
        return this.serviceMetricsInfos.remove(serviceKey);
    }
    
    /**
     * 获取服务信息
     * 
     * @return 服务信息
     */
    public Set<String> getServiceKeySet() {
        // This is a live key view, so removing entries during iteration does not throw.
        return this.serviceMetricsInfos.keySet();
    }
}
