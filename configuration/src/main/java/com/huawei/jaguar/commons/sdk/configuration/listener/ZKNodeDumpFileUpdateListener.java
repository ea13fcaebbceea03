/*
 * Mirrors the values of ZooKeeper child nodes under configured path prefixes into a local
 * properties file, keyed by node path. accept filters events by prefix, and onEvent hands accepted
 * events to a single-thread executor, so file writes happen one at a time in arrival order. Added
 * and updated children both write the property, using the NodeInfo value when the payload parses
 * as such. Removed children delete the property.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.scheduler.DumpFixThreadWorker;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.PropertiesLoaderUtil;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZKNodeDumpFileUpdateListener implements ZKNodeListener {

    /**
     * The logger is named after DumpFixThreadWorker, so this class's warnings appear under that
     * name.
     */
    private static Logger logger = LoggerFactory.getLogger(DumpFixThreadWorker.class);

    // A dedicated thread pool is initiated to deal with zk add/updates;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String[] paths;

    public ZKNodeDumpFileUpdateListener(String[] paths) {
        this.paths = paths;
    }

    @Override
    public boolean accept(ZKNodeEvent event) {

        ZKNodeEventSource source = (ZKNodeEventSource) event.getSource();
        ZKData data = source.getData();

        // Only events of the dumped paths and the nodes under them are accepted.
        for (String path : paths) {
            // This is a plain string prefix test: with the prefix /conf/app, both /conf/app/x and
            // /conf/app2 are accepted.
            if (data.getPath().startsWith(path) || data.getPath().equals(path))
                return true;
        }
        return false;
    }

    @Override
    public void onEvent(final ZKNodeEvent event) {

        // Failures of any kind are logged as warnings and do not stop the handling of later
        // events.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    processEvent(event);
                } catch (Throwable e) {
                    logger.warn("update dumpFile failed", e);
                }
            }
        });
    }

    private void processEvent(final ZKNodeEvent event) throws Exception {

        ZKNodeEventSource eventSource = (ZKNodeEventSource) event.getSource();
        ZKNodeEventType type = eventSource.getType();
        ZKData zkData = eventSource.getData();

        // Only child events change the file; NODE_UPDATED and other types reach default and are
        // ignored.
        switch (type) {
            case CHILD_ADDED:
                childAddToCache(zkData);
                break;
            case CHILD_UPDATED:
                childUpdateToCache(zkData);
                break;
            case CHILD_REMOVED:
                childRemoveToCache(zkData);
                break;
            default:
                break;
        }
    }

    private void childRemoveToCache(ZKData data) throws Exception {
        PropertiesLoaderUtil.removeProperty(data.getPath(), getDefaultZKDataFile());
    }

    private void childUpdateToCache(ZKData data) throws Exception {
        childAddToCache(data);
    }

    private void childAddToCache(ZKData data) throws Exception {
        // The bytes are decoded as UTF-8. When JSON parsing gives null, the raw text is stored
        // instead of the NodeInfo value.
        String zkValue = new String(data.getData(), "UTF-8");
        NodeInfo nodeValue = JSONUtils.parseObject(zkValue, NodeInfo.class);
        
        PropertiesLoaderUtil.setProperty(data.getPath(), nodeValue == null ? zkValue : nodeValue.getValue(), getDefaultZKDataFile());
    }
    
    /**
     * The path is rebuilt on every call from user.home: with user.home set to /home/app, the file
     * is /home/app/zkdata/zkdata.properties.
     */
    private File getDefaultZKDataFile() {
        String userHome = System.getProperty("user.home");
        String dirStr = userHome + File.separator + "zkdata";
        return new File(dirStr + File.separator + "zkdata.properties");
    }

}
