/*
 * Process-wide registry that holds cluster clients, Curator clients and connector settings in
 * three separate maps keyed by connector name; the private constructor and single static instance
 * mean every caller of getCacheProxy shares the same maps.
 */
package com.huawei.jaguar.commons.sdk.configuration.cache.impl;

import com.huawei.jaguar.commons.sdk.configuration.cache.CacheProxy;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;

/**
 * 用于缓存ZKClusterClient、CuratorFramework及Connector
 */
public class DefaultCacheProxy implements CacheProxy{
	/**
	 * Each map is a ConcurrentHashMap, so concurrent puts and gets are allowed, but a null name or
	 * a null value throws NullPointerException.
	 */
	private Map<String,ZKClusterClient> zkClusterClientMap = new ConcurrentHashMap<String, ZKClusterClient>(4);
	private Map<String,CuratorFramework> zkCuratorMap = new ConcurrentHashMap<String, CuratorFramework>(4);
	private Map<String,Connector> connectorMap = new ConcurrentHashMap<String, Connector>(4);
	
	private static CacheProxy proxy = new DefaultCacheProxy();
	
	private DefaultCacheProxy(){
		
	}
	
	public static CacheProxy getCacheProxy(){
		return proxy;
	}

	
	@Override
	public void cacheZKClusterClient(String clusterName, ZKClusterClient clusterClient) {
		// A second put under the same name replaces the earlier client, and this method does
		// nothing to close the one replaced.
		zkClusterClientMap.put(clusterName, clusterClient);
	}

	@Override
	public void cacheZKConnector(String clusterName, Connector conn) {
		connectorMap.put(clusterName, conn);
	}

	@Override
	public ZKClusterClient fetchZKClusterClient(String clusterName) {
		return zkClusterClientMap.get(clusterName);
	}

	@Override
	public Connector fetchZKConnector(String clusterName) {
		return connectorMap.get(clusterName);
	}
	
	@Override
	public Map<String, ZKClusterClient> fetchAllZKClusterClient() {
		// Returns the live map, not a copy, so callers see later puts and can change the cache
		// through it; the same holds for the other fetchAll methods.
		return zkClusterClientMap;
	}

	@Override
	public void cacheZKCuratorClient(String connectorName,
			CuratorFramework clusterCurator) {
		zkCuratorMap.put(connectorName, clusterCurator);
	}

	@Override
	public CuratorFramework fetchZKCuratorClient(String connectorName) {
		return zkCuratorMap.get(connectorName);
	}

	@Override
	public Map<String, CuratorFramework> fetchAllZKCuratorClient() {
		return zkCuratorMap;
	}

	@Override
	public Map<String, Connector> fetchAllConnector() {
		return connectorMap;
	}

}
