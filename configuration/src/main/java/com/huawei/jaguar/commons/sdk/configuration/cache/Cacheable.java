/*
 * Contract for a local cache of ZooKeeper node data and child-name sets, each keyed by path,
 * together with the list of root paths that decides which paths may be cached.
 */
package com.huawei.jaguar.commons.sdk.configuration.cache;

import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;

import java.util.List;
import java.util.Set;

public interface Cacheable {


	boolean isCacheable(String node);

	void removeCache();

	void removeZkNode(Object node);

	void removeZkChildNode(Object node);

	ZKNode fetchZkNode(Object node);

	Set<String> fetchZkChildNode(Object node);

	void cacheZkNode(String key, ZKNode node);

	void cacheZkChildNode(String key, Set<String> node);

	List<String> getNodePaths();
	
	void setNodePaths(List<String> nodePaths);
	
}
