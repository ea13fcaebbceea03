/*
 * Cluster configuration from zk-cluster.xml, holding the connectors in file order.
 */
package com.huawei.jaguar.commons.sdk.configuration.factory.vo;

import java.util.List;

/**
 * zk-cluster.xml 中的集群配置：全部zk连接.
 */
public class ClusterRule {
    private List<Connector> connectors;

    public List<Connector> getConnectors() {
        return connectors;
    }

    public void setConnectors(List<Connector> connectors) {
        this.connectors = connectors;
    }
}
