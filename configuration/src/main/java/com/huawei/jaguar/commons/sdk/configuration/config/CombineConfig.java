/*
 * Command-line job that merges property-file definitions of configuration keys into ZooKeeper
 * nodes for every connector in the cluster rule. combineConfig parses the cluster config, creates
 * the shared client factory and hands each connector to processConnector. That method takes a
 * per-connector distributed lock and collects properties from the classpath for each configured
 * file. It turns every key into an item or table NodeInfo and passes them to combineNodes for
 * writing. Nodes that already exist keep their stored value, while their descriptive metadata is
 * rewritten from the files.
 */
package com.huawei.jaguar.commons.sdk.configuration.config;

import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.ClusterRuleHolder;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClusterFileParser;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.lock.impl.DefaultDistriProcessMutex;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.CreateMode;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.Field;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ItemNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.TableNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BAD_PRACTICE", justification="此处屏蔽findbugs检查")
public class CombineConfig {

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Suffixes that mark attribute keys: timeout.type or timeout.desc describe the key timeout,
     * and such keys never become nodes themselves.
     */
    private static final String SUFFIX_TYPE = ".type";
    private static final String SUFFIX_KIND = ".kind";
    private static final String SUFFIX_NAME = ".name";
    private static final String SUFFIX_NAME_CN = ".nameCN";
    private static final String SUFFIX_DESC = ".desc";
    private static final String SUFFIX_DESC_CN = ".descCN";
    private static final String SUFFIX_VALIDATOR = ".validator";
    private static final String SUFFIX_IS_HIDDEN = ".isHidden";
    private static final String SUFFIX_SEPARATOR = ".separator";
    private static final String SUFFIX_FIELDS = ".fields";

    /**
     * isHidden is always stored as one of these two strings.
     */
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * Separates field names in a .fields value, as in a|b.
     */
    private static final char FIELD_SEPARATOR = '|';
    private static final char PROPERTY_SEPARATOR = '.';

    private static final int INITIAL_SIZE = 4;

    /**
     * Set only by combineConfig; calling processConnector before it leaves this null and fails on
     * the first connector.
     */
    private static ZKClientFactory zkClientFactory;

    public static void main(String[] args) {
        combineConfig(args);
    }

    /**
     * Returns without exiting when there is no cluster rule or no connectors; otherwise it calls
     * System.exit(0) after the last connector, and a RuntimeException from any connector ends the
     * loop before that exit.
     */
    public static void combineConfig(String[] args) {
        ZKClusterFileParser.parserClusterConfig();
        ClusterRule clusterRule = ClusterRuleHolder.getClusterRule();
        if ((clusterRule == null) || CollectionUtils.isEmpty(clusterRule.getConnectors())) {
            return;
        }
        zkClientFactory = new DefaultZKClientFactory();
        for (Connector connector : clusterRule.getConnectors()) {
            // Null entries in the connector list are skipped.
            if (connector != null) {
                processConnector(connector);
            }
        }
        System.out.println("Combine config finished.");
        System.exit(0);
    }

    public static void processConnector(Connector connector) {
        String connectionName = connector.getName();
        String resourcePath = connector.getResourcePath();
        // A connector without a name or resource path is skipped without error.
        if (StringUtils.isEmpty(connectionName) || StringUtils.isEmpty(resourcePath)) {
            return;
        }
        ZKClusterClient zkClusterClient = zkClientFactory.getZKClusterClient(connectionName);
        // The lock path is built from the connection name, so runs for the same connector in
        // different processes do not merge at the same time.
        DefaultDistriProcessMutex processMutex = new DefaultDistriProcessMutex(zkClusterClient,
                "/config/lock/resourceLock/" + connectionName);
        // Records whether the lock was acquired, so the finally block releases only a lock this
        // call holds.
        boolean flag = false;
        try {
            // If the lock cannot be taken within 10 seconds, the connector is skipped and nothing
            // is written.
            if (processMutex.acquire(10, TimeUnit.SECONDS)) {
                flag = true;
                Map<String, NodeInfo> nodeInfos = new HashMap<String, NodeInfo>(INITIAL_SIZE);
                PathMatchingResourcePatternResolver resolver =
                        new PathMatchingResourcePatternResolver(CombineConfig.class.getClassLoader());
                // resourcePath is a comma-separated list of filePath|zkPath pairs, e.g.
                // app.properties|/config/app, err.properties|/config/err; an entry without a pipe
                // makes resourceCfg[1] throw, which surfaces as the RuntimeException below.
                String[] resourcePaths = resourcePath.split(",");
                Map<String, NodeInfo> currentNodeInfos;
                for (String currentPath : resourcePaths) {
                    String[] resourceCfg = currentPath.trim().split("\\|");
                    currentNodeInfos = generateNodeInfos(resolver, resourceCfg[0], resourceCfg[1]);
                    // Maps from later pairs overwrite earlier ones by key, so a key defined under
                    // two pairs is written only once, under the path of the last pair.
                    nodeInfos.putAll(currentNodeInfos);
                }
                combineNodes(zkClusterClient, nodeInfos);
            }
        } catch (Exception e) {
            // Every failure, including ZooKeeper and parsing errors, is rethrown unchecked; the
            // lock is still released by the finally block.
            throw new RuntimeException("inner other Exception", e);
        } finally {
            if (flag) {
                try {
                    // A failed release is ignored so it cannot replace the result or exception of
                    // the work above.
                    processMutex.release();
                } catch (ClusterClientOperationException e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Looks up the file under platform/, domain/, custom/ and then the classpath root, in that
     * order; classpath*: returns matches from every jar and directory, and since putAll lets later
     * maps win, a root-level key overrides custom/, which overrides domain/ and platform/.
     */
    private static Map<String, NodeInfo> generateNodeInfos(ResourcePatternResolver resolver, String filePath,
            String zkPath) throws IOException {
        List<Resource> resources = new ArrayList<Resource>(INITIAL_SIZE);
        Collections.addAll(resources, resolver.getResources("classpath*:platform/" + filePath));
        Collections.addAll(resources, resolver.getResources("classpath*:domain/" + filePath));
        Collections.addAll(resources, resolver.getResources("classpath*:custom/" + filePath));
        Collections.addAll(resources, resolver.getResources("classpath*:" + filePath));
        Map<String, String> properties = new HashMap<String, String>(INITIAL_SIZE);
        Map<String, String> currentProperties;
        for (Resource resource : resources) {
            currentProperties = loadProperties(resource);
            properties.putAll(currentProperties);
        }
        return generateNodeInfo(properties, zkPath);
    }

    /**
     * Reads one properties file as UTF-8 into a String map; any read or parse failure becomes a
     * RuntimeException naming the file.
     */
    private static Map<String, String> loadProperties(Resource resource) {
        Map<String, String> dataMap = new HashMap<String, String>(INITIAL_SIZE);
        InputStreamReader reader = null;
        InputStream is = null;
        try {
            is = resource.getInputStream();
            reader = new InputStreamReader(is, CHARSET_UTF8);
            Properties properties = new Properties();
            properties.load(reader);
            for (Map.Entry<Object, Object> property : properties.entrySet()) {
                Object key = property.getKey();
                Object value = property.getValue();
                if (key != null) {
                    // The value check only guards the conversion to String.
                    dataMap.put(key.toString(), (value == null) ? null : value.toString());
                }
            }
            return dataMap;
        } catch (Exception e) {
            throw new RuntimeException("Error happened when load properties from file " + resource.getFilename());
        } finally {
            // Closes the reader and then the underlying stream, ignoring close failures so they do
            // not replace the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    private static Map<String, NodeInfo> generateNodeInfo(Map<String, String> properties, String zkPath) {
        // No properties means no nodes, and combineNodes then writes nothing.
        if (MapUtils.isEmpty(properties)) {
            return Collections.emptyMap();
        }
        Map<String, NodeInfo> nodeMap = new HashMap<String, NodeInfo>(INITIAL_SIZE);
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();
            // iterate key values, ignore the attributes such as kind, type, name, etc.
            if (key.endsWith(SUFFIX_TYPE) || key.endsWith(SUFFIX_KIND) || key.endsWith(SUFFIX_NAME)
                    || key.endsWith(SUFFIX_NAME_CN) || key.endsWith(SUFFIX_DESC) || key.endsWith(SUFFIX_DESC_CN)
                    || key.endsWith(SUFFIX_VALIDATOR) || key.endsWith(SUFFIX_IS_HIDDEN) || key.endsWith(SUFFIX_SEPARATOR)
                    || key.endsWith(SUFFIX_FIELDS)) {
                continue;
            }
            // Attributes are found by appending a suffix to the key: for timeout=30 with no
            // timeout.type and timeout.kind=env, the result is an item node of kind env with value
            // 30 at zkPath.
            String type = properties.get(key + SUFFIX_TYPE);
            String kind = properties.get(key + SUFFIX_KIND);
            NodeInfo nodeInfo = null;
            // Only the exact type table yields a TableNodeInfo; a missing or other type yields an
            // ItemNodeInfo.
            if ("table".equals(type)) {
                nodeInfo = generateTableNodeInfo(key, properties);
            } else {
                nodeInfo = generateItemNodeInfo(key, properties);
            }
            // Kind becomes service for any value other than env, including a missing one.
            nodeInfo.setKind("env".equals(kind) ? "env" : "service");
            nodeInfo.setPath(zkPath);
            nodeInfo.setValue(entry.getValue());
            nodeInfo.setDesc(properties.get(key + SUFFIX_DESC));
            nodeInfo.setDescCN(properties.get(key + SUFFIX_DESC_CN));
            nodeMap.put(key, nodeInfo);
        }
        return nodeMap;
    }

    /**
     * Reads the separator and, when .fields is set, one Field per name listed there; without
     * .fields the table node gets no field list.
     */
    private static TableNodeInfo generateTableNodeInfo(String key, Map<String, String> properties) {
        TableNodeInfo tableNodeInfo = new TableNodeInfo();
        tableNodeInfo.setSeparator(properties.get(key + SUFFIX_SEPARATOR));
        String fieldIndex = properties.get(key + SUFFIX_FIELDS);
        if (StringUtils.isNotEmpty(fieldIndex)) {
            tableNodeInfo.setFieldIndex(fieldIndex);
            // commons-lang split drops empty tokens, so a||b gives the fields a and b.
            String[] fieldKeys = StringUtils.split(fieldIndex, FIELD_SEPARATOR);
            tableNodeInfo.setFields(new ArrayList<Field>(fieldKeys.length));
            for (String fieldKey : fieldKeys) {
                tableNodeInfo.getFields().add(generateField(key, fieldKey, properties));
            }
        }
        return tableNodeInfo;
    }

    private static Field generateField(String key, String fieldKey, Map<String, String> properties) {
        Field field = new Field();
        // Field attributes are nested under the table key: key rows with field a reads
        // rows.a.name, rows.a.desc and so on.
        String fieldFullKey = key + PROPERTY_SEPARATOR + fieldKey;
        field.setKey(fieldKey);
        field.setName(properties.get(fieldFullKey + SUFFIX_NAME));
        field.setNameCN(properties.get(fieldFullKey + SUFFIX_NAME_CN));
        field.setDesc(properties.get(fieldFullKey + SUFFIX_DESC));
        field.setDescCN(properties.get(fieldFullKey + SUFFIX_DESC_CN));
        field.setValidator(properties.get(fieldFullKey + SUFFIX_VALIDATOR));
        String isHidden = properties.get(fieldFullKey + SUFFIX_IS_HIDDEN);
        // Anything other than exactly yes, including a missing value or YES, becomes no.
        if (!YES.equals(isHidden)) {
            isHidden = NO;
        }
        field.setIsHidden(isHidden);
        return field;
    }

    private static ItemNodeInfo generateItemNodeInfo(String key, Map<String, String> properties) {
        ItemNodeInfo itemNodeInfo = new ItemNodeInfo();
        itemNodeInfo.setName(properties.get(key + SUFFIX_NAME));
        itemNodeInfo.setNameCN(properties.get(key + SUFFIX_NAME_CN));
        itemNodeInfo.setValidator(properties.get(key + SUFFIX_VALIDATOR));
        String isHidden = properties.get(key + SUFFIX_IS_HIDDEN);
        if (!YES.equals(isHidden)) {
            isHidden = NO;
        }
        itemNodeInfo.setIsHidden(isHidden);
        return itemNodeInfo;
    }

    // combine nodeInfos
    private static void combineNodes(ZKClusterClient zkClusterClient, Map<String, NodeInfo> nodeInfos) {
        // Each entry is written right away, so an exception part-way through leaves the nodes
        // before it already written.
        if (MapUtils.isEmpty(nodeInfos)) {
            return;
        }
        for (Map.Entry<String, NodeInfo> entry : nodeInfos.entrySet()) {
            String key = entry.getKey();
            NodeInfo nodeInfo = entry.getValue();
            StringBuilder parentPath = new StringBuilder(nodeInfo.getPath());
            // Adds a slash only when missing, so /config/app and /config/app/ both give
            // /config/app/timeout for key timeout; an empty path makes charAt fail.
            if (parentPath.charAt(parentPath.length() - 1) != '/') {
                parentPath.append('/');
            }
            String nodePath = parentPath.append(key).toString();
            // For an existing node the stored value wins over the file value, while names,
            // descriptions and other metadata come from the files.
            if (zkClusterClient.isExist(nodePath)) {
                // update
                NodeInfo currentNodeInfo = JSONUtils.parseObject(zkClusterClient.getString(nodePath), NodeInfo.class);
                // When parsing yields null, the value from the file is kept.
                if (currentNodeInfo != null) {
                    nodeInfo.setValue(currentNodeInfo.getValue());
                }
                zkClusterClient.setValue(nodePath, JSONUtils.toJSONString(nodeInfo, true), null);
            } else {
                // create
                zkClusterClient.create(nodePath, JSONUtils.toJSONString(nodeInfo, true), CreateMode.CREATE_MODE_PERSISTENT);
            }
        }
    }
}
