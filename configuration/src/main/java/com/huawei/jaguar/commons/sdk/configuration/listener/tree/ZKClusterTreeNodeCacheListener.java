/*
 * Watches one ZooKeeper path and every node under it through a Curator TreeCache, which the
 * constructor starts at once. Callers attach listeners per event type; childEvent turns each
 * TreeCache event into a ZKTreeNodeEvent and hands it to every listener of that type. Each
 * listener runs as its own task on a static thread pool, so slow or failing listeners do not hold
 * up the cache's event thread or each other. removeAllListener drops the listeners but leaves the
 * cache running, while close stops the cache.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener.tree;

import com.google.common.collect.Maps;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.utils.NamedThreadFactory;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.CollectionUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zk进行树形监听的主要父类
 *
 */
public class ZKClusterTreeNodeCacheListener implements TreeCacheListener {
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * 树形cache是否已完成初始化
     */
    public boolean INITED = false;

    /**
     * zookeeper的客户端
     */
    private CuratorFramework client;

    /**
     * zookeeper注册的Node节点路径
     */
    private String path;

    /**
     * ZooKeeper的client节点Tree cache
     */
    private TreeCache treeCache;

    /**
     * 该监听器能够监听的事件类型和类型与监听器的关联关系
     */
    private ConcurrentMap<ZKTreeNodeEventType, List<ZKTreeNodeListener>> listeners = Maps.newConcurrentMap();
    
    /**
     * 进行listeners操作的lock
     */
    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * One pool is shared by all instances and sized to the processor count, so listeners from
     * every watched path compete for the same threads and may run in any order.
     */
    private static ExecutorService service = CommonsExecutors.newFixedThreadPool("Common_ZKClusterTreeNodeCache_ThreadPool",
            Runtime.getRuntime().availableProcessors(), new NamedThreadFactory("ZKClusterTreeNodeCacheListenerExecutorService", false));
    
    /**
     * 构造函数，初始化监听器类
     * @param client zookeeper客户端
     * @param path 被监听的node path
     */
    public ZKClusterTreeNodeCacheListener(CuratorFramework client, String path) {
        this.path = path;
        this.client = client;

        // Building an instance therefore begins watching at once; a failure to start the cache is
        // rethrown as ClusterClientOperationException, and no instance is returned.
        registerTreeListener();
    }
    
    /**
     * 对节点监听的树形cache结构添加相应的监听者
     */
    private void registerTreeListener() {
        try {
            treeCache = new TreeCache(client, path);
            // The listener is added before start so that no event is missed, including the
            // INITIALIZED event that the NODE_ADDED filter depends on.
            treeCache.getListenable().addListener(this);
            treeCache.start();

        } catch (Exception e) {
            throw new ClusterClientOperationException("Failed to registerTreeListenr : " + path, e);
        }
    }
    
    /**
     * 将监听器添加到事件类型
     * 
     * @param type
     *            配置文件的缓存事件类型
     * @param listener
     *            树形节点监听器
     */
    public void addListener(ZKTreeNodeEventType type, ZKTreeNodeListener listener) {
        try {
            lock.lock();
            List<ZKTreeNodeListener> listenerList = listeners.get(type);
            // An existing list left empty by removals is also replaced with a fresh one. The same
            // listener added twice is stored twice and is called twice per event.
            if (CollectionUtils.isEmpty(listenerList)) {
                listenerList = new ArrayList<>();
                listeners.put(type, listenerList);
            }
            listenerList.add(listener);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     *  移除指定类型的监听器
     * 
     * @param type
     *            配置的类型事件
     * @param listener
     *            监听器
     */
    public void removeListener(ZKTreeNodeEventType type, ZKTreeNodeListener listener) {
        try {
            lock.lock();
            List<ZKTreeNodeListener> listenerList = listeners.get(type);
            if (CollectionUtils.isNotEmpty(listenerList)) {
                // List.remove drops only the first equal entry, so a listener registered twice
                // needs two removals before it stops being called.
                listenerList.remove(listener);
            }
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public void childEvent(CuratorFramework client, TreeCacheEvent event) throws Exception {
        // NONE marks events that carry no node change; they reach the early return below and
        // notify nobody.
        ZKTreeNodeEventType type = ZKTreeNodeEventType.NONE;

        ZKTreeNodeEvent nodeEvent = null;
        switch (event.getType()) {
            case INITIALIZED:
                INITED = true;

                break;
            case CONNECTION_LOST:
                logger.error("CONNECTION_LOST");

                break;
            case CONNECTION_RECONNECTED:
                logger.error("CONNECTION_RECONNECTED");

                break;
            case CONNECTION_SUSPENDED:
                logger.error("CONNECTION_SUSPENDED");

                break;
            case NODE_ADDED:
                // While the cache first loads, it reports a NODE_ADDED for each node already
                // present; these arrive before INITIALIZED and are dropped, so listeners hear only
                // of nodes added later.
                if (INITED) {
                    type = ZKTreeNodeEventType.NODE_ADDED;
                    
                    String path = event.getData().getPath();
                    byte[] byteValue = event.getData().getData();
                    ZKData data = new ZKData(path, byteValue);
                    data.setVersion(event.getData().getStat().getVersion());
                    ZKTreeNodeEventSource source = new ZKTreeNodeEventSource(type, data);
                    nodeEvent = new ZKTreeNodeEvent(source);
                }
                
                break;
            case NODE_UPDATED:
                // Updates are not gated on INITED and are passed on even before the first load
                // completes.
                type = ZKTreeNodeEventType.NODE_UPDATED;
                
                String path = event.getData().getPath();
                byte[] byteValue = event.getData().getData();
                ZKData data = new ZKData(path, byteValue);
                data.setVersion(event.getData().getStat().getVersion());
                ZKTreeNodeEventSource source = new ZKTreeNodeEventSource(type, data);
                nodeEvent = new ZKTreeNodeEvent(source);
                
                break;
            case NODE_REMOVED:
                type = ZKTreeNodeEventType.NODE_REMOVED;
                
                String pathRemove = event.getData().getPath();
                // A removed node is reported with empty data and version -1 rather than its last
                // contents or stat.
                ZKData dataRemove = new ZKData(pathRemove, new byte[0]);
                dataRemove.setVersion(-1);
                ZKTreeNodeEventSource sourceRemove = new ZKTreeNodeEventSource(type, dataRemove);
                nodeEvent = new ZKTreeNodeEvent(sourceRemove);
            
                break;
            default:
                logger.error("other event:" + event.getType());
            
                break;

        }
        if (type == ZKTreeNodeEventType.NONE) {
            return;
        }
        notifyListener(type, nodeEvent);
    }
    
    /**
     * 通知客户端node数据发生变更
     * 
     * @param type
     *            配置的类型事件
     * @param nodeEvent
     *            树形节点事件源对象
     */
    private void notifyListener(ZKTreeNodeEventType type, ZKTreeNodeEvent nodeEvent) {
        // Listeners are copied into a snapshot first, so the loop keeps running if the shared list
        // is changed during dispatch.
        List<ZKTreeNodeListener> listenerList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(listeners.get(type))) {
            listenerList.addAll(listeners.get(type));
            for (ZKTreeNodeListener nodeListener : listenerList) {
                asynExecutorNodeListener(nodeEvent, nodeListener);
            }
        }
    }
    
    /**
     * 异步执行监听器
     * 
     * @param nodeEvent
     *            监听事件
     * @param nodeListener
     *            节点的监听者
     */
    private void asynExecutorNodeListener(final ZKTreeNodeEvent nodeEvent, final ZKTreeNodeListener nodeListener) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // accept lets each listener filter the event before onEvent runs. Any
                    // Throwable is logged and swallowed, so one failing listener does not stop the
                    // others or the pool thread.
                    if (nodeListener.accept(nodeEvent)) {
                        nodeListener.onEvent(nodeEvent);
                    }
                } catch (Throwable e) {
                    logger.error("invoke nodeListener failed nodeListener: {}", nodeListener.getClass().getSimpleName(), e);
                }
            }
        });
    }
    
    /**
     * 删除所有的监听器
     *
     */
    public void removeAllListener() {
        // The cache stays open and keeps delivering events; with no listeners left, notifyListener
        // finds an empty list and does nothing.
        listeners.clear();
    }

    /**
     * 关闭树形cache，此后不再有事件
     */
    public void close() {
        // The treeCache field is set by the constructor before any caller can reach this method.
        treeCache.close();
    }
}
