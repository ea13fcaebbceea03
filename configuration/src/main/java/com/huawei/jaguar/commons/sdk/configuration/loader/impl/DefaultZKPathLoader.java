/*
 * Loads configuration definitions from classpath properties files into ZooKeeper, once per
 * cluster. loadFromPathToZK takes comma-separated "resourcePattern|zkPath" pairs and resolves each
 * pattern under several classpath prefixes. It merges the properties, turns each plain key and its
 * suffixed companion keys into an item or table NodeInfo, and writes each one as persistent JSON
 * under its zk path. It then writes "1" to the symbol node, so later calls that read "1" there
 * skip the load. loadFromErrorResourcePathToZK groups resource files by target zk path and writes
 * their concatenated text as one node per path. Both methods store a new client in the shared
 * clusterClient field and hold a lock named after the cluster while writing, and a connection
 * listener may replace that field on connect or reconnect.
 */
package com.huawei.jaguar.commons.sdk.configuration.loader.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.loader.ZKPathLoader;
import com.huawei.jaguar.commons.sdk.configuration.lock.impl.DefaultDistriProcessMutex;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.CreateMode;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.Field;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ItemNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.TableNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.state.ConnectionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 工具类：将系统的配置信息读取到zk上.
 *
 */
public class DefaultZKPathLoader implements ZKPathLoader {
    private static final Logger logger = LoggerFactory.getLogger(DefaultZKPathLoader.class);

    /**
     * Suffixes that mark companion keys describing a base key, so db.url has its type in
     * db.url.type. buildNodeData skips every key ending in one of them, so a real setting whose
     * key ends in, say, .name becomes metadata and never a node.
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
     * Only the exact string yes hides a node or field; any other value, including a missing one,
     * is stored as no.
     */
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * FIELD_SEPARATOR splits a table's .fields list, and PROPERTY_SEPARATOR joins a table key to a
     * field key when building that field's companion keys.
     */
    private static final char FIELD_SEPARATOR = '|';
    private static final char PROPERTY_SEPARATOR = '.';

    //zk连接
    private ZKClusterClient clusterClient;

    // 总开关（存于zk上）
    private final String symbolFilePath;
    //集群名
    private final String connectionName;
    //是否已经写入zk的标志.
    private static final String hasLoader = "1";

    /**
     * Charset for reading properties and resource files and for encoding the bytes of error-code
     * nodes.
     */
    private final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 默认构造方法.
     *
     * @param connectionName 集群名字
     * @param symbolFilePath zk状态文件路径
     */
    public DefaultZKPathLoader(String connectionName, String symbolFilePath) {
        // No connection is made here; each load call obtains its own client.
        this.connectionName = connectionName;
        this.symbolFilePath = symbolFilePath;
    }

    /**
     * 将指定路径的配置信息写入zk.
     * <p>
     * <p> 生成的node data为input里基础信息加上以下标签所属数据<br>
     * 1.（必填）type                  --节点类型<br>
     * 2.（可选）separator             --分隔符，仅对table类型有效<br>
     * 3.（必填）kind                  --数据类型，值为 env 或者 service<br>
     * 4.（必填）name                  --英文说明<br>
     * 5.（可选）nameCN                --中文说明<br>
     * 6.（必填）desc                  --英文描述<br>
     * 7.（可选）descCN                --中文描述<br>
     * 8.（可选）isHidden              --是否隐藏（yes:隐藏 no：可见），默认no<br>
     * 9.（可选）validator             --校验器的全路径<br>
     * 10.（可选）fields               --对table类型节点的字段进行描述，当node type为table时，此项必填，
     *                                     格式：key1|key2|key3...<br>
     * <p>对于每一个field i，对应属性为：fields[i].key、fields[i].name、fields[i].nameCN、fields[i].desc、fields[i]
     * .descCN、fields[i].validator、fields[i].isHidden<br>
     * </p>
     *
     * @param path 文件路径
     * @see ZKPathLoader#loadFromPathToZK(String)
     */
    @Override
    public synchronized void loadFromPathToZK(String path) {
        //如果路径为空，直接返回.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // A fresh client is created on every call and stored in the shared field, which writeToZK
        // reads. It must be set before the mutex is built from it.
        clusterClient = onConnected();

        //分布式锁service名
        DefaultDistriProcessMutex processMutex =
                new DefaultDistriProcessMutex(clusterClient, "/config/lock/resourceLock/" + connectionName);

        // Records lock ownership so the finally block releases only a lock that was acquired;
        // returning because acquire failed leaves it false.
        boolean flag = false;
        try {
            //获取处理锁
            if (!processMutex.acquire(10L, TimeUnit.SECONDS)) {
                //拿不到处理锁（可能另一个节点正在处理本项），直接返回不处理即可
                return;
            }
            //表示已经获取了锁
            flag = true;

            String nodeValue = null;
            // Reading the symbol node retries once on a new client. A second failure propagates
            // and is wrapped by the outer catch.
            try {
                nodeValue = clusterClient.getString(this.symbolFilePath);
            } catch (Exception e) {
                logger.warn("connect retry one times", e);
                clusterClient = onConnected();
                nodeValue = clusterClient.getString(this.symbolFilePath);
            }
            // Any value other than exactly "1" triggers a full load.
            if (!hasLoader.equals(nodeValue)) {
                //将入参转换为NodeInfo对象
                Map<String, NodeInfo> nodeMap = new HashMap<String, NodeInfo>(32);
                PathMatchingResourcePatternResolver resolver =
                        new PathMatchingResourcePatternResolver(getClass().getClassLoader());

                String[] paths = path.split(",");
                for (String currentPath : paths) {
                    String[] resourcePath = currentPath.trim().split("\\|");
                    Map<String, NodeInfo> curNodeMap = getNodeMapFromResourcePath(resolver, resourcePath[0],
                            resourcePath[1]);
                    // For a key defined by more than one entry, the later entry's data wins but
                    // keeps the earlier entry's zk path.
                    mergeNodeMap(nodeMap, curNodeMap);
                }
                writeToZK(nodeMap);
                // The flag is written only after every node has been written, so a failure part
                // way through leaves it unset.
                clusterClient.setValue(this.symbolFilePath, hasLoader, null);
            }

        } catch (Exception e) {
            throw new RuntimeException("inner other Exception", e);
        } finally {
            //释放处理锁
            if (flag) {
                try {
                    // Release errors are swallowed so they do not hide the outcome of the try
                    // block.
                    processMutex.release();
                } catch (ClusterClientOperationException ignore) {
                }
            }
        }

    }

    /**
     * Copies curNodeMap into nodeMap. On a key collision the newer NodeInfo replaces the older one
     * but takes the older path, so a key is always written under the path of the first entry that
     * defined it. Example: key a read from /x and then from /y is stored with the /y data at /x,
     * and a warning is logged. Identical paths replace silently.
     */
    private void mergeNodeMap(Map<String, NodeInfo> nodeMap, Map<String, NodeInfo> curNodeMap) {
        for (Map.Entry<String, NodeInfo> nodeEntry : curNodeMap.entrySet()) {
            //如果该key已存在，判断是否是一个目录，且是否是同一个目录，只有在不同时，才打日志，并设置正确的目录
            String key = nodeEntry.getKey();
            NodeInfo nodeInfo = nodeEntry.getValue();
            NodeInfo oldNodeInfo = nodeMap.put(key, nodeInfo);
            if (oldNodeInfo != null && !StringUtils.equals(oldNodeInfo.getPath(), nodeInfo.getPath())) {
                logger.warn("Path conflicted. key[" + key + "], path1[" + oldNodeInfo.getPath() + "], path2["
                        + nodeInfo.getPath() + "].");
                nodeInfo.setPath(oldNodeInfo.getPath());
            }
        }
    }

    /**
     * Resolves the pattern under platform/, domain/, custom/ and the classpath root, in that
     * order, and merges every matched file into one map. Because putAll overwrites, a key from a
     * later resource replaces the same key from an earlier one, so root-level files take
     * precedence over custom, domain and platform.
     */
    private Map<String, NodeInfo> getNodeMapFromResourcePath(ResourcePatternResolver resolver,
            String localResourcePath, String zkPath) throws IOException {

        //获取所有的文件
        List<Resource> resources = new ArrayList<Resource>(10);
        Collections.addAll(resources, resolver.getResources("classpath*:platform/" + localResourcePath));
        Collections.addAll(resources, resolver.getResources("classpath*:domain/" + localResourcePath));
        Collections.addAll(resources, resolver.getResources("classpath*:custom/" + localResourcePath));
        Collections.addAll(resources, resolver.getResources("classpath*:" + localResourcePath));

        Map<String, String> properties = new HashMap<String, String>(16);
        for (Resource resource : resources) {
            properties.putAll(readDatafromResource(resource));
        }
        return buildNodeData(properties, zkPath);
    }

    /**
     * 将读取到的文件数据读入到map里.
     *
     * @param resource 配置资源文件
     * @return 存放系统配置信息的map
     */
    @VisibleForTesting
    Map<String, String> readDatafromResource(Resource resource) {
        // Loads the resource as UTF-8 properties and copies every key with its string value.
        Map<String, String> dataMap = new HashMap<String, String>(16);

        InputStreamReader reader = null;
        InputStream is = null;
        try {
            is = resource.getInputStream();
            reader = new InputStreamReader(is, DEFAULT_ENCODING);
            Properties properties = new Properties();
            properties.load(reader);

            Set<Object> keySet = properties.keySet();
            for (Object key : keySet) {
                dataMap.put(key.toString(), properties.getProperty(key.toString()));
            }
        } catch (Exception e) {
            // Rethrows any failure unchecked, so the return below is reached only on success.
            Throwables.propagate(e);
        } finally {
            // Closes the reader and then the stream, ignoring close failures.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                    //ignore
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                    //ignore
                }
            }
        }
        return dataMap;
    }

    /**
     * 根据dataMap和zkPath生成需要写入zk的节点数据.
     *
     * @param dataMap 配置文件读取到的数据
     * @param zkPath  zk路径
     * @return node data map
     */
    @VisibleForTesting
    Map<String, NodeInfo> buildNodeData(Map<String, String> dataMap, String zkPath) {

        // The shared immutable empty map is returned; mergeNodeMap only reads it.
        if (MapUtils.isEmpty(dataMap)) {
            return Collections.emptyMap();
        }

        Map<String, NodeInfo> nodeMap = new HashMap<String, NodeInfo>(16);
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            // Keys with a metadata suffix are not nodes themselves; they are used only through the
            // lookups below for their base key.
            if (key.endsWith(SUFFIX_TYPE) ||
                    key.endsWith(SUFFIX_KIND) ||
                    key.endsWith(SUFFIX_NAME) ||
                    key.endsWith(SUFFIX_NAME_CN) ||
                    key.endsWith(SUFFIX_DESC) ||
                    key.endsWith(SUFFIX_DESC_CN) ||
                    key.endsWith(SUFFIX_VALIDATOR) ||
                    key.endsWith(SUFFIX_IS_HIDDEN) ||
                    key.endsWith(SUFFIX_SEPARATOR) ||
                    key.endsWith(SUFFIX_FIELDS)) {
                continue;
            }

            String type = dataMap.get(key + SUFFIX_TYPE);
            String kind = dataMap.get(key + SUFFIX_KIND);

            NodeInfo nodeInfo = null;
            // Only a type of exactly "table" yields a TableNodeInfo; a missing or different type
            // yields an ItemNodeInfo.
            if ("table".equals(type)) {
                nodeInfo = generateTableNodeInfo(key, dataMap);
            } else {
                nodeInfo = generateItemNodeInfo(key, dataMap);
            }

            // kind is env only for the exact value env; anything else, including absent, becomes
            // service.
            nodeInfo.setKind("env".equals(kind) ? "env" : "service");  //默认为service
            // Every node from one resource path gets that path here; mergeNodeMap may later
            // replace it.
            nodeInfo.setPath(zkPath);
            // The raw property value is stored, and desc and descCN are set for both node types,
            // while name, validator and isHidden are set only on items.
            nodeInfo.setValue(entry.getValue());
            nodeInfo.setDesc(dataMap.get(key + SUFFIX_DESC));
            nodeInfo.setDescCN(dataMap.get(key + SUFFIX_DESC_CN));

            nodeMap.put(key, nodeInfo);
        }

        return nodeMap;
    }

    /**
     * The separator is copied as given, or null if absent. When .fields is present, one Field is
     * made per '|'-separated key, in order: t.fields=a|b gives fields a and b, with metadata taken
     * from t.a.name, t.b.name and so on. StringUtils.split drops empty tokens, so a||b still gives
     * two fields. Without .fields, neither fieldIndex nor fields is set.
     */
    private TableNodeInfo generateTableNodeInfo(String key, Map<String, String> dataMap) {
        TableNodeInfo tableNodeInfo = new TableNodeInfo();
        tableNodeInfo.setSeparator(dataMap.get(key + SUFFIX_SEPARATOR));

        String fieldIndex = dataMap.get(key + SUFFIX_FIELDS);
        if (StringUtils.isNotEmpty(fieldIndex)) {
            tableNodeInfo.setFieldIndex(fieldIndex);
            String[] fieldKeys = StringUtils.split(fieldIndex, FIELD_SEPARATOR);
            tableNodeInfo.setFields(new ArrayList<Field>(fieldKeys.length));
            for (String fieldKey : fieldKeys) {
                tableNodeInfo.getFields().add(generateField(key, fieldKey, dataMap));
            }
        }

        return tableNodeInfo;
    }

    /**
     * Per-field keys such as t.a.desc also end in a metadata suffix, so buildNodeData never turns
     * them into nodes.
     */
    private Field generateField(String key, String fieldKey, Map<String, String> dataMap) {
        Field field = new Field();
        String fieldFullKey = key + PROPERTY_SEPARATOR + fieldKey;
        field.setKey(fieldKey);
        field.setName(dataMap.get(fieldFullKey + SUFFIX_NAME));
        field.setNameCN(dataMap.get(fieldFullKey + SUFFIX_NAME_CN));
        field.setDesc(dataMap.get(fieldFullKey + SUFFIX_DESC));
        field.setDescCN(dataMap.get(fieldFullKey + SUFFIX_DESC_CN));
        field.setValidator(dataMap.get(fieldFullKey + SUFFIX_VALIDATOR));

        // Same yes/no rule as for items: anything but yes is stored as no.
        String isHidden = dataMap.get(fieldFullKey + SUFFIX_IS_HIDDEN);
        if (!YES.equals(isHidden)) {
            isHidden = NO;
        }
        field.setIsHidden(isHidden);

        return field;
    }

    /**
     * Item nodes carry name, nameCN, validator and isHidden at node level, which table nodes keep
     * only per field.
     */
    private ItemNodeInfo generateItemNodeInfo(String key, Map<String, String> dataMap) {
        ItemNodeInfo itemNodeInfo = new ItemNodeInfo();
        itemNodeInfo.setName(dataMap.get(key + SUFFIX_NAME));
        itemNodeInfo.setNameCN(dataMap.get(key + SUFFIX_NAME_CN));
        itemNodeInfo.setValidator(dataMap.get(key + SUFFIX_VALIDATOR));

        String isHidden = dataMap.get(key + SUFFIX_IS_HIDDEN);
        if (!YES.equals(isHidden)) {
            isHidden = NO;
        }
        itemNodeInfo.setIsHidden(isHidden);

        return itemNodeInfo;
    }

    /**
     * 根据nodeData将不同类型的数据转换为JSON存储在zk上.
     *
     * @param nodeMap 写入的数据
     * 数据格式:
     * 节点key: (其他需要加上前缀,例如ptms.demo/)
     * {
     * <p>
     * "type":"table",             --节点类型
     * "separator":"|",            --分隔符，仅对table类型有效
     * "kind":"env",               --数据类型，值为 env 或者 service
     * "path":"/config/ptms",      --路径
     * "value":"12233",         --数据
     * "name":"",                  --名字
     * "desc":"",                  --描述
     * "fields":[
     * {"key":"rainLevel", "value":"", "desc":""},
     * {"key":"temperature", "value":"", "desc":""},
     * {"key":"windLevel", "value":"", "desc":""}
     * ]
     * }
     */
    private void writeToZK(Map<String, NodeInfo> nodeMap) {

        if (MapUtils.isEmpty(nodeMap)) {
            return;
        }

        for (Map.Entry<String, NodeInfo> entry : nodeMap.entrySet()) {
            String key = entry.getKey();
            NodeInfo nodeInfo = entry.getValue();

            // Joins path and key, adding one '/' only when the path lacks a trailing slash:
            // /config/app and db.url give /config/app/db.url. The path needs at least one
            // character for charAt to work.
            StringBuilder path = new StringBuilder(nodeInfo.getPath());
            if (path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }

            // Each node is serialized by JSONUtils and created as a persistent node.
            clusterClient.create(path.append(key).toString(), JSONUtils.toJSONString(nodeInfo, true), CreateMode.CREATE_MODE_PERSISTENT);
        }
    }

    /**
     * Unlike loadFromPathToZK, this method neither checks nor sets the symbol node and is not
     * synchronized. It writes on every call that gets the lock within ten seconds, and returns
     * silently otherwise.
     */
    @Override
    public void loadFromErrorResourcePathToZK(String path) {
        //如果路径为空，直接返回.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        clusterClient = onConnected();

        //分布式锁service名
        DefaultDistriProcessMutex processMutex =
                new DefaultDistriProcessMutex(clusterClient, "/config/lock/resourceLock/" + connectionName);

        boolean flag = false;
        try {
            //获取处理锁
            if (processMutex.acquire(10L, TimeUnit.SECONDS)) {
                //表示已经获取了锁
                flag = true;
                writeErrorCode2ZK(path);
            }
        } catch (Exception e) {
            throw new RuntimeException("inner other Exception", e);
        } finally {
            //释放处理锁
            if (flag) {
                try {
                    processMutex.release();
                } catch (Exception ignore) {
                }
            }
        }

    }

    /**
     * Parses comma-separated file|zkPath pairs and groups the files by zk path:
     * "a.info|/config/e,b.info|/config/e" gives /config/e mapped to {a.info, b.info}. Empty
     * entries are only logged, and entries without '|' are skipped.
     */
    private void writeErrorCode2ZK(String pathStr) throws Exception {

        //resource:/config/ecs/errorCode.info|/config/ecs/errorCode
        String[] resources = pathStr.trim().split(",");
        Map<String, HashSet<String>> resourcePathMap = new HashMap<String, HashSet<String>>();

        for (int i = 0; i < resources.length; i++) {

            if (StringUtils.isEmpty(resources[i])) {
                //表示errorCoderesourcePath没有配置
                logger.info("errorCoderesourcePath is null, plz check zk-cluster.xml. ");
            } else if (resources[i].contains("|")) {
                // Only the whole string is trimmed, not each entry or either side of '|', so
                // spaces around the bar stay in the zk path. readResourceFile trims the file name
                // itself.
                String[] resourcePaths = resources[i].trim().split("\\|");

                if (!resourcePathMap.containsKey(resourcePaths[1])) {
                    //初始值
                    resourcePathMap.put(resourcePaths[1], new HashSet<String>());
                }
                // The HashSet drops a file listed twice for the same zk path.
                resourcePathMap.get(resourcePaths[1]).add(resourcePaths[0]);

            }

        }

        logger.info("files need to write to zk  is  {}. ", resourcePathMap);
        // For each zk path, its files are concatenated in HashSet iteration order, each followed
        // by CRLF, and written as UTF-8 bytes in a single create call. A missing resource
        // contributes an empty string plus that CRLF.
        for (Map.Entry<String, HashSet<String>> nodeEntry : resourcePathMap.entrySet()) {
            String zkCfgPath = nodeEntry.getKey();
            HashSet<String> resourceFileSet = nodeEntry.getValue();
            StringBuffer resourceStr = new StringBuffer("");

            if (CollectionUtils.isNotEmpty(resourceFileSet)) {
                for (String resourceFile : resourceFileSet) {
                    resourceStr.append(readResourceFile(resourceFile)).append("\r\n");
                }

            }
            clusterClient.create(zkCfgPath, resourceStr.toString().getBytes(DEFAULT_ENCODING), CreateMode.CREATE_MODE_PERSISTENT);
            logger.info("write to zk  {}  ok , the content is   {}. ", zkCfgPath, resourceStr.toString());
        }

    }

    /**
     * Reads a classpath resource line by line and ends every line with CRLF. A missing resource or
     * a null class loader gives an empty string, and a null path gives null.
     */
    private String readResourceFile(String currentPath) throws IOException {
        BufferedReader in = null;
        InputStreamReader isr = null;
        InputStream is = null;
        StringBuffer resourceStr = new StringBuffer("");
        try {
            if (null == currentPath) {
                return null;
            }

            ClassLoader classLoader = DefaultZKPathLoader.class.getClassLoader();
            if (null != classLoader) {
                is = classLoader.getResourceAsStream(currentPath.trim());
            }

            if (null != is) {
                isr = new InputStreamReader(is, DEFAULT_ENCODING);
                in = new BufferedReader(isr);
            }

            if (null != in) {
                String line = "";
                while ((line = in.readLine()) != null) {
                    resourceStr.append(line + "\r\n");
                }
            }
        } finally {

            // Closes each of the three readers and streams in turn; close errors are only logged.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("Close buffered read failed.");
                }
            }
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    logger.error("Close buffered read failed.");
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error("Close buffered read failed.");
                }
            }
        }
        return resourceStr.toString();
    }

    /**
     * Asks a new factory for a client for this cluster and registers a listener. On CONNECTED or
     * RECONNECTED, the listener replaces the shared clusterClient with the client it receives, so
     * later writes use the current connection.
     */
    private ZKClusterClient onConnected() {
        return new DefaultZKClientFactory().getZKClusterClient(connectionName, new ZKClientConnectionListener() {
            @Override
            public void stateChanged(final ZKClusterClient client, final ConnectionState newState) {
                //连接建立或恢复时同步更新ZK实例
                synchronized (this) {
                    if (ConnectionState.RECONNECTED == newState || ConnectionState.CONNECTED == newState) {
                        DefaultZKPathLoader.this.clusterClient = client;
                    }
                }
            }

        });
    }
}
