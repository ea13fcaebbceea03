/*
 * Compares configuration values stored in ZooKeeper against a cluster client's local node cache
 * and writes a plain-text report to the caller's PrintWriter. check runs the steps in a fixed
 * order. It parses the "component#path" request, then loads every non-empty child node under the
 * configured resource parent paths into zkMap. Next it looks each path up in the local cache to
 * fill cacheMap, and finally it reports on each path. Where the two values differ, the ZooKeeper
 * node is written back into the cache. zkMap and cacheMap are never cleared, so entries from an
 * earlier check on the same instance remain.
 */
package com.huawei.jaguar.commons.sdk.maintenance.checkcfg;

import com.huawei.jaguar.commons.sdk.configuration.cache.impl.DefaultCacheProxy;
import com.huawei.jaguar.commons.sdk.configuration.cache.impl.ZKNodeCache;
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
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.impl.DefaultZKClusterClient;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.state.ConnectionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckConfig{    
    String compName = StringUtils.EMPTY;
    String confPath = StringUtils.EMPTY;
    private DefaultZKClientFactory zkClientFactory;
    private ZKClusterClient clusterClient;
    private PrintWriter pw;
    
    /**
     * Keyed by full node path; holds only the paths that were already in the local cache when
     * queryCache ran.
     */
    private final HashMap<String, ZKNode> cacheMap = new HashMap<String, ZKNode>(8);
    /**
     * Keyed by full node path; holds nodes read from ZooKeeper whose data decodes to a non-empty
     * string. When several clients return the same path, the last one read wins.
     */
    private final HashMap<String, ZKNode> zkMap = new HashMap<String, ZKNode>(8);
    private List<String> resourceParentPaths = new ArrayList<String>(8);
    
    private static final Logger logger = LoggerFactory.getLogger(CheckConfig.class);
    
    /**
     * Internal function
     */
    public void check(PrintWriter pw, String content){
        // Kept in a field because the helpers, including the error paths of queryZK and
        // getConfigValue, print to it.
        this.pw = pw;
        logger.info("Begin to run config check with parameter:" + content);
        zkClientFactory = new DefaultZKClientFactory();
        // The cluster config is parsed and the rule fetched before the request is checked, so this
        // work happens even for an empty or malformed request, and a failure here is outside the
        // try below.
        ZKClusterFileParser.parserClusterConfig();
        ClusterRule clusterRule = ClusterRuleHolder.getClusterRule();
        try{
            if(StringUtils.isEmpty(content)){
                pw.println("Request content is empty!");
                pw.flush();
                return;
            }
            
            if(!parseContent(pw, content)){
                return;
            }
            queryZK(clusterRule);
            // Only the first connector's cache is checked, while queryZK reads from every
            // connector. An empty connector list already fails inside queryZK.
            String moduleName = clusterRule.getConnectors().get(0).getName();
            queryCache(moduleName);
            generateConfInfo(moduleName);
        }catch(Throwable e){            
            logger.info("Function check() failed for CheckConfig! Error code is " + e.getMessage());
            pw.println("Function check() failed");
        } 
    }
    
    private boolean parseContent(PrintWriter pw, String content){
        // split must yield exactly two parts, and the last character of the second part is always
        // cut off. For example, "comp#/cfg/a;" gives compName "comp" and confPath "/cfg/a", and
        // "comp#x" gives an empty confPath.
        String[] parts = content.split("#");
        if(parts.length != 2){
            pw.println("Request content format error!");
            pw.flush();
            return false;
        }
        compName = parts[0];
        confPath = parts[1].substring(0, parts[1].length() - 1);
        return true;
    }
    
    private void queryZK(ClusterRule clusterRule) throws Exception{
        List<ZKClusterClient> clients = getZKClusterClients(clusterRule.getConnectors());
        // Parent paths come only from the first connector's resource path, but they are queried on
        // every client.
        resourceParentPaths = parseResourceParentPaths(clusterRule.getConnectors().get(0).getResourcePath());
        //get configs
        try{
            for (ZKClusterClient client : clients) {
                for(String resourceParentPath : resourceParentPaths){
                    List<ZKNode> zknodes = client.getChildNodes(resourceParentPath);
                    for(ZKNode zknode:zknodes){
                        String nodename = zknode.getData().getPath();
                        String nodevalue = getConfigValue(zknode.getData().getData());
                        if(!nodevalue.isEmpty()){
                            zkMap.put(nodename, zknode);
                        }
                    } 
                }   
            }
        }catch(Exception e){
            pw.println("Function queryZK() failed");
            throw e;
        }
    }
    
    private void queryCache(String connectionName){
        ZKNodeCache ch = getCache(connectionName);
        for(String name:zkMap.keySet()){
            ZKNode zknode = ch.fetchZkNode(name);
            // A path missing from the local cache is filled in from ZooKeeper here but not added
            // to cacheMap, so the report still shows a null local value and a failed check for it.
            if(null != zknode){
                cacheMap.put(name, zknode);
            }
            else{
                ch.cacheZkNode(name, zkMap.get(name));
            }
        }
    }
    
    private ZKNodeCache getCache(String connectionName){
        ZKClusterClient client = DefaultCacheProxy.getCacheProxy().fetchZKClusterClient(connectionName);
        // Any client type other than DefaultZKClusterClient throws ClassCastException here, which
        // check catches.
        DefaultZKClusterClient defaultClient = (DefaultZKClusterClient)client;
        return defaultClient.getCache();
    }
    
    private void generateConfInfo(String connectionName){
        String separator = "-----------------------------------";
        // The literal path "all" reports every node in zkMap; any other value is looked up as one
        // exact node path.
        if("all".equals(confPath)){
            for(String key:zkMap.keySet()){
                String znValue = getNodeValue(zkMap.get(key));
                String cnValue = getNodeValue(cacheMap.get(key));
                // Keys come from zkMap, so the node exists here and null means its data did not
                // decode or parse into a NodeInfo.
                if(null == znValue){
                    pw.println(separator);
                    pw.println("Inner Error for path:" + key);
                    continue;
                }
                String pathName = ZKNodePathUtils.getPathName(key);
                pw.println(separator);
                pw.println("NAME:" + pathName);
                pw.println("UniConfig Value:" + znValue);
                pw.println("LocalConfig Value:" + cnValue);
                if(znValue.equals(cnValue)){
                    pw.println("Check OK!");
                }else{
                    // On a mismatch the ZooKeeper node overwrites the cache entry; cacheMap itself
                    // is not updated.
                    ZKNodeCache ch = getCache(connectionName);
                    ch.cacheZkNode(key, zkMap.get(key));
                    pw.println("Check Failed, Update Successful!");
                }
            }
        }
        else{
            String znValue = getNodeValue(zkMap.get(confPath));
            String cnValue = getNodeValue(cacheMap.get(confPath));
            // Here null also covers a path absent from zkMap, such as a mistyped path or a node
            // whose data was empty.
            if(null == znValue){
                pw.println("Invalid zookeeper path,please check inputs!");
                return;
            }
            String pathName = ZKNodePathUtils.getPathName(confPath);
            pw.println(separator);
            pw.println("NAME:" + pathName);
            pw.println("UniConfig Value:" + znValue);
            pw.println("LocalConfig Value:" + cnValue);
            if(znValue.equals(cnValue)){
                pw.println("Check OK!");
            }else{
                ZKNodeCache ch = getCache(connectionName);
                ch.cacheZkNode(confPath, zkMap.get(confPath));
                pw.println("Check Failed, Update Successful!");
            }
        }
        pw.flush();
    }
    
    /**
     * Decodes the node data as UTF-8, parses it into a NodeInfo and returns its value, giving null
     * at the first step that yields nothing.
     */
    private String getNodeValue(ZKNode zk){
        if(null == zk){
            return null;
        }
        String nodevalue = getConfigValue(zk.getData().getData());
        if(null == nodevalue){
            return null;
        }
        NodeInfo nodeInfo = JSONUtils.parseObject(nodevalue, NodeInfo.class);
        if (null == nodeInfo) {
            return null;
        }
        return nodeInfo.getValue();
    }
    
    private String getConfigValue(byte[] bytes){
        try {
            // UTF-8 must be supported by every Java platform, so the null branch below is not
            // reached in practice.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            pw.println("Function getConfigValue() failed");
            return null;
        }
    }
    
    private List<ZKClusterClient> getZKClusterClients(List<Connector> connectors){
        List<ZKClusterClient> clients = new ArrayList<ZKClusterClient>(0);
        for (Connector connector : connectors) {
            clients.add(getZkClient(connector.getName()));
        }
        return clients;
    }
    
    private ZKClusterClient getZkClient(String connectionName){   
        // The listener reassigns the shared clusterClient field whenever a client reports
        // CONNECTED or RECONNECTED, locking on the listener object itself.
        clusterClient = zkClientFactory.getZKClusterClient(connectionName, new ZKClientConnectionListener[] { new ZKClientConnectionListener() {
            public void stateChanged(ZKClusterClient client, ConnectionState newState) {
                synchronized (this) {
                    if (ConnectionState.RECONNECTED == newState || ConnectionState.CONNECTED == newState) {
                        clusterClient = client;
                    }
                }
            }
        } });
        return clusterClient;
    }
    
    private static List<String> parseResourceParentPaths(String path){
        List<String> resourceParentPaths = new ArrayList<String>(0);
        // Each comma-separated entry must contain a '|' with the parent path in its second
        // segment. For example, "a|/cfg/x,b|/cfg/y" yields ["/cfg/x", "/cfg/y"], and an entry with
        // no '|' throws ArrayIndexOutOfBoundsException.
        String[] resourcePaths = path.split(",");
        for (String subResourcePath : resourcePaths) {
            String[] subResourcePaths = subResourcePath.split("\\|");
            resourceParentPaths.add(subResourcePaths[1]);    
        }
        return resourceParentPaths;
    }
}
