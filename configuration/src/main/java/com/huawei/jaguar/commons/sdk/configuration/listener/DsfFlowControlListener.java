/*
 * Applies flow-control thresholds published as ZooKeeper child nodes to the DSF runtime. onEvent
 * queues each event on a private single-thread executor, so events are handled one at a time in
 * arrival order. processEvent decodes the node payload, turns path and value into a
 * FlowControlBean through FlowControlUtil, skips nodes excluded for this server and dispatches by
 * event type. Added and updated nodes both go through modifyThreshold, which sets either a
 * service-wide or a per-method execution limit, while a removed node is only logged.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.update.domain.FlowControlBean;
import com.huawei.jaguar.commons.sdk.configuration.utils.FlowControlUtil;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;
import com.huawei.openas.dsf.config.DSFConfig;
import com.huawei.openas.dsf.dynamic.api.FlowControlThresholdModifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsfFlowControlListener implements ZKNodeListener {

    private static Logger logger = LoggerFactory.getLogger(DsfFlowControlListener.class);

    // A dedicated thread pool is initiated to deal with zk add Flow Control add/updates;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Passed with flowControlMethodPath to FlowControlUtil.transferZKToBean on every event;
     * neither value is read anywhere else in this class.
     */
    private String flowControlServicePath;
    private String flowControlMethodPath;

    public DsfFlowControlListener(String flowControlServicePath, String flowControlMethodPath) {
        this.flowControlServicePath = flowControlServicePath;
        this.flowControlMethodPath = flowControlMethodPath;
    }

    /**
     * Accepts every event; all filtering (empty data, excluded servers, event type) happens later
     * in processEvent.
     */
    @Override
    public boolean accept(ZKNodeEvent event) {
        return true;
    }

    @Override
    public void onEvent(final ZKNodeEvent event) {
        // The work runs on the executor thread, not the caller's. Any Throwable, Errors included,
        // is caught and logged, so one bad node does not affect the handling of later events.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    processEvent(event);
                } catch (Throwable e) {
                    logger.error("flow control  failed", e);
                }
            }
        });
    }

    private void processEvent(final ZKNodeEvent event) throws Exception {
        ZKNodeEventSource eventSource = (ZKNodeEventSource) event.getSource();
        ZKData zkData = eventSource.getData();
        String zkPath = zkData.getPath();
        // The bytes are decoded with the platform default charset. If they parse as NodeInfo JSON,
        // its value field replaces the raw text; when parsing yields null, the raw text itself is
        // used as the value.
        String zkValue = new String(zkData.getData());
        NodeInfo nodeValue = JSONUtils.parseObject(zkValue, NodeInfo.class);
        zkValue = nodeValue == null ? zkValue : nodeValue.getValue();
        int version = zkData.getVersion();
        ZKNodeEventType type = eventSource.getType();
        logger.info("path=" + zkPath + " ,value=" + zkValue + " ,version=" + version + ", type=" + type);

        // A missing path or value ends processing after an error log, so no threshold is touched
        // for such events, removals included.
        if (StringUtils.isEmpty(zkPath) || StringUtils.isEmpty(zkValue)) {
            logger.error("Parameter can not be null .path=" + zkPath + " ,value=" + zkValue);
            return;
        }

        FlowControlBean flowControlBean = FlowControlUtil.transferZKToBean(zkPath, zkValue, this.flowControlServicePath,
                this.flowControlMethodPath);
        logger.info("FlowControlBean=" + flowControlBean);
        logger.info("DSFConfig.getTcpListenAddr()=" + DSFConfig.getTcpListenAddr());

        // A node whose expIP contains this server's listen address is skipped, unless expIP is the wildcard
        if ("*".endsWith(flowControlBean.getExpIP()) || flowControlBean.getExpIP().indexOf(DSFConfig.getTcpListenAddr()) < 0) {

            // The expIP match above is a substring test (indexOf), so any occurrence of the listen
            // address inside expIP excludes the node. Event types other than the three child types
            // reach default and are ignored.
            switch (type) {
            case CHILD_ADDED:
                addFlowControl(flowControlBean);
                break;
            case CHILD_UPDATED:
                updateFlowControl(flowControlBean);
                break;
            case CHILD_REMOVED:
                removeFlowControl(flowControlBean);
                break;
            default:
                break;
            }
        }

    }

    private void addFlowControl(FlowControlBean node) throws Exception {
        logger.info("begin to add flow control. parameters : " + node);
        modifyThreshold(node);
        logger.info("add flow control success .");
    }

    private void updateFlowControl(FlowControlBean node) throws Exception {
        logger.info("begin to update flow control. parameters : " + node);
        modifyThreshold(node);
        logger.info("update flow control success .");
    }

    /**
     * Only logs the removed node; no FlowControlThresholdModifier call is made for removals.
     */
    private void removeFlowControl(FlowControlBean node) throws Exception {
        logger.warn("delete flow control. the deleted node is : " + node);
    }

    /**
     * Chooses by flow-control type: SERVICE_FLOW_CONTROL sets a limit for the whole service, and
     * any other type sets a limit on the named method of that service; both use the node's
     * threshold. Nothing is caught here, so a failure propagates to the executor task and is
     * logged there.
     */
    private void modifyThreshold(FlowControlBean node) {
        logger.warn("begin to execute setServiceExecuteLimit . Parameter is : " + node);
        if (node.getFlowControlType() == FlowControlUtil.SERVICE_FLOW_CONTROL) {
            FlowControlThresholdModifier.setServiceExecuteLimit(node.getServiceName(), node.getThreshold());
        } else {
            FlowControlThresholdModifier.setMethodExecuteLimit(node.getServiceName(), node.getMethodName(),
                    node.getThreshold());
        }
        logger.warn("execute setServiceExecuteLimit success . the node info is : " + node);
    }
}
