package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import org.apache.curator.framework.state.ConnectionState;

/**
 * ZK客户端连接监听接口
 */
public interface ZKClientConnectionListener {

    /**
     * 通知ZK连接状态
     * @param client ZKCluster客户端对象
     * @param conectionState ZK连接状态
     */
    void stateChanged(ZKClusterClient client, ConnectionState conectionState);
}
