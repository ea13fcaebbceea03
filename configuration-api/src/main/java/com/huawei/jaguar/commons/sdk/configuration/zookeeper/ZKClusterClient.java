package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.tree.ZKTreeNodeListener;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;

/**
 * ZK集群客户端
 */
public interface ZKClusterClient {

    /**
     * 创建节点
     * @param node 创建的节点
     * @param data 创建节点的数据
     * @param createMode 创建模式
     */
    void create(String node, byte[] data, int createMode);

    /**
     * 创建节点
     * @param node 创建的节点
     * @param data 创建节点的数据
     * @param createMode 创建模式
     */
    void create(String node, String data, int createMode);

    /**
     * 删除节点
     * @param node 删除的节点
     */
    void delete(String node);

    /**
     * 获取节点的值, 返回byte[]
     * @param node 节点
     * @return 二进制
     */
    byte[] getValue(String node);

    /**
     * Returns the node value as text rather than the raw bytes given by getValue.
     */
    String getString(String node);

    /**
     * 设置节点的数据
     * @param node 设置的节点
     * @param data 设置节点的数据
     * @param version 设置的版本
     */
    void setValue(String node, byte[] data, Integer version);

    /**
     * 设置节点的数据
     * @param node 设置的节点
     * @param data 设置节点的数据
     * @param version 设置的版本
     */
    void setValue(String node, String data, Integer version);

    /**
     * 设置节点的数据
     * @param zkNode 数据结构ZKNode
     */
    void setValue(ZKNode zkNode);

    /**
     * 判断节点是否为ZK集群的Znode
     * @param node zookeeper的节点路径
     * @return Znode是否存在
     */
    boolean isExist(String node);

    /**
     * 判断某个Znode是否为ZK集群的Znode
     * @param node Znode的路径
     * @param watch 判断Znode是否存在时是否需要设置Watch
     * @return 表示该Znode是否存在
     */
    boolean isExist(String node, boolean watch);

    /**
     * 获取子节点列表
     * @param node 节点
     * @return 子节点列表
     */
    List<String> getChildPath(String node);

    /**
     * 获取子节点数据结构列表
     * @param node 节点
     * @return 子节点数据结构列表
     */
    List<ZKNode> getChildNodes(String node);

    /**
     * 注册节点监听
     * @param node 节点
     * @param listener 监听器
     * @param eventTypes 事件触发类型
     */
    void registerListener(String node, ZKNodeListener listener, ZKNodeEventType ... eventTypes);

    /**
     * 注销节点监听
     * @param node 节点
     * @param listener 监听器
     * @param eventTypes 事件触发类型
     */
    void unregisterListener(String node, ZKNodeListener listener,
            ZKNodeEventType ... eventTypes);

    /**
     * 清除某个节点的所有监听
     * @param node 节点名称
     */
    void removeNodeAllListener(String node);

    /**
     * 注册zk连接监听器
     * @param connectionListener 连接监听器
     */
    void registerConnectionListener(ZKClientConnectionListener connectionListener);

    /**
     * 注销zk连接监听器
     * @param connectionListener 连接监听器
     */
    void unRegisterConnectionListener(ZKClientConnectionListener connectionListener);

    /**
     * Lists the connection listeners added through registerConnectionListener and not yet removed
     * by unRegisterConnectionListener.
     */
    List<ZKClientConnectionListener> getAllRegisterConnectionListener();

    /**
     * 获取节点
     * @param node 节点
     * @return 节点数据
     */
    ZKNode getNode(String node);

    /**
     * 判断ZK链接是否已经建立
     * @return 是否已经建立
     */
    boolean isConnected();

    /**
     * 关闭ZK客户端
     */
    void close();

    /**
     * 设置客户端连接是否已经正常连接.
     *
     * @param connected true表示正常连接
     */
    void setZKConnected(boolean connected);

    /**
     * 创建client时使用的CuratorFramework实例
     * @return CuratorFramework的实例对象
     */
    CuratorFramework getCuratorFramework();

    /**
     * 注册树节点监听
     * @param node 节点
     * @param listener 监听器
     * @param eventType 事件触发类型
     */
    void registerTreeListener(String node, ZKTreeNodeListener listener,
            ZKTreeNodeEventType ... eventType);

    /**
     * 注销树节点监听
     * @param node 节点
     * @param listener 监听器
     * @param eventType 事件触发类型
     */
    void unregisterTreeListener(String node, ZKTreeNodeListener listener,
            ZKTreeNodeEventType ... eventType);

    /**
     * Counterpart of getValue whose name marks the value as read from ZK itself.
     */
    byte[] getValueFromZk(String node);

    /**
     * Counterpart of getNode, returning the node data and its children in one ZKNode read from ZK.
     */
    ZKNode getNodeFromZK(String node);

    /**
     * Counterpart of getChildPath, with the child paths read from ZK.
     */
    List<String> getChildPathFromZK(String node);
}
