/*
 * Command-line tool that prints configuration items stored in ZooKeeper for one module. showConfig
 * loads the cluster rules, narrows the connectors to the module named by the fourth argument and
 * builds a client factory. It then either lists every item under the resource parent paths or
 * looks up one item by name. Both lookups take one client per remaining connector from
 * getZkClient, but read parent paths only from the first connector's resource path. Each node's
 * bytes are decoded as UTF-8 JSON into NodeInfo and printed by printConfig.
 */
package com.huawei.jaguar.commons.sdk.configuration.show;

import com.huawei.jaguar.commons.sdk.configuration.factory.ClusterRuleHolder;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClusterFileParser;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.state.ConnectionState;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BAD_PRACTICE"},
    justification = "此处屏蔽findbugs检查")
public class ShowConfig {
    // Assigned in showConfig after the connector check, before either show method runs;
    // getZkClient needs it set.
    private static DefaultZKClientFactory zkClientFactory;
    // Written by the connection listener in getZkClient on each connect or reconnect event.
    private static ZKClusterClient clusterClient;

    public static void main(String[] args) {
        showConfig(args);
    }


    // Expects exactly -n <item|all> -m <module>. A null array only prints usage. Any other shape
    // still loads the cluster config before printing usage.
    public static void showConfig(String[] args) {
        if (args == null) {
            showExample();
            return;
        }

        ZKClusterFileParser.parserClusterConfig();
        ClusterRule mcClusterRule = ClusterRuleHolder.getClusterRule();
        // The module filter runs whenever there are four arguments, before the flags are checked,
        // so wrong flags still filter the connectors.
        if (args.length == 4) {
            filterConnectors(args[3], mcClusterRule);
        }
        // Also covers a module name that matched no connector, since filterConnectors can leave
        // the list empty.
        if (CollectionUtils.isEmpty(mcClusterRule.getConnectors())) {
            System.out.println("can't find matches connector!");
            showExample();
            return;
        }

        // 创建ZK客户端工厂
        zkClientFactory = new DefaultZKClientFactory();
        // 参数-n 需要，
        // 参数-m 需要
        if (args.length == 4 && "-n".equals(args[0]) && "-m".equals(args[2])) {
            // configItemName 若为all 时，查询该模块所有配置项
            if ("all".equalsIgnoreCase(args[1].trim())) {
                showAllResource(mcClusterRule);
            } else {
                showResource(args[1], mcClusterRule);
            }
            // Exits with status 0 after any lookup, found or not, so the usage text below is
            // reached only for malformed arguments.
            System.exit(0);
        }
        showExample();
    }


    private static void showAllResource(ClusterRule clusterRule) {
        List<ZKClusterClient> clusterClients = getZKClusterClients(clusterRule.getConnectors());

        // 获取资源路径（只获取第一个资源路径）
        List<Connector> connector = clusterRule.getConnectors();
        // Index 0 exists because showConfig returns early when the connector list is empty.
        String resourcePath = connector.get(0).getResourcePath();

        Set<String> paths = parseResourceParentPaths(resourcePath);

        String nodevalue;
        String nodename;
        NodeInfo nodeInfo = null;
        try {
            // Any exception, for example from getChildNodes, ends the whole listing after printing
            // its message; lines already printed stay.
            for (ZKClusterClient ZKClient : clusterClients) {
                for (String path : paths) {
                    List<ZKNode> children = ZKClient.getChildNodes(path);
                    for (ZKNode child : children) {
                        nodename = ZKNodePathUtils.getPathName(child.getData().getPath());
                        nodevalue = getConfigValue(child.getData().getData());

                        nodeInfo = JSONUtils.parseObject(nodevalue, NodeInfo.class);
                        // A child is printed only when its text is non-empty and parses into a
                        // NodeInfo; other children are skipped silently.
                        if (!nodevalue.isEmpty() && nodeInfo != null) {
                            printConfig(nodename, nodeInfo.getValue(), nodeInfo.getDesc());
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // The catch branch prints the message and returns null instead of a string.
    private static String getConfigValue(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }


    // Probes nodename under each parent path, client by client, and stops at the first existing
    // node with a non-empty string. Example: paths {/a, /b} and nodename redis.connect check
    // /a/redis.connect, then /b/redis.connect on the first client, before moving to the next
    // client.
    private static void showResource(String nodename, ClusterRule clusterRule) {
        List<ZKClusterClient> zkClusterClients = getZKClusterClients(clusterRule.getConnectors());

        // 获取资源路径（只获取第一个资源路径）
        List<Connector> connector = clusterRule.getConnectors();
        String resourcePath = connector.get(0).getResourcePath();
        Set<String> paths = parseResourceParentPaths(resourcePath);

        String nodevalue = "";
        NodeInfo nodeInfo = null;
        try {
            String fullpath = "";
            // 按照全路径遍历每个路径的资源值，找到第一个非空值即停止
            OUTER:
            for (ZKClusterClient ZKClient : zkClusterClients) {
                for (String node : paths) {
                    fullpath = node + "/" + nodename;
                    // 检查配置项节点是否存在
                    if (!ZKClient.isExist(fullpath)) {
                        continue;
                    }
                    // 如果存在配置项节点，则读取其值
                    nodevalue = ZKClient.getString(fullpath);
                    if (!nodevalue.isEmpty()) {
                        nodeInfo = JSONUtils.parseObject(nodevalue, NodeInfo.class);
                        break OUTER;
                    }
                }
            }
        } catch (Exception e) {
            // 查询失败时按未找到处理
        }
        // If the first non-empty value does not parse into NodeInfo, the search has still stopped,
        // and the item is reported as not found.
        if (nodeInfo != null) {
            printConfig(nodename, nodeInfo.getValue(), nodeInfo.getDesc());
        } else {
            printConfig(nodename, null, null);
        }
    }


    // Keeps connectors whose module equals connectorName exactly, case-sensitive, and replaces the
    // list held in the shared ClusterRule.
    private static void filterConnectors(String connectorName, ClusterRule clusterRule) {
        List<Connector> matchedConnectors = new ArrayList<Connector>(0);
        List<Connector> connectors = clusterRule.getConnectors();

        for (Connector connector : connectors) {
            if (connectorName.equals(connector.getModule())) {
                matchedConnectors.add(connector);
            }
        }
        clusterRule.setConnectors(matchedConnectors);
    }


    private static List<ZKClusterClient> getZKClusterClients(List<Connector> connectors) {
        List<ZKClusterClient> zkClients = new ArrayList<ZKClusterClient>(0);
        for (Connector connector : connectors) {
            zkClients.add(getZkClient(connector.getName()));
        }
        return zkClients;
    }


    // Collects the part after the first '|' of each comma-separated segment. Example:
    // "a|/x,b|/y,c" yields {/x, /y}, and c is skipped. Parsing stops at the first empty segment,
    // so "a|/x,,b|/y" yields only {/x}. The HashSet drops duplicates and keeps no order.
    private static Set<String> parseResourceParentPaths(String resourcePaths) {
        // 设置目录遍历路径
        Set<String> parentPaths = new HashSet<String>(0);
        String[] subResourcePaths = resourcePaths.split(",");
        for (int i = 0, size = subResourcePaths.length; i < size; i++) {
            // 遇到空段时停止解析
            if (StringUtils.isEmpty(subResourcePaths[i])) {
                return parentPaths;
            }

            if (!subResourcePaths[i].contains("|")) {
                continue;
            }
            String[] subResourceStatusPaths = subResourcePaths[i].split("\\|");
            parentPaths.add(subResourceStatusPaths[1]);
        }

        return parentPaths;
    }


    private static void showExample() {
        System.out
            .println("Usage:  showcfg -n configItemName -m module                  "
                + "\r\nExample:" + "\r\n showcfg -n redis.connect -m order or showcfg -n all -m order \r\n"
                + "module:\r\n"
                + "    such as: content|product|order|subscribe|charging|publicinfo|upm|sns|plmf|payment|cgw|campaign"
                + "|channelMgmt|marketingmgmt|tag   ");
    }


    private static void printConfig(String nodename, String nodevalue, String nodedesc) {
        // A null value means not found; a null desc is printed as the text null.
        if (nodevalue == null) {
            System.out.println("can't find the value of config item: " + nodename);
        } else {
            StringBuilder sb = new StringBuilder("NAME: ").append(nodename).append("\r\n").append("VALUE: ")
                .append(nodevalue).append("\r\n");
            sb.append("DESC: ").append(nodedesc).append("\r\n");

            System.out.println(sb.toString());
        }
    }


    private static ZKClusterClient getZkClient(String connectionName) {
        // The field holds the client of the last connect or reconnect event. Because it is one
        // static field, an event from any connection's client replaces it, so the factory's
        // client is returned instead.
        return zkClientFactory.getZKClusterClient(connectionName, new ZKClientConnectionListener() {

            @Override
            public void stateChanged(ZKClusterClient client, ConnectionState newState) {
                synchronized (this) {

                    if ((ConnectionState.RECONNECTED == newState) || (ConnectionState.CONNECTED == newState)) {
                        ShowConfig.clusterClient = client;
                    }

                }
            }
        });
    }
}
