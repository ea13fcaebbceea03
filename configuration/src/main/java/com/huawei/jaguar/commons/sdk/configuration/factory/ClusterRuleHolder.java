/*
 * Process-wide slot for the cluster rule that ZKClusterFileParser sets; it stays null until that
 * parse succeeds.
 */
package com.huawei.jaguar.commons.sdk.configuration.factory;

import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;

/**
 * 持有进程内的集群配置.
 */
public final class ClusterRuleHolder {
    /**
     * volatile so a rule set by one thread is seen by readers on other threads without locking.
     */
    private static volatile ClusterRule clusterRule;

    private ClusterRuleHolder() {
    }

    public static ClusterRule getClusterRule() {
        return clusterRule;
    }

    public static void setClusterRule(ClusterRule rule) {
        clusterRule = rule;
    }
}
