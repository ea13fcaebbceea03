package com.huawei.jaguar.commons.sdk.configuration.dump.impl;

import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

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
        File file = new File(System.getProperty("user.home") + File.separator + "zkdata", "zkdata.properties");
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("can not create dir " + file.getParent());
        }
        Properties properties = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        for (String path : paths) {
            dumpChildren(client, path.trim(), properties);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }

    private void dumpChildren(ZKClusterClient client, String path, Properties properties) throws IOException {
        for (String childPath : client.getChildPathFromZK(path)) {
            byte[] data = client.getValueFromZk(childPath);
            String text = data == null ? "" : new String(data, CHARSET_UTF8);
            NodeInfo nodeInfo = JSONUtils.parseObject(text, NodeInfo.class);
            String value = nodeInfo == null ? text : nodeInfo.getValue();
            properties.setProperty(childPath, value == null ? "" : value);
            dumpChildren(client, childPath, properties);
        }
    }
}
