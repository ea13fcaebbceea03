/*
 * Helpers for the properties files used to update configuration. parse turns a UTF-8 properties
 * file into a map keyed by full node path, and getParentPath picks, from a connector's file|zkPath
 * list, the zkPath whose last segment equals a given type.
 */
package com.huawei.jaguar.commons.sdk.configuration.parser;

import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 解析更新配置所用的properties文件.
 */
public final class FileParser {

    private FileParser() {
    }

    /**
     * 读取文件中的配置项.
     *
     * @param file       properties文件（UTF-8）
     * @param parentPath 配置项的父节点路径
     * @return key为 parentPath + "/" + 文件中的key，value为文件中的值
     */
    public static Map<String, String> parse(String file, String parentPath) {
        Properties properties = new Properties();
        // A Reader in UTF-8 is used because Properties.load on a bare stream reads ISO-8859-1 and
        // would garble other characters.
        try (InputStream in = new FileInputStream(file)) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            // Any read failure, a missing file included, surfaces as IllegalArgumentException
            // carrying the file name.
            throw new IllegalArgumentException("can not read file " + file, e);
        }
        Map<String, String> result = new HashMap<String, String>(properties.size() * 2);
        for (String key : properties.stringPropertyNames()) {
            // parentPath "/x/service" and key "a.b" give "/x/service/a.b"; keys are not trimmed or
            // checked further.
            result.put(parentPath + "/" + key, properties.getProperty(key));
        }
        return result;
    }

    /**
     * 根据类型找父节点路径.
     *
     * @param resourcePath 连接的预装载配置，格式：file|zkPath,file|zkPath
     * @param type         类型，即zkPath的最后一段，如 resource
     * @return 该类型的zkPath，没有时为null
     */
    public static String getParentPath(String resourcePath, String type) {
        // resourcePath must not be null; entries are split on commas and trimmed.
        for (String entry : resourcePath.split(",")) {
            String[] fileAndPath = entry.trim().split("\\|");
            // Entries without '|' have one part and are skipped; for "a.properties|/x/resource,
            // b.properties|/x/service" and type "service", the second entry's path ends in
            // "service" and "/x/service" is returned. The first match wins.
            if (fileAndPath.length > 1 && type.equals(ZKNodePathUtils.getPathName(fileAndPath[1].trim()))) {
                return fileAndPath[1].trim();
            }
        }
        return null;
    }
}
