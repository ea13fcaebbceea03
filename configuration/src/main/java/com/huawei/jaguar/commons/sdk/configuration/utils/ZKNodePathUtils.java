/*
 * Helpers for slash-separated ZooKeeper node paths.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import org.apache.commons.lang.StringUtils;

/**
 * zk节点路径工具.
 */
public final class ZKNodePathUtils {
    private static final String SEPARATOR = "/";

    private ZKNodePathUtils() {
    }

    /**
     * 父节点路径："/a/b" 为 "/a"，"/a" 为 "/"；根节点或没有'/'的路径为null.
     */
    public static String getParentPath(String path) {
        // Null, empty, "/" and paths with no slash at all have no parent.
        if (StringUtils.isEmpty(path) || SEPARATOR.equals(path) || path.lastIndexOf('/') < 0) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // "/a" has its slash at index 0 and yields "/"; "/a/b" cuts at index 2 and yields "/a".
        return index == 0 ? SEPARATOR : path.substring(0, index);
    }

    /**
     * 节点名（路径最后一段）："/a/b" 为 "b".
     */
    public static String getPathName(String path) {
        // A path without '/' gives lastIndexOf -1, so the whole string comes back: "abc" yields
        // "abc".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 拼接子节点路径："/a" 与 "b" 为 "/a/b"，"/" 与 "b" 为 "/b".
     */
    public static String makePath(String parent, String child) {
        // A parent that already ends in "/" gets no second one, so "/" and "b" give "/b", not
        // "//b".
        return parent.endsWith(SEPARATOR) ? parent + child : parent + SEPARATOR + child;
    }
}
