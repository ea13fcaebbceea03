package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 消息面向应用对接指标统计缓存（单例）<br> 
 * <p>
 * 同一个服务共用统计信息，以服务为维度保存数据。
 * </p>
 */
public class MessageMetricsCache {
    /**
     * 单例
     */
    public static final MessageMetricsCache INSTANCE = new MessageMetricsCache();
    
    /**
     * 消息统计信息集合
     */
    private ConcurrentMap<String, MessageMetricsInfo> messageMetricsInfos = new ConcurrentHashMap<String, MessageMetricsInfo>(0);
    
    /**
     * 将构造函数私有化，使该类不能被外界实例化。
     */
    private MessageMetricsCache() {
        
    }
    
    /**
     * 初始化
     * 
     * @param serviceKey
     *            服务key
     * @param appType
     *            应用类型
     * @param protocolName
     *            协议名
     * @param methodName
     *            方法名
     * @param errType
     *            错误码类型
     * @param errCode
     *            错误码
     * @return MessageMetricsInfo 返回实例
     */
    public MessageMetricsInfo initIfAbsent(String serviceKey, String appType, String protocolName,
            String methodName, String errType, String errCode) {
        // A new instance is built on every call, but putIfAbsent keeps only the first. Later
        // callers' arguments are ignored and all of them share one set of counters.
        MessageMetricsInfo messageMetricsInfo = new MessageMetricsInfo(appType, protocolName, methodName,
                errType, errCode);
        MessageMetricsInfo currentValue = this.messageMetricsInfos.putIfAbsent(serviceKey, messageMetricsInfo);
        return currentValue == null ? messageMetricsInfo : currentValue;
    }
    
    /**
     * 获取实例并移除
     * 
     * @param serviceKey
     *            服务key
     * @return MessageMetricsInfo 返回实例
     */
    public MessageMetricsInfo getAndRemove(String serviceKey) {
        // Removing hands the whole window's counters to the caller. The next initIfAbsent for this
        // key starts from zero.
        return this.messageMetricsInfos.remove(serviceKey);
    }
    
    /**
     * 获取服务keyset
     * 
     * @return 服务信息
     */
    public Set<String> getServiceKeySet() {
        // This is a live view of the keys, not a copy.
        return this.messageMetricsInfos.keySet();
    }
}
