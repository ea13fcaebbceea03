/*
 * Keeps ZooKeeper node data and child-name sets in two concurrent maps keyed by path, and uses the
 * configured root paths to decide whether a path should be cached.
 */
package com.huawei.jaguar.commons.sdk.configuration.cache.impl;

import com.google.common.collect.Maps;
import com.huawei.jaguar.commons.sdk.configuration.cache.Cacheable;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.util.Assert;

/**
 * zk节点的简易缓存
 */
public class ZKNodeCache implements Cacheable {

	/**
	 * Root paths that limit caching; setNodePaths replaces the list as a whole and isCacheable
	 * reads it directly.
	 */
	private List<String> nodePaths = new ArrayList<String>(16);

	protected ConcurrentMap<String, ZKNode> localNodeCache = Maps.newConcurrentMap();
	protected ConcurrentMap<String, Set<String>> treeChildCache = Maps.newConcurrentMap();

	@Override
	public void cacheZkChildNode(String key, Set<String> childs) {
		// Spring's Assert rejects a null key with IllegalArgumentException before the map is
		// touched.
		Assert.notNull(key);
		this.treeChildCache.put(key, childs);
	}

	@Override
	public void cacheZkNode(String key, ZKNode node) {
		Assert.notNull(key);
		this.localNodeCache.put(key, node);
	}

	@Override
	public List<String> getNodePaths() {
		return nodePaths;
	}

	@Override
	public void setNodePaths(List<String> initNodePaths) {
		// The previous list is emptied in place before being replaced, unless it is the list given,
		// so a caller still holding it from getNodePaths sees it empty. The new list is stored as given.
		if (CollectionUtils.isNotEmpty(this.nodePaths) && this.nodePaths != initNodePaths) {
			this.nodePaths.clear();
		}
		this.nodePaths = initNodePaths;
	}

	@Override
	public boolean isCacheable(String path) {
		boolean isCacheable = false; // 是否可以缓存
		// A path qualifies only if it lies strictly below a root: with root /config, /config/a
		// matches, while /config itself and /configs/a do not.
		for (String root : this.nodePaths) {
			if (path.startsWith(root + "/")) {
				isCacheable = true; // 缓存路径是已配置路径的子节点才进行缓存
				break;
			}
		}
		// A path already in the node cache returns false, so a caller that checks this first
		// stores each node only once until it is removed.
		boolean isNotCached = !localNodeCache.containsKey(path); // 没有被缓存过
		return isCacheable && isNotCached;
	}

	@Override
	public void removeZkChildNode(Object node) {
		treeChildCache.remove(node);
	}

	@Override
	public void removeZkNode(Object node) {
		localNodeCache.remove(node);
	}

	@Override
	public Set<String> fetchZkChildNode(Object node) {
		return treeChildCache.get(node);
	}

	@Override
	public ZKNode fetchZkNode(Object node) {
		return localNodeCache.get(node);
	}

	@Override
	public void removeCache() {
		localNodeCache.clear();
		treeChildCache.clear();
	}

}
