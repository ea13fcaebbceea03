/*
 * Runs server-side configuration startup once per process. It parses the cluster config, then for
 * each connector preloads the resource and error-code configuration into ZooKeeper and prepares a
 * Dumper from the connector's dump interval and init node paths. All dumpers are started in one
 * call at the end. The inited flag blocks repeated starts until destroy clears it.
 */
package com.huawei.jaguar.commons.sdk.configuration.config;

import com.huawei.jaguar.commons.sdk.configuration.factory.ClusterRuleHolder;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClusterFileParser;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.loader.impl.DefaultZKPathLoader;
import com.huawei.jaguar.commons.sdk.configuration.scheduler.DumpFixThreadWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置服务端启动器
 * <p>
 * 工作步骤为： 1.初始化并解析集群配置 2.读取需要预装载的配置内容，分别装载到zk上
 * 3.启动定时Dump线程，定时Dump所有配置内容
 */
public class ConfigerServerStarter {
    private static final Logger logger = LoggerFactory.getLogger(ConfigerServerStarter.class);

    private static final AtomicBoolean inited = new AtomicBoolean(false);

    public static synchronized void init() {
        // The flag is set before any work, so a second call returns at once, and a run that
        // returns early or throws is not retried until destroy resets it.
        if (!inited.compareAndSet(false, true)) {
            return;
        }

        logger.debug("begin ConfigerServerStarter Start...");
        // 启动并加载集群配置
        ZKClusterFileParser.parserClusterConfig();
        // 启动并加载初始配置,和DumpFixThreadWorker定时dump线程
        List<DumpFixThreadWorker.Dumper> dumpers = new ArrayList<DumpFixThreadWorker.Dumper>(2);
        ClusterRule clusterRule = ClusterRuleHolder.getClusterRule();
        // With no cluster rule or no connectors, no loaders or dump workers start.
        if (clusterRule == null) {
            return;
        }
        if (CollectionUtils.isEmpty(clusterRule.getConnectors())) {
            return;
        }

        for (Connector connector : clusterRule.getConnectors()) {
            String zkName = connector.getName();
            // 启动预装载配置
            new DefaultZKPathLoader(zkName, connector.getSymbolNodePath())
                    .loadFromPathToZK(connector.getResourcePath());
            // 预装载异常码配置
            new DefaultZKPathLoader(zkName, connector.getSymbolNodePath())
                    .loadFromErrorResourcePathToZK(connector.getErrorCoderesourcePath());
            // 创建dump线程
            DumpFixThreadWorker.Dumper dumper = new DumpFixThreadWorker.Dumper(zkName,
                                       connector.getDumpFixedMinutes(),
                                       connector.getInitNodePath().trim().split(","));
            // The init node path list is trimmed as a whole before splitting, so "a, b" yields "a"
            // and " b", keeping the space after the comma.
            dumpers.add(dumper);
        }

        // 启动定期修复所有配置的dump线程
        DumpFixThreadWorker.startDumpWorker(dumpers);
        inited.set(true);
        logger.debug("end ConfigerServerStarter Exit...");
    }

    public static synchronized void destroy() {
        // Clears only the flag so a later init runs again; the dump workers started by init are
        // not stopped here.
        inited.set(false);
    }
}
