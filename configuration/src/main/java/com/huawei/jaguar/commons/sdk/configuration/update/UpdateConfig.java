/*
 * Command-line tool that applies add, modify and delete operations from a properties file to
 * ZooKeeper nodes on every cluster connection of one module. updateConfig loads the cluster rule
 * and narrows its connectors to the module. It then resolves the parent node path, merges the
 * parsed file entries into one item per node, and applies each item to each connection's client.
 * Once updates start, the JVM exits with status 0 whether they succeeded or failed.
 */
package com.huawei.jaguar.commons.sdk.configuration.update;

import com.huawei.jaguar.commons.sdk.configuration.factory.ClusterRuleHolder;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClusterFileParser;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.parser.FileParser;
import com.huawei.jaguar.commons.sdk.configuration.update.domain.UpdateConfigItem;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.CreateMode;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ItemNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.TableNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.curator.framework.state.ConnectionState;

/**
 * 利用此工具更新配置
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="BAD_PRACTICE", justification="此处屏蔽findbugs检查")
public class UpdateConfig 
{
	private static DefaultZKClientFactory zkClientFactory;
	/**
	 * Written by the connection listeners on connect or reconnect; updateConfigItem uses the
	 * clients returned by the factory instead.
	 */
	private static ZKClusterClient clusterClient;
	/**
	 * 执行参数规则如下：
	 * -f file -t type -m module
	 */
	public static void main(String[] args)
	{	
		updateConfig(args);
	}

	public static void updateConfig(String[] args)
	{
		// Arguments are read by position only, so the -f, -t and -m flags themselves are not
		// checked; fewer than six arguments throws ArrayIndexOutOfBoundsException.
		String path = args[1];
		String type = args[3];
		String module = args[5];
		
		ZKClusterFileParser.parserClusterConfig();
		ClusterRule clusterRule = ClusterRuleHolder.getClusterRule();
		// Replaces the rule's connector list in place, so the emptiness check below sees only this
		// module's connectors.
		filterConnectors(module, clusterRule);
		if(CollectionUtils.isEmpty(clusterRule.getConnectors()))
		{	
			System.out.println("can't find matches connector!");
			printExample();
			return;
		}
		
		zkClientFactory = new DefaultZKClientFactory();
		String parentPath = type;
		// A type starting with '/' is used as the node path directly; otherwise the path is
		// derived from the first matching connector's resource path.
		if(!parentPath.startsWith("/"))
		{
			parentPath = FileParser.getParentPath(clusterRule.getConnectors().get(0).getResourcePath(), type);
		}
		Map<String, UpdateConfigItem> configItems = mergeParseResult(FileParser.parse(path, parentPath));
		List<ZKClusterClient> clients = getZKClusterClients(clusterRule.getConnectors());
		 
		try
		{
			for(UpdateConfigItem configItem : configItems.values())
			{
				updateConfigItem(clients, configItem, parentPath);
			}
			System.out.println("update the config successfully!");
		}
		catch(Exception e)
		{
			System.out.println("update config failed!" + e.getMessage());
		}
		finally
		{
			// Also runs after a failure, so the exit status is 0 in both cases.
			System.exit(0);
		}
	}
	
	
	private static List<ZKClusterClient> getZKClusterClients(List<Connector> connectors) 
	{
		List<ZKClusterClient> clients = new ArrayList<ZKClusterClient>(0);
		for(Connector connector : connectors)
		{
			clients.add(getZkClient(connector.getName()));
		}
		return clients;
	}

	private static void updateConfigItem(List<ZKClusterClient> clients, UpdateConfigItem item, String parentPath)
	{
		for(ZKClusterClient clusterClient : clients)
		{
			// Operation names match case-sensitively. An ADD for an existing node, or an item with
			// any other operation or none, leaves that client unchanged. New nodes are persistent
			// and hold the value and description as JSON.
			if("ADD".equals(item.getOperation()) && !clusterClient.isExist(item.getKey()))
			{
				
				ItemNodeInfo nodeInfo = new ItemNodeInfo();
				nodeInfo.setValue(item.getValue());
				nodeInfo.setDesc(item.getDesc());
				clusterClient.create(item.getKey(), JSONUtils.toJSONString(nodeInfo, true), CreateMode.CREATE_MODE_PERSISTENT);
			}
			else if("MODIFY".equals(item.getOperation()))
			{
				if(!clusterClient.isExist(item.getKey()))
				{
					// The printed name is the key with the parent path and every '/' removed.
					System.out.println("warning: configItem " + item.getKey().replace(parentPath, "").replace("/", "")
							+ ", operate:modify" + " is not existed!");
					continue;
				}
				
				String nodeInfoStr = clusterClient.getString(item.getKey());
				NodeInfo nodeInfo = JSONUtils.parseObject(nodeInfoStr, NodeInfo.class);
				// Re-parses into the concrete type named by "type" so its type-specific fields are
				// written back along with the new value and desc. A node that is not JSON is left as is.
				if(nodeInfo != null && "table".equals(nodeInfo.getType()))
				{
					nodeInfo = JSONUtils.parseObject(nodeInfoStr, TableNodeInfo.class);
				}
				else
				{
					nodeInfo = JSONUtils.parseObject(nodeInfoStr, ItemNodeInfo.class);
				}
				// When neither parse yields an object, the node keeps its old data.
				if (nodeInfo != null) 
				{
					nodeInfo.setValue(item.getValue());
					nodeInfo.setDesc(item.getDesc());
					clusterClient.setValue(item.getKey(), JSONUtils.toJSONString(nodeInfo, true), null);
				}
			}
			else if("DELETE".equals(item.getOperation()))
			{
				if(!clusterClient.isExist(item.getKey()))
				{
					System.out.println("warning: configItem " + item.getKey().replace(parentPath, "").replace("/", "")
							+ ", operate:delete" + " is not existed!");
					continue;
				}
				clusterClient.delete(item.getKey());
			}
		}
	}

	private static void filterConnectors(String module, ClusterRule rule) 
	{
		List<Connector> connectors = new ArrayList<Connector>(0);
		for(Connector connector : rule.getConnectors())
		{
			// Module names must match exactly; connectors with a null module are dropped.
			if(module.equals(connector.getModule()))
			{
				connectors.add(connector);
			}
		}
		rule.setConnectors(connectors);
	}
	
	private static Map<String, UpdateConfigItem> mergeParseResult(Map<String, String> parseResult)
	{
		Map<String, UpdateConfigItem> finalResult = new HashMap<String, UpdateConfigItem>(0);
		for(Map.Entry<String, String> entry : parseResult.entrySet())
		{
			if(entry.getKey().endsWith(".desc"))
			{
				addConfigItemAttribute(entry.getKey().subSequence(0, entry.getKey().lastIndexOf(".desc")).toString()
						, "desc", entry.getValue(), finalResult);
			}
			else if(entry.getKey().endsWith(".operate"))
			{
				
				addConfigItemAttribute(entry.getKey().subSequence(0, entry.getKey().lastIndexOf(".operate")).toString()
						, "operate", entry.getValue(), finalResult);
			}
			else
			{
				addConfigItemAttribute(entry.getKey(), "key", entry.getValue(), finalResult);
			}
		}
		return finalResult;
	}
	
	private static void addConfigItemAttribute(String name, String key, String value, 
			Map<String, UpdateConfigItem> finalResult)
	{
		// The item's key is its name, which updateConfigItem also uses as the node path.
		if(!finalResult.containsKey(name))
		{
			finalResult.put(name, new UpdateConfigItem());
			finalResult.get(name).setKey(name);
		}
		if("key".equals(key))
		{
			finalResult.get(name).setValue(value);
		}
		else if("desc".equals(key))
		{
			finalResult.get(name).setDesc(value);
		}
		else if("operate".equals(key))
		{
			finalResult.get(name).setOperation(value);
		}
	}
	
	/**
	 * The listener overwrites the static clusterClient on connect or reconnect. The returned
	 * reference is the client of this connection, as the factory returns it.
	 */
	private static ZKClusterClient getZkClient(String connectionName)
	{
		return zkClientFactory.getZKClusterClient(connectionName, new ZKClientConnectionListener() {

			@Override
			public void stateChanged(ZKClusterClient client, ConnectionState newState) {
				synchronized(this)
				{
					if (ConnectionState.RECONNECTED == newState || ConnectionState.CONNECTED == newState) {
						clusterClient = client;
					}
				}
				
			}
		});
	}

	/**
	 * Printed only when no connector belongs to the requested module.
	 */
	private static void printExample()
	{
		 System.out.println( 
				 "Usage:  updatecfg -f file -t type -m module        \r\n" +
				 "type:\r\n" +
				 "    resource|service|resultcode    \r\n" +
				 "module:\r\n" +
				 "    such as:  content|product|order|subscripte|charging|public|upm|sns|plmf|payment|cgw    \r\n" +
				 "Example:\r\n" +
				 "    updatecfg -f resource.properties -t resource -m order     ");
	}
}
