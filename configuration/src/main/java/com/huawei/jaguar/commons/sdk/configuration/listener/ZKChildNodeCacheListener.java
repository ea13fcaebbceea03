/*
 * Keeps the client's ZKNodeCache in step with ZooKeeper child events, tracking each node's data
 * and version and, for each parent, the set of its child paths. onEvent dispatches added, updated
 * and removed children to the three cache methods and ignores other event types. Adding a
 * cacheable child registers a new instance of this listener on that child, so the cache follows
 * the tree downward. Removing a child drops the node, unlinks it from its parent and removes the
 * listeners on its path.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.huawei.jaguar.commons.sdk.configuration.cache.impl.ZKNodeCache;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.impl.DefaultZKClusterClient;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class ZKChildNodeCacheListener implements ZKNodeListener {

    private final ZKClusterClient client;
    private ZKNodeCache cache;

    public ZKChildNodeCacheListener(ZKClusterClient client) {
        this.client = client;
        // The cast requires the client to be a DefaultZKClusterClient; any other ZKClusterClient
        // implementation fails here with ClassCastException.
        this.cache = ((DefaultZKClusterClient) client).getCache();
    }

    @Override
    public boolean accept(ZKNodeEvent event) {
        //需要把所有的事件都接收，才能实现缓存刷新，在事件后续的处理里面再进行事件筛选。
        return true;
    }

    @Override
    public void onEvent(ZKNodeEvent event) {

        ZKNodeEventSource source = (ZKNodeEventSource) event.getSource();
        ZKNodeEventType eventType = source.getType();
        ZKData data = source.getData();

        switch (eventType) {

        case CHILD_ADDED:

            childAddToCache(data);
            break;

        case CHILD_UPDATED:

            childUpdateToCache(data);
            break;

        case CHILD_REMOVED:

            childRemoveToCache(data);
            break;

        default:
            break;
        }
    }

    /**
     * The parent's child set is edited in place, and nothing is done for the parent when it has no
     * cached children. Last, client.removeNodeAllListener is called for the removed path, the
     * counterpart of the registerListener call in childAddToCache.
     */
    private void childRemoveToCache(ZKData data) {

        String childPath = data.getPath();

        cache.removeZkNode(childPath);

        String parentPath = ZKNodePathUtils.getParentPath(childPath);
        if (CollectionUtils.isNotEmpty(cache.fetchZkChildNode(parentPath))) {
            Set<String> treeParent = cache.fetchZkChildNode(parentPath);
            treeParent.remove(childPath);
        }

        client.removeNodeAllListener(childPath);
    }

    private void childUpdateToCache(ZKData data) {

        String childPath = data.getPath();
        byte[] bytesValue = data.getData();

        // An update can arrive for a path that was never cached. The node is created here so the
        // data and version are stored anyway, and it joins its parent's cached child set.
        ZKNode zkNode = cache.fetchZkNode(childPath);
        if (zkNode == null) {
            zkNode = new ZKNode(new ZKData());
            zkNode.getData().setPath(childPath);
            cache.cacheZkNode(childPath, zkNode);
            Set<String> treeParent = cache.fetchZkChildNode(ZKNodePathUtils.getParentPath(childPath));
            // Unlike childAddToCache, no child set is created when the parent has none cached, so
            // in that case the node is cached but not listed under its parent.
            if (CollectionUtils.isNotEmpty(treeParent)) {
                treeParent.add(childPath);
            }
        }
        // Data and version are overwritten on the cached node object itself, so anything holding
        // that ZKNode sees the new values.
        zkNode.getData().setData(bytesValue);
        // 更新version
        zkNode.getData().setVersion(data.getVersion());
    }

    private void childAddToCache(ZKData data) {

        String childPath = data.getPath();
        byte[] bytesValue = data.getData();

        // 设置缓存
        ZKNode childNode = new ZKNode(new ZKData(childPath, bytesValue));
        childNode.getData().setVersion(data.getVersion());
        cache.cacheZkNode(childPath, childNode);

        String parentPath = ZKNodePathUtils.getParentPath(childPath);
        Set<String> treeParent = cache.fetchZkChildNode(parentPath);
        // A missing or empty set is replaced by a new one registered under the parent path.
        // Because it is a HashSet, adding the same child again is harmless.
        if (CollectionUtils.isEmpty(treeParent)) {
            treeParent = new HashSet<String>(3);
            cache.cacheZkChildNode(parentPath, treeParent);
        }
        treeParent.add(childPath);

        // Only cacheable child nodes get their own listener
        if (cache.isCacheable(childPath)) {
            // 添加事件监听
            ZKChildNodeCacheListener childNodeCacheListener = new ZKChildNodeCacheListener(client);
            client.registerListener(childPath, childNodeCacheListener);
        }
    }
}
