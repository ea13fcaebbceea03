/*
 * Wraps a Curator handle as a ZooKeeper client with a local ZKNodeCache holding node data,
 * versions and child-path sets. Reads try the cache first and fall back to ZooKeeper; writes go to
 * ZooKeeper and then update the cache. Every ZooKeeper call is gated on a connected flag that is
 * only changed through setZKConnected, so while it is false the operations touch only the cache or
 * throw. One ReentrantLock serializes most operations; because it is reentrant, create can call
 * isExist and setValue, and addNodeCache can reach getChildPath, without deadlocking. Node and
 * tree listeners are handed to separate multicasters, and the FromZK methods skip the cache for
 * the top-level read.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper.impl;

import com.huawei.jaguar.commons.sdk.configuration.cache.impl.ZKNodeCache;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.listener.DefaultZKClusterNodeListenerMulticaster;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKChildNodeCacheListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClusterNodeListenerMulticaster;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.tree.DefaultZKClusterTreeNodeListenerMulticaster;
import com.huawei.jaguar.commons.sdk.configuration.listener.tree.ZKClusterTreeNodeListenerMulticaster;
import com.huawei.jaguar.commons.sdk.configuration.listener.tree.ZKTreeNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.utils.CommonZkAuthInfo;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.CreateBuilder;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 带缓存功能的(带有缓存功能)ZK客户端。
 */
public class DefaultZKClusterClient implements ZKClusterClient {
    /**
     * Global cache to store caches
     */
    public static final ConcurrentMap<String, ZKNodeCache> ZK_NODE_CACHE = new ConcurrentHashMap<>(1);

    /**
     * 记录日志
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultZKClusterClient.class);
    /**
     * 是Zookeeper客户端的通讯连接句柄
     */
    private final CuratorFramework curatorFramework;
    /**
     * 节点事件监听
     */
    private final ZKClusterNodeListenerMulticaster multicaster;
    /**
     * 树型结构的节点事件监听，通过多个节点构造的树结构，来确定监听事件的最终状态。
     */
    private final ZKClusterTreeNodeListenerMulticaster treeMulticaster;

    /**
     * 内存缓存
     */
    private final ZKNodeCache cache;


    /**
     * 判断是否可以连接上Zookeeper.
     */
    private boolean isZookeeperConnected = false;

    /**
     * Copy-on-write list, so callers iterating over the connection listeners are not disturbed by
     * concurrent register or unregister calls.
     */
    private final List<ZKClientConnectionListener> connectorListeners = new CopyOnWriteArrayList<ZKClientConnectionListener>();


    /**
     * 实现多线程并发保护
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 构造函数
     *
     * @param curatorFramework - zookeeper客户端的连接句柄
     */
    public DefaultZKClusterClient(CuratorFramework curatorFramework) {
        // This constructor gives the client a private cache that is not entered in ZK_NODE_CACHE,
        // so no other client sees it.
        this.curatorFramework = curatorFramework;
        this.multicaster = new DefaultZKClusterNodeListenerMulticaster(curatorFramework);
        this.treeMulticaster = new DefaultZKClusterTreeNodeListenerMulticaster(curatorFramework);
        this.cache = new ZKNodeCache();
    }


    /**
     * 构造函数
     *
     * @param curatorFramework - curatorFramework
     * @param connectionName   - connectionName
     */
    public DefaultZKClusterClient(CuratorFramework curatorFramework, String connectionName) {
        this.curatorFramework = curatorFramework;
        this.multicaster = new DefaultZKClusterNodeListenerMulticaster(curatorFramework);
        this.treeMulticaster = new DefaultZKClusterTreeNodeListenerMulticaster(curatorFramework);
        // putIfAbsent followed by get makes every client built with the same connection name share
        // one cache instance, even when several are constructed concurrently; the first instance
        // stored wins.
        ZK_NODE_CACHE.putIfAbsent(connectionName, new ZKNodeCache());
        cache = ZK_NODE_CACHE.get(connectionName);
    }

    /**
     * getter...
     *
     * @return ZKNodeCache
     */
    public ZKNodeCache getCache() {
        return cache;
    }

    /**
     * getter...
     *
     * @return ZKClusterNodeListenerMulticaster
     */
    public ZKClusterNodeListenerMulticaster getMulticaster() {
        return multicaster;
    }

    @Override
    public void create(String path, byte[] value, int createMode) {
        // These asserts sit outside the try, so a null path or value surfaces as Spring's
        // IllegalArgumentException rather than being wrapped.
        Assert.notNull(path);
        Assert.notNull(value);
        try {
            // Reentrancy matters here: isExist and setValue below take the same lock again on this
            // thread.
            lock.lock();
            // A node already in the cache or in ZooKeeper is overwritten unconditionally (null
            // version), and createMode is ignored in that case.
            if (isExist(path)) {
                setValue(path, value, null);
            } else {
                // mode stays null while disconnected, so nothing is created in ZooKeeper and the
                // cache step below is skipped as well.
                CreateMode mode = null;
                if (isConnected()) {
                    mode = getCreateMode(createMode);
                    CreateBuilder cb = curatorFramework.create();
                    // When CommonZkAuthInfo supplies an ACL list, it is attached to the node being
                    // created.
                    if (CommonZkAuthInfo.getAclList() != null) {
                        cb.withACL(CommonZkAuthInfo.getAclList());
                    }

                    cb.creatingParentsIfNeeded().withMode(mode).forPath(path, value);
                    // After creation the same ACL is set explicitly on the parent path that
                    // CommonZkAuthInfo derives; this is skipped when that helper returns an empty
                    // string.
                    if (CommonZkAuthInfo.getAclList() != null && !CommonZkAuthInfo.getParentZkPath(path).isEmpty()) {
                        curatorFramework.setACL().withACL(CommonZkAuthInfo.getAclList()).forPath(CommonZkAuthInfo.getParentZkPath(path));
                    }
                }
                //Only cache PERSISTENT and EPHEMERAL nodes
                if (mode != null && (mode.equals(CreateMode.PERSISTENT)
                        || mode.equals(CreateMode.EPHEMERAL))) {
                    // Sequential modes are excluded because ZooKeeper appends a sequence number,
                    // so the node does not live at the requested path.
                    addNodeCache(path, value);
                }

            }
        } catch (Exception e) {
            // Any failure, including one from ZooKeeper, is logged and rethrown wrapped; the
            // finally block still releases the lock.
            logger.error("Failed to create " + path, e);
            throw new ClusterClientOperationException("Failed to create " + path, e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void create(String path, String value, int createMode) {
        Assert.notNull(path);
        Assert.notNull(value);
        try {
            // The string is encoded as UTF-8. A failure in the byte overload is already a
            // ClusterClientOperationException, and it gets wrapped a second time here.
            create(path, value.getBytes("UTF-8"), createMode);
        } catch (Exception e) {
            logger.error("Failed to create " + path, e);
            throw new ClusterClientOperationException("Failed to create " + path, e);
        }
    }

    @Override
    public void delete(String path) {
        try {
            lock.lock();
            if (isConnected()) {
                // ZooKeeper refuses to delete a node that still has children; the exception then
                // skips the cache and listener cleanup below.
                curatorFramework.delete().forPath(path);
            }
            // Cache and listener cleanup also runs while disconnected, so the node disappears
            // locally even though ZooKeeper was not touched.
            removeNodeCache(path);
            removeNodeAllListener(path);
        } catch (Exception e) {
            logger.error("Failed to delete " + path, e);
            throw new ClusterClientOperationException("Failed to delete " + path, e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the cached data when present; on a miss and only while connected, reads ZooKeeper
     * and caches the result with its version.
     */
    public byte[] getValue(String path) {
        try {
            lock.lock();
            ZKNode node;
            if (null != cache.fetchZkNode(path)) {
                // 1.从cache中获取
                node = cache.fetchZkNode(path);
                // A cache hit never contacts ZooKeeper, so the value stays as cached until a
                // setValue, delete or cache listener changes it.
                return node.getData().getData();

            }
            // 2.cache中没有则从zookeeper获取
            if (isConnected()) {
                // getVersion below makes a separate checkExists call to obtain the version that is
                // stored with the data.
                byte[] result = curatorFramework.getData().forPath(path);
                // 3. 把ZK中获取的放到缓存中
                node = new ZKNode(new ZKData(path, result));
                int version = getVersion(path);
                node.getData().setVersion(version);
                // Storing the fetched node means later getValue and isExist calls for this path
                // are answered from the cache.
                cache.cacheZkNode(path, node);
                return result;
            }
        } catch (Exception e) {
            logger.error("Failed to getValue:{}", path, e);
            throw new ClusterClientOperationException("Failed to getValue " + path, e);
        } finally {
            lock.unlock();
        }
        // 既不能连上zk,缓存中也不存在此数据，则抛异常
        logger.error("Zookeeper connection is down and " + path
                + " in cache not existed!");
        // Reached only when the cache missed and the client is disconnected.
        throw new ClusterClientOperationException("Zookeeper connection is down and "
                + path + " in cache not existed!");
    }

    /**
     * A null version writes unconditionally; otherwise ZooKeeper's conditional set rejects a
     * mismatched version, the exception skips the cache update, and the call throws.
     */
    public void setValue(String path, byte[] value, Integer version) {
        Assert.notNull(path);
        Assert.notNull(value);
        try {
            lock.lock();
            if (isConnected()) {
                if (null == version) {
                    curatorFramework.setData().forPath(path, value);
                } else {
                    curatorFramework.setData().withVersion(version).forPath(path, value);
                }
            }

            // For an already cached node only the data is replaced here; its stored version is
            // left as it was.
            if (null != cache.fetchZkNode(path)) {
                cache.fetchZkNode(path).getData().setData(value);
            } else {
                // 缓存中不存在，则缓存整个ZKNode
                ZKNode node = new ZKNode(new ZKData(path, value));
                int newVersion = getVersion(path);
                node.getData().setVersion(newVersion);
                cache.cacheZkNode(path, node);
            }

        } catch (Exception e) {
            logger.error("Failed to setValue " + path, e);
            throw new ClusterClientOperationException("Failed to setValue " + path, e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setValue(String path, String value, Integer version) {
        Assert.notNull(path);
        Assert.notNull(value);
        try {
            // The string is encoded as UTF-8 before delegating to the byte overload, which does
            // the ZooKeeper write and cache update.
            setValue(path, value.getBytes("UTF-8"), version);
        } catch (Exception e) {
            logger.error("Failed to setValue " + path, e);
            throw new ClusterClientOperationException("Failed to setValue " + path, e);
        }
    }

    /**
     * Always writes conditionally, using the version carried by the node, for example one read
     * earlier through getNode.
     */
    public void setValue(ZKNode node) {
        String path = node.getData().getPath();
        byte[] bytesValue = node.getData().getData();
        int version = node.getData().getVersion();
        try {
            lock.lock();
            if (isConnected()) {
                curatorFramework.setData().withVersion(version).forPath(path, bytesValue);
            }
            // The cache is updated only when the path is already cached; the version is then
            // re-read, so it reflects the write just made (-1 when disconnected).
            if (null != cache.fetchZkNode(path)) {
                cache.fetchZkNode(path).getData().setData(bytesValue);
                version = getVersion(path);
                cache.fetchZkNode(path).getData().setVersion(version);
            }

        } catch (Exception e) {
            logger.error("Failed to setValue " + path, e);
            throw new ClusterClientOperationException("Failed to setValue " + path, e);
        } finally {
            lock.unlock();
        }

    }


    /**
     * A cached path counts as existing without asking ZooKeeper; on a miss while disconnected the
     * result is false.
     */
    @Override
    public boolean isExist(String path) {
        boolean isExist = false;
        try {
            lock.lock();
            // 先从本地缓存中尝试获取
            if (null != cache.fetchZkNode(path)) {
                isExist = true;
            } else {
                // 本地缓存中没有，尝试从zk获取
                if (isConnected()) {
                    Stat stat = curatorFramework.checkExists().forPath(path);
                    if (stat != null) {
                        isExist = true;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Failed to isExist " + path, e);
            throw new ClusterClientOperationException("Failed to isExist " + path, e);
        } finally {
            lock.unlock();
        }
        return isExist;
    }


    @Override
    public List<String> getChildPath(String path) {
        // 缓存子节点
        Set<String> childs = new HashSet<String>();
        try {
            lock.lock();
            // 1.从本地缓存拿到子节点路径
            if (CollectionUtils.isNotEmpty(cache.fetchZkChildNode(path))) {
                childs.addAll(cache.fetchZkChildNode(path));
            } else {
                // While disconnected, an empty set is cached and returned.
                Set<String> childList = new HashSet<String>();
                if (isConnected()) {
                    // 2.如果缓存没有从zookeeper获取
                    List<String> childNames = curatorFramework.getChildren().forPath(path);
                    // ZooKeeper returns bare child names; each is joined with the parent via
                    // ZKNodePathUtils.makePath so the cache holds full paths.
                    for (String childName : childNames) {
                        // 3.把子节点全路径添加childList中
                        childList.add(ZKNodePathUtils.makePath(path, childName));
                    }
                }
                // 4.子节点全路径存放到本地缓存
                childs = childList;
                cache.cacheZkChildNode(path, childs);
            }
        } catch (Exception e) {
            logger.error("Failed to getChildPath " + path, e);
            throw new ClusterClientOperationException("Failed to getChildPath " + path, e);
        } finally {
            lock.unlock();
        }
        // A fresh list is returned, so callers editing it cannot alter the cached set.
        return new ArrayList<String>(childs);
    }

    @Override
    public List<ZKNode> getChildNodes(String path) {
        List<ZKNode> zkNodes = new ArrayList<ZKNode>();
        try {
            if (isConnected()) {
                // Each child goes through getNode, which recurses, so the whole subtree under path
                // is loaded; while disconnected the list is empty.
                List<String> childPaths = getChildPath(path);
                for (String childPath : childPaths) {
                    zkNodes.add(getNode(childPath));
                }
            }
        } catch (Exception e) {
            // Unlike the other methods, this one rethrows without logging.
            throw new ClusterClientOperationException("Failed to getChildPath " + path, e);
        }
        return zkNodes;
    }

    /**
     * Caches a freshly created node, records it in its parent's cached child set, and then walks
     * up to cache missing ancestors.
     */
    private void addNodeCache(String path, byte[] value) {
        ZKNode node = new ZKNode(new ZKData(path, value));
        // The version comes from a ZooKeeper round trip; a newly created node normally has version
        // 0.
        node.getData().setVersion(getVersion(path));
        String parentPath = ZKNodePathUtils.getParentPath(path);
        //在存节点时，判断父节点是否在缓存中，没有就从zk中拉取后缓存
        //判断父节点是否是有效可用的节点，若有效则继续
        if (StringUtils.isNotEmpty(parentPath)) {
            //看父节点的children节点是否存在
            Set<String> childrenList = cache.fetchZkChildNode(parentPath);
            // When the parent has no cached children, the full child list is loaded through
            // getChildPath, which already includes the node just created. Otherwise the new path
            // is added to the existing set.
            if (CollectionUtils.isEmpty(childrenList)) {
                //从zk中寻找父结点下所有孩子节点的path
                childrenList = new HashSet<String>(getChildPath(parentPath));
                cache.cacheZkChildNode(parentPath, childrenList);
            } else {
                childrenList.add(path);
            }
        }
        // Only paths that the cache reports as cacheable get a ZKChildNodeCacheListener registered
        // with the node multicaster.
        if (cache.isCacheable(path)) {

            //给此节点注册缓存监听器
            final ZKChildNodeCacheListener cacheListener = new ZKChildNodeCacheListener(this);
            multicaster.registerListener(path, cacheListener);
        }

        cache.cacheZkNode(path, node);

        // The ancestor walk runs after the node itself is cached.
        addParentNodeCache(ZKNodePathUtils.getParentPath(path));
    }

    /**
     * Caches an ancestor's data and version, links it into its own parent's child set, and then
     * recurses upward.
     */
    private void addParentNodeCache(String path) {
        //parent path exist
        if (StringUtils.isEmpty(path)
                || null != cache.fetchZkNode(path) || isExist(path)) {
            return;
        }
        if (cache.isCacheable(path)) {
            ZKNode node = new ZKNode(new ZKData());
            node.getData().setPath(path);
            // getValue itself also caches this path, and it throws if the client is disconnected
            // and the path is uncached.
            node.getData().setData(getValue(path));
            node.getData().setVersion(getVersion(path));
            cache.cacheZkNode(path, node);
            String parentPath = ZKNodePathUtils.getParentPath(path);
            //在存节点时，判断父节点是否在缓存中，没有就从zk中拉取后缓存
            //判断父节点是否是有效可用的节点，若有效则继续
            if (StringUtils.isNotEmpty(parentPath)) {
                //看父节点的children节点是否存在
                Set<String> childrenLst = cache.fetchZkChildNode(parentPath);
                if (CollectionUtils.isEmpty(childrenLst)) {
                    //从zk中寻找父结点下所有孩子节点的path
                    childrenLst = new HashSet<String>(getChildPath(parentPath));
                    cache.cacheZkChildNode(parentPath, childrenLst);
                } else {
                    childrenLst.add(path);
                }
            }
            // add parents'
            addParentNodeCache(ZKNodePathUtils.getParentPath(path));
        }
    }


    @Override
    public void registerListener(String path, ZKNodeListener listener, ZKNodeEventType... type) {
        // While disconnected the registration is silently dropped, so callers must register again
        // after reconnecting.
        if (isConnected()) {
            multicaster.registerListener(path, listener, type);
        }
    }

    public void unregisterListener(String path, ZKNodeListener listener, ZKNodeEventType... type) {
        if (isConnected()) {
            multicaster.unregisterListener(path, listener, type);
        }
    }

    @Override
    public ZKNode getNode(String path) {
        // A cached node is reused as is. An uncached node is built from getValue and getVersion,
        // and the node object itself is not stored.
        ZKNode node = cache.fetchZkNode(path);
        if (node == null) {
            node = new ZKNode(new ZKData());
            node.getData().setPath(path);
            byte[] bytesValue = getValue(path);
            node.getData().setData(bytesValue);
            int version = getVersion(path);
            node.getData().setVersion(version);
        }

        // The child list is rebuilt on each call and replaces any children the cached node held
        // before.
        node.setChildNodes(new ArrayList<ZKNode>());
        List<String> childPathList = getChildPath(path);
        for (String childPath : childPathList) {
            // Recursion depth equals the depth of the subtree; each child is resolved cache-first.
            ZKNode childNode = getNode(childPath);
            node.getChildNodes().add(childNode);
        }
        return node;
    }

    @Override
    public void close() {
        // Curator is closed first. The cache cleared next is, for the named constructor, the
        // instance shared through ZK_NODE_CACHE with other clients of that name.
        this.curatorFramework.close();
        cache.removeCache();
        // 所有的监听都移除
        multicaster.removeAllListenerWhenLost();
        treeMulticaster.removeAllListenerWhenLost();
        // 清空所有的连接监听
        connectorListeners.clear();
        // With the flag false, later calls act only on the cache or throw.
        isZookeeperConnected = false;

    }

    @Override
    public void registerConnectionListener(ZKClientConnectionListener listener) {
        connectorListeners.add(listener);
    }

    @Override
    public void unRegisterConnectionListener(ZKClientConnectionListener listener) {
        connectorListeners.remove(listener);
    }

    @Override
    public List<ZKClientConnectionListener> getAllRegisterConnectionListener() {
        // Returns the live list, not a copy, so changes made by the caller alter the
        // registrations.
        return connectorListeners;
    }

    /**
     * Runs without the lock and returns -1 while disconnected. Otherwise it returns ZooKeeper's
     * data version, which is 0 after creation and 1 after one setData.
     */
    public int getVersion(String path) {
        int version = -1;
        try {
            if (isConnected()) {
                Stat stat = curatorFramework.checkExists().forPath(path);
                // checkExists returns null for a missing node. Dereferencing it then fails, and
                // the failure is caught below and rethrown wrapped.
                version = stat.getVersion();
            }
            return version;
        } catch (Exception e) {
            logger.error("Failed to isExist " + path, e);
            throw new ClusterClientOperationException("Failed to isExist " + path, e);
        }
    }

    @Override
    public void removeNodeAllListener(String path) {
        multicaster.removeNodePathAllListener(path);

    }

    /**
     * Removes the node's cache entry and its path from the parent's cached child set, if the
     * parent has one.
     */
    private void removeNodeCache(String path) {

        cache.removeZkNode(path);
        String parentPath = ZKNodePathUtils.getParentPath(path);
        if (StringUtils.isNotEmpty(parentPath)) {
            Set<String> childrenList = cache.fetchZkChildNode(parentPath);
            if (CollectionUtils.isNotEmpty(childrenList)) {
                childrenList.remove(path);
            }
        }

    }

    @Override
    public boolean isConnected() {
        return isZookeeperConnected;
    }


    @Override
    public void setZKConnected(boolean isConnected) {
        // The flag is changed under the lock, so it flips between locked operations that check it
        // and never in the middle of one.
        try {
            lock.lock();
            if (logger.isDebugEnabled()) {
                logger.debug("begin set zk connect status date:{}", System.nanoTime());
            }
            isZookeeperConnected = isConnected;
        } finally {
            lock.unlock();
        }
    }


    private CreateMode getCreateMode(int modeId) {
        CreateMode mode = null;
        // Maps 0 to PERSISTENT, 1 to EPHEMERAL, 2 to PERSISTENT_SEQUENTIAL and 3 to
        // EPHEMERAL_SEQUENTIAL; any other id, such as 4, yields null.
        switch (modeId) {

            case 0:
                mode = CreateMode.PERSISTENT;
                break;
            case 1:
                mode = CreateMode.EPHEMERAL;
                break;
            case 2:
                mode = CreateMode.PERSISTENT_SEQUENTIAL;
                break;
            case 3:
                mode = CreateMode.EPHEMERAL_SEQUENTIAL;
                break;
            default:
                break;
        }
        return mode;
    }

    @Override
    public String getString(String path) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch branch is not
            // expected to run.
            return new String(getValue(path), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ClusterClientOperationException("not support this charset", e);
        }
    }

    @Override
    public CuratorFramework getCuratorFramework() {
        return this.curatorFramework;
    }

    /**
     * Skips the cache entirely. With watch true, the check leaves a one-time ZooKeeper watch on
     * the path; while disconnected the result is false.
     */
    public boolean isExist(String path,boolean watch) {
        boolean isExist = false;
        try {
            lock.lock();
            
            if (isConnected()) {
            	Stat stat = null;
            	if(watch){
            		stat = curatorFramework.checkExists().watched().forPath(path);
            	}else{
            		stat = curatorFramework.checkExists().forPath(path);
            	}
                if (stat != null) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            logger.error("Failed to isExist " + path, e);
            throw new ClusterClientOperationException("Failed to isExist " + path, e);
        } finally {
            lock.unlock();
        }
        return isExist;
    }

    public void registerTreeListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type) {
        if (isConnected()) {
            // As with node listeners, a tree listener is dropped while disconnected.
            treeMulticaster.registerListener(path, listener, type);
        }

    }

    public void unregisterTreeListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type) {
        if (isConnected()) {
            treeMulticaster.unregisterListener(path, listener, type);
        }

    }

    /**
     * Reads straight from ZooKeeper and never reads or writes the cache; it throws when
     * disconnected.
     */
    public byte[] getValueFromZk(String path) {
        try {
            lock.lock();
            ZKNode node;
            // 直接从zookeeper获取，不经过cache
            if (isConnected()) {
                byte[] result = curatorFramework.getData().forPath(path);
                node = new ZKNode(new ZKData(path, result));
                int version = getVersion(path);
                node.getData().setVersion(version);
                return result;
            }
        } catch (Exception e) {
            logger.error("Failed to getValue:{}", path, e);
            throw new ClusterClientOperationException("Failed to getValue " + path, e);
        } finally {
            lock.unlock();
        }
        // 不能连上zk，则抛异常
        logger.error("Zookeeper connection is down and " + path
                + " in cache not existed!");
        throw new ClusterClientOperationException("Zookeeper connection is down and "
                + path + " in cache not existed!");
    }

    /**
     * The top node is read from ZooKeeper, but each child is resolved through getNode, which is
     * cache-first.
     */
    public ZKNode getNodeFromZK(String path) {
        ZKNode node = new ZKNode(new ZKData());
        node.getData().setPath(path);
        byte[] bytesValue = getValueFromZk(path);
        node.getData().setData(bytesValue);
        int version = getVersion(path);
        node.getData().setVersion(version);

        node.setChildNodes(new ArrayList<ZKNode>());
        List<String> childPathList = getChildPathFromZK(path);
        for (String childPath : childPathList) {
            ZKNode childNode = getNode(childPath);
            node.getChildNodes().add(childNode);
        }
        return node;
    }

    /**
     * Same lookup as getChildPath but without any cache read or write; while disconnected it
     * returns an empty list.
     */
    public List<String> getChildPathFromZK(String path) {
        Set<String> childs = new HashSet<String>();
        try {
            lock.lock();
            
            Set<String> childList = new HashSet<String>();
            if (isConnected()) {
                // 1.从zookeeper获取子节点
                List<String> childNames = curatorFramework.getChildren().forPath(path);
                for (String childName : childNames) {
                    // 2.把子节点全路径添加childList中
                    childList.add(ZKNodePathUtils.makePath(path, childName));
                }
            }
            childs = childList;
        } catch (Exception e) {
            logger.error("Failed to getChildPath " + path, e);
            throw new ClusterClientOperationException("Failed to getChildPath " + path, e);
        } finally {
            lock.unlock();
        }
        return new ArrayList<String>(childs);
    }
}
