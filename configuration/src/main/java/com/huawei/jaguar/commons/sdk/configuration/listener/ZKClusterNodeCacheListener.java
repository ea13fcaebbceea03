/*
 * Bridges Curator's NodeCache and PathChildrenCache for one ZooKeeper path to this SDK's
 * ZKNodeListener interface. The constructor starts both caches with this object as their listener,
 * so nodeChanged reports changes to the node's own data and childEvent reports added, updated and
 * removed direct children. Each callback is converted to a ZKNodeEvent. Listeners registered by
 * event type run asynchronously on a static pool shared by all instances, while child add/remove
 * listeners registered per path run synchronously on the Curator callback thread. A single lock
 * serializes registration and removal, and notification iterates over copies of the listener
 * lists.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.google.common.collect.Maps;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.utils.NamedThreadFactory;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.CollectionUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZKClusterNodeCacheListener implements NodeCacheListener, PathChildrenCacheListener {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private CuratorFramework client;

	private String path;

	/**
	 * Kept in a field because nodeChanged reads the current data from it; the children cache
	 * exists only as a local in registerNodeAndChildListener.
	 */
	private NodeCache nodeCache;

	/* 添加监听器缓存，不考虑过期 */
	private ConcurrentMap<ZKNodeEventType, List<ZKNodeListener>> listeners = Maps.newConcurrentMap();

	/**
	 * Keyed by the path whose direct children are watched. notifyChildAdd looks up the parent path
	 * of the new child, so a listener stored under P hears of children created under P.
	 * childRemoveListeners is used the same way for removals.
	 */
	private ConcurrentMap<String, List<ZKNodeListener>> childAddListeners = Maps.newConcurrentMap();

	private ConcurrentMap<String, List<ZKNodeListener>> childRemoveListeners = Maps.newConcurrentMap();

	private ReentrantLock lock = new ReentrantLock();

	/* Shared pool that runs the registered listeners off the curator event thread */
	private static ExecutorService service = CommonsExecutors.newFixedThreadPool("Common_ZKClusterNodeCache_ThreadPool",
			Runtime.getRuntime().availableProcessors(),
			new NamedThreadFactory("ZKClusterNodeCacheListenerExecutorService", false));

	/**
	 * The caches start inside the constructor, so events can arrive before any listener is added;
	 * such events find empty maps and reach no one. A failure to start is rethrown as
	 * ClusterClientOperationException.
	 */
	public ZKClusterNodeCacheListener(CuratorFramework client, String path) {
		this.path = path;
		this.client = client;
		registerNodeAndChildListener();
	}

	/* 注册curator自带的nodecache和pathCache事件监听器 */
	private void registerNodeAndChildListener() {
		try {
			nodeCache = new NodeCache(client, path);
			nodeCache.getListenable().addListener(this);
			// With true, the node's data is loaded before start returns.
			nodeCache.start(true);

			// cacheData true keeps child contents, which childEvent reads from each event's
			// ChildData.
			PathChildrenCache cache = new PathChildrenCache(client, path, true);
			cache.getListenable().addListener(this);
			// BUILD_INITIAL_CACHE loads the existing children before start returns.
			cache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
		} catch (Exception e) {
			throw new ClusterClientOperationException("Failed to registerNodeAndChildListenr : " + path, e);
		}
	}

	/**
	 * Appends under the lock, replacing a missing or empty list first. Nothing checks for
	 * duplicates, so adding the same listener twice makes it run twice per event.
	 */
	public void addListener(ZKNodeEventType type, ZKNodeListener zkListener) {
		try {
			lock.lock();
			List<ZKNodeListener> list = listeners.get(type);
			if (CollectionUtils.isEmpty(list)) {
				list = new ArrayList<ZKNodeListener>();
				listeners.put(type, list);
			}

			list.add(zkListener);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * ALL registers the listener in both maps. Any type other than NODE_ADDED, NODE_REMOVED or ALL
	 * registers nothing.
	 */
	public void addChildListener(String childPath, ZKNodeEventType type, ZKNodeListener zkListener) {
		try {
			lock.lock();
			if (type.equals(ZKNodeEventType.NODE_ADDED) || type.equals(ZKNodeEventType.ALL)) {
				List<ZKNodeListener> list = childAddListeners.get(childPath);
				if (CollectionUtils.isEmpty(list)) {
					list = new ArrayList<ZKNodeListener>();
					childAddListeners.put(childPath, list);
				}

				list.add(zkListener);
			}
			if (type.equals(ZKNodeEventType.NODE_REMOVED) || type.equals(ZKNodeEventType.ALL)) {
				List<ZKNodeListener> list = childRemoveListeners.get(childPath);
				if (CollectionUtils.isEmpty(list)) {
					list = new ArrayList<ZKNodeListener>();
					childRemoveListeners.put(childPath, list);
				}

				list.add(zkListener);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes zkListener from the list of the given type. When type is ALL, every type's list is
	 * then cleared as well, dropping all registered type listeners, not just zkListener. Child
	 * listeners are not affected.
	 */
	public void removeListener(ZKNodeEventType type, ZKNodeListener zkListener) {
		try {
			lock.lock();
			List<ZKNodeListener> list = listeners.get(type);
			if (CollectionUtils.isNotEmpty(list)) {
				list.remove(zkListener);
			}

			if (type.equals(ZKNodeEventType.ALL)) {
				for (Map.Entry<ZKNodeEventType, List<ZKNodeListener>> entry : listeners.entrySet()) {
					entry.getValue().clear();
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Mirrors addChildListener: ALL removes the listener from both maps, and removing a listener
	 * that is not present changes nothing.
	 */
	public void removeChildListener(String childPath, ZKNodeEventType type, ZKNodeListener zkListener) {
		try {
			lock.lock();
			if (type.equals(ZKNodeEventType.NODE_ADDED) || type.equals(ZKNodeEventType.ALL)) {
				List<ZKNodeListener> list = childAddListeners.get(childPath);
				if (CollectionUtils.isNotEmpty(list)) {
					list.remove(zkListener);
				}
			}

			if (type.equals(ZKNodeEventType.NODE_REMOVED) || type.equals(ZKNodeEventType.ALL)) {
				List<ZKNodeListener> list = childRemoveListeners.get(childPath);
				if (CollectionUtils.isNotEmpty(list)) {
					list.remove(zkListener);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
		// Curator events without ChildData, such as connection-state events, are ignored.
		if (event.getData() == null) {
			return;
		}

		String childPath = event.getData().getPath();
		byte[] byteValue = event.getData().getData();
		ZKData childData = new ZKData(childPath, byteValue);
		childData.setVersion(event.getData().getStat().getVersion());
		// The type stays ALL for any other Curator event type that carries data.
		ZKNodeEventType type = ZKNodeEventType.ALL;

		PathChildrenCacheEvent.Type eventType = event.getType();
		switch (eventType) {
		case CHILD_ADDED:
			type = ZKNodeEventType.CHILD_ADDED;
			break;
		case CHILD_UPDATED:
			type = ZKNodeEventType.CHILD_UPDATED;
			break;
		case CHILD_REMOVED:
			type = ZKNodeEventType.CHILD_REMOVED;
			break;
		default:
			break;
		}
		ZKNodeEventSource source = new ZKNodeEventSource(type, childData);
		ZKNodeEvent nodeEvent = new ZKNodeEvent(source);

		/* 调用监听器方法 */
		notifyListener(type, nodeEvent);

		/* 调用子类添加，删除监听器方法 */
		String parentPath = ZKNodePathUtils.getParentPath(childData.getPath());
		if (type == ZKNodeEventType.CHILD_ADDED) {
			notifyChildAdd(parentPath, childData);
		} else if (type == ZKNodeEventType.CHILD_REMOVED) {
			notifyChildRemove(parentPath, childData);
		}

	}

	/**
	 * Copies the registered list, then calls onEvent directly on the Curator callback thread
	 * without consulting accept. An exception from one listener skips the remaining ones and
	 * propagates out of childEvent.
	 */
	private void notifyChildRemove(String parentPath, ZKData data) {
		List<ZKNodeListener> listeners = new ArrayList<ZKNodeListener>();

		if (CollectionUtils.isNotEmpty(childRemoveListeners.get(parentPath))) {
			listeners.addAll(childRemoveListeners.get(parentPath));
			ZKNodeEventSource source = new ZKNodeEventSource(ZKNodeEventType.NODE_REMOVED, data);
			ZKNodeEvent nodeEvent = new ZKNodeEvent(source);
			for (ZKNodeListener nodeListener : listeners) {
				nodeListener.onEvent(nodeEvent);
			}
		}
	}

	/**
	 * Same pattern as notifyChildRemove, but with NODE_ADDED events.
	 */
	private void notifyChildAdd(String parentPath, ZKData data) {
		List<ZKNodeListener> listeners = new ArrayList<ZKNodeListener>();

		if (CollectionUtils.isNotEmpty(childAddListeners.get(parentPath))) {
			listeners.addAll(childAddListeners.get(parentPath));
			ZKNodeEventSource source = new ZKNodeEventSource(ZKNodeEventType.NODE_ADDED, data);
			ZKNodeEvent nodeEvent = new ZKNodeEvent(source);
			for (ZKNodeListener nodeListener : listeners) {
				nodeListener.onEvent(nodeEvent);
			}
		}
	}

	/**
	 * All-type listeners are submitted first, then those for the specific type. A listener
	 * registered under both ALL and the type gets two tasks for the same event.
	 */
	private void notifyListener(ZKNodeEventType type, ZKNodeEvent nodeEvent) {
		List<ZKNodeListener> listenersAll = new ArrayList<ZKNodeListener>();
		List<ZKNodeListener> listenersType = new ArrayList<ZKNodeListener>();
		if (CollectionUtils.isNotEmpty((listeners.get(ZKNodeEventType.ALL)))) {
			listenersAll.addAll(listeners.get(ZKNodeEventType.ALL));
			for (ZKNodeListener nodeListener : listenersAll) {
				asynExecutorNodeListener(nodeEvent, nodeListener);
			}
		}

		if (CollectionUtils.isNotEmpty(listeners.get(type))) {
			listenersType.addAll(listeners.get(type));
			for (ZKNodeListener nodeListener : listenersType) {
				asynExecutorNodeListener(nodeEvent, nodeListener);
			}
		}
	}

	/**
	 * accept is evaluated on the pool thread. Any Throwable from accept or onEvent is logged with
	 * the listener's simple class name instead of being thrown.
	 */
	private void asynExecutorNodeListener(final ZKNodeEvent nodeEvent, final ZKNodeListener nodeListener) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (nodeListener.accept(nodeEvent)) {
						nodeListener.onEvent(nodeEvent);
					}
				} catch (Throwable e) {
					logger.error("invoke nodeListener failed nodeListener: {}", nodeListener.getClass().getSimpleName(), e);
				}
			}
		});
	}

	@Override
	public void nodeChanged() throws Exception {
		// NodeCache reports deletion of the node as a change with no current data, and that case
		// sends nothing. Every other change, creation included, is sent as NODE_UPDATED.
		ChildData data = nodeCache.getCurrentData();
		if (data != null) {
			ZKNodeEventType type = ZKNodeEventType.NODE_UPDATED;
			byte[] bytesValue = data.getData();
			ZKData zKData = new ZKData(path, bytesValue);
			zKData.setVersion(nodeCache.getCurrentData().getStat().getVersion());
			ZKNodeEventSource source = new ZKNodeEventSource(type, zKData);
			ZKNodeEvent nodeEvent = new ZKNodeEvent(source);

			/* 调用监听方法 */
			notifyListener(type, nodeEvent);
		}
	}

	/**
	 * Empties the three maps. The Curator caches stay started, so later callbacks still run but
	 * find no listeners.
	 */
	public void removeAllListener() {
		listeners.clear();
		childAddListeners.clear();
		childRemoveListeners.clear();
	}
}
