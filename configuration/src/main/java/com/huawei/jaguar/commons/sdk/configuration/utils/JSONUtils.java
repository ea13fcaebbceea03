/*
 * Thin wrapper over fastjson for reading and writing JSON.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON读写工具（基于fastjson）.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    /**
     * 将JSON文本转为对象.
     *
     * @return 对象；文本为空或不是JSON对象时返回null
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        // Every RuntimeException from fastjson, such as on plain text, becomes null, so callers
        // treat null as "not JSON".
        try {
            return JSON.parseObject(text, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 将对象转为JSON文本.
     *
     * @param pretty 是否格式化输出
     */
    public static String toJSONString(Object object, boolean pretty) {
        return JSON.toJSONString(object, pretty);
    }
}
