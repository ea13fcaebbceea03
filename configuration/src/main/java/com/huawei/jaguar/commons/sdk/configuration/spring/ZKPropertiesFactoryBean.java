/*
 * Fills a Properties object with configuration read from ZooKeeper, and falls back to a local
 * properties file when that read fails. loadPropertiesFrom hands the target to initZKProperties.
 * That method builds a cluster client through the factory by connection name, reads the children
 * of each configured path and turns each child's data into one property. The clusterClient field
 * is shared by initClusterClient, the connection listener that replaces it, and destroy, which
 * closes it.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.curator.framework.state.ConnectionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 从ZooKeeper中读取配置的properties
 */
public class ZKPropertiesFactoryBean extends AbstractPropertiesFactoryBean {
	private final Logger							logger				= LoggerFactory.getLogger(getClass());

	/**
	 * Must be set before loading, because initClusterClient dereferences it without a check. The
	 * resulting exception is caught and only sends loading down the local-file path.
	 */
	private ZKClientFactory							zkClientFactory;

	/**
	 * zookeeper节点路径
	 */
	private List<String>							zkPaths				= new ArrayList<String>();

	/**
	 * 使用的zookeeper链接别名
	 */
	private String									zkName;

	/**
	 * Charset used for both the ZooKeeper node bytes and the local fallback file.
	 */
	private final String							DEFAULT_ENCODING	= "UTF-8";

	private ZKClusterClient clusterClient;

	public List<String> getZkPaths() {
		return zkPaths;
	}

	public void setZkPaths(List<String> zkPaths) {
		this.zkPaths = zkPaths;
	}

	public void setZkName(String zkName) {
		this.zkName = zkName;
	}

	public void setZkClientFactory(ZKClientFactory zkClientFactory) {
		this.zkClientFactory = zkClientFactory;
	}

	@Override
	protected void loadPropertiesFrom(Properties properties) {
		initZKProperties(properties);
	}

	/**
	 * Fills properties from the children of every path in zkPaths. Any Throwable, including
	 * failure to build the client or a client that is not connected, switches to the local file
	 * <user.home>/zkdata/zkdata.properties. When that file is absent, properties keep whatever
	 * ZooKeeper had already added.
	 */
	private void initZKProperties(Properties properties) {
		try {
			initClusterClient();
			if (!clusterClient.isConnected()) {
				throw new ClusterClientOperationException("zkServer is not connected: " + zkName);
			}
			for (String path : zkPaths) {
				List<ZKNode> zkNodes = clusterClient.getChildNodes(path);
				populatePropertiesFromZooKeeper(zkNodes, properties);
			}

		} catch (Throwable e) {
			logger.error("init zkPath to properties failed,maybe zkServer is losted", e);
			//从本地获取配置文件
			StringBuilder builder = new StringBuilder(100);
			builder.append(System.getProperty("user.home")).append(File.separator).append("zkdata").append(File.separator).append("zkdata.properties");
			File ioFile = new File(builder.toString());
			if(!ioFile.exists()) {
				return ;
			}
			BufferedReader br = null;
			InputStreamReader isr = null;
			FileInputStream fis = null;
			try {
				//清空properties中数据
				if(!properties.isEmpty()) {
					properties.clear();
				}
				fis = new FileInputStream(ioFile);
				isr = new InputStreamReader(fis, DEFAULT_ENCODING);
				br = new BufferedReader(isr);
				String data = null;
				while ((data = br.readLine()) != null) {
					// Only lines that contain '=' and do not start with '#' are read. The key is
					// the text before the first '=', mapped through ZKNodePathUtils.getPathName,
					// and the value is the rest with every backslash removed, so the line a=x\y
					// yields the value xy.
					if (data.contains("=") && !data.equals("\r\n") && !data.startsWith("#")) {
						int index = data.trim().indexOf("=");
						//替换属性地址
						properties.setProperty(ZKNodePathUtils.getPathName(data.substring(0, index)), StringUtils.replace(data.substring(index + 1, data.trim().length()), "\\", ""));
					}
				}				
			} catch (Exception e1) {
				// An open or read error is logged and leaves whatever lines were already loaded.
				logger.error("may be file not found",e1);
			} finally {
				if (null != br) {
					try {
						br.close();
					} catch (IOException e2) {
						logger.warn("close inputStream failed");
					}
				}
				if (null != isr) {
					try {
						isr.close();
					} catch (IOException e2) {
						logger.warn("close inputStream failed");
					}
				}
				if(null != fis) {
					try {
						fis.close();
					} catch (IOException e2) {
						logger.warn("close inputStream failed");
					}
				}
			}
		}

	}

	private void populatePropertiesFromZooKeeper(List<ZKNode> zkNodes, Properties properties) throws UnsupportedEncodingException {
		if (CollectionUtils.isEmpty(zkNodes)) {
			return;
		}
		for (ZKNode zkNode : zkNodes) {

			// Nodes without data are skipped rather than stored as empty values.
			if (null == zkNode.getData().getData()) {
				continue;
			}
			String zkValue = new String(zkNode.getData().getData(), DEFAULT_ENCODING);
			// Node data that parses as a NodeInfo contributes its value field; when parsing yields
			// null, the raw text is stored instead, so plain and JSON-wrapped nodes both work. The
			// key is the node path reduced by getPathName.
			NodeInfo nodeInfo = JSONUtils.parseObject(zkValue, NodeInfo.class);
			properties.setProperty(ZKNodePathUtils.getPathName(zkNode.getData().getPath()), nodeInfo == null ? zkValue : nodeInfo.getValue());
		}
	}

	public void initClusterClient() {
		// The listener keeps the field pointing at the client the factory reports on each connect
		// or reconnect; other states leave it unchanged.
		clusterClient = zkClientFactory.getZKClusterClient(zkName, new ZKClientConnectionListener[] { new ZKClientConnectionListener() {

			@Override
			public void stateChanged(ZKClusterClient client, ConnectionState newState) {
				if (ConnectionState.RECONNECTED == newState || ConnectionState.CONNECTED == newState) {
					clusterClient = client;
				}
			}
		} });
	}

	/**
	 * Does nothing when loading never built a client.
	 */
	public void destroy() throws Exception {
		if (null != clusterClient) {
			clusterClient.close();
		}
	}
}
