package com.huawei.jaguar.commons.sdk.configuration.factory;

import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

/**
 * ZK集群客户端工厂
 */
public interface ZKClientFactory {
    /**
     * 基于zkConnectStr获取ZKClusterClient
     * @param zkConnectStr ZK连接字符串
     * @param connectionListener 连接监听器, 拓展参数可以为空
     * @return ZK连接客户端
     */
    ZKClusterClient getZKClusterClient(String zkConnectStr, ZKClientConnectionListener ... connectionListener);

    /**
     * 异步获取客户端
     * @param zkConnectStr ZK连接字符串
     * @param connectionListener 连接监听器, 拓展参数可以为空
     */
    void fetchZKClusterClientAsyn(String zkConnectStr,
            ZKClientConnectionListener ... connectionListener);

    /**
     * 根据zkConnectStr、sessionTimeout、connectionTimeout，创建ZKClusterClient
     * @param zkConnectStr ZK连接字符串
     * @param sessionTimeout 连接会话的超时时间
     * @param connectionTimeout 连接超时时间
     * @return ZKClusterClient实例
     */
    ZKClusterClient createZKClusterClient(String zkConnectStr, int sessionTimeout,
            int connectionTimeout);
}
