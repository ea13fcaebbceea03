/*
 * Writes the values of ZooKeeper nodes into one properties file, ~/zkdata/zkdata.properties. dump
 * opens a cluster client for the connection name given at construction, makes sure the file and
 * its directory exist, then walks each requested path with dumpChildren. The walk is depth-first:
 * each child's key and value are written before its own children are visited, so every descendant
 * of a requested path ends up as one key.
 */
package com.huawei.jaguar.commons.sdk.configuration.dump.impl;

import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.PropertiesLoaderUtil;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.io.File;
import java.io.IOException;

/**
 * 将zk节点（含全部子孙节点）的值dump到 ~/zkdata/zkdata.properties：key为节点全路径，
 * value为节点NodeInfo的value，不是NodeInfo时为节点原文.
 */
public class DefaultZKNodeFileDumper {
    private static final String CHARSET_UTF8 = "UTF-8";

    private final String connectionName;

    public DefaultZKNodeFileDumper(String connectionName) {
        this.connectionName = connectionName;
    }

    public void dump(String... paths) throws IOException {
        ZKClusterClient client = new DefaultZKClientFactory().getZKClusterClient(connectionName);
        // user.home is read on every call, so changing that system property before dump moves the
        // file.
        File file = new File(System.getProperty("user.home") + File.separator + "zkdata", "zkdata.properties");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Paths are trimmed, so " /a/b " is dumped as "/a/b".
        for (String path : paths) {
            dumpChildren(client, path.trim(), file);
        }
    }

    private void dumpChildren(ZKClusterClient client, String path, File file) throws IOException {
        // Only children are written, so the requested path itself never becomes a key.
        for (String childPath : client.getChildPathFromZK(path)) {
            byte[] data = client.getValueFromZk(childPath);
            String text = data == null ? "" : new String(data, CHARSET_UTF8);
            // Text that fastjson cannot parse gives null here, and the raw node text is then kept
            // as the value.
            NodeInfo nodeInfo = JSONUtils.parseObject(text, NodeInfo.class);
            String value = nodeInfo == null ? text : nodeInfo.getValue();
            // A null value, from a node with no data or JSON without a value, is written as an
            // empty string.
            PropertiesLoaderUtil.setProperty(childPath, value == null ? "" : value, file);
            dumpChildren(client, childPath, file);
        }
    }
}
