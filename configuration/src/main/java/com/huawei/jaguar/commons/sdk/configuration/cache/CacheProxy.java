package com.huawei.jaguar.commons.sdk.configuration.cache;

import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.util.Map;

import org.apache.curator.framework.CuratorFramework;

/**
 * 用于缓存ZKClusterClient、CuratorFramework及Connector
 */
public interface CacheProxy {
	
	/**
	 * 缓存ZKClusterClient
	 * @param connectorName 应用的分配的zk配置名称
	 * @param clusterClient  ZKClusterClient实例
	 */
	void cacheZKClusterClient(String connectorName, ZKClusterClient clusterClient);
	
	/**
	 * 缓存CuratorFramework
	 * @param connectorName 应用的分配的zk配置名称
	 * @param clusterCurator  CuratorFramework实例
	 */
	void cacheZKCuratorClient(String connectorName, CuratorFramework clusterCurator);
	
	/**
	 * 缓存ZK 连接信息
	 * @param connectorName 应用的分配的zk配置名称
	 * @param connector  Connector实例
	 */
	void cacheZKConnector(String connectorName,Connector connector);

	
	/**
	 * 通过ClusterName找到对应的ZKClusterClient
	 * @param connectorName 应用的分配的zk配置名称
	 * @return ZKClusterClient实例
	 */
	ZKClusterClient fetchZKClusterClient(String connectorName);
	
	/**
	 * 通过ClusterName找到对应的CuratorFramework
	 * @param connectorName 应用的分配的zk配置名称
	 * @return CuratorFramework实例
	 */
	CuratorFramework fetchZKCuratorClient(String connectorName);
	
	/**
	 * 通过ClusterName找到对应的Connector
	 * @param connectorName 应用的分配的zk配置名称
	 * @return Connector实例
	 */
	Connector fetchZKConnector(String connectorName);
	
	/**
	 * 找到所有ZKClusterClient
	 * @return ZKClusterClient实例Map，key为ClusterName，value为ZKClusterClient实例
	 */
	Map<String,ZKClusterClient> fetchAllZKClusterClient();
	
	/**
	 * 找到所有CuratorFramework
	 * @return CuratorFramework实例Map，key为ClusterName，value为CuratorFramework实例
	 */
	Map<String,CuratorFramework> fetchAllZKCuratorClient();
	
	/**
	 * 找到所有连接
	 * @return Connector实例Map，key为ClusterName，value为Connector实例
	 */
	Map<String,Connector> fetchAllConnector();
	
}
