/*
 * Reads and writes the isZKenv system property, which is shared across the whole process.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

/**
 * 启动环境判断工具类
 */
public abstract class ZKEnvUtils {

    public static final String NOT_ZK_ENV = "0";

    /**
     * 是否是非ZK启动环境
     * @return true: 系统属性isZKenv为"0"，非ZK环境
     */
    public static boolean isNotZKEnv() {

        // Only the exact string "0" means non-ZK; an unset property returns false.
        return NOT_ZK_ENV.equals(System.getProperty("isZKenv"));
    }

    /**
     * 设置应用是否是ZK应用
     * @param isZKEnv 0： 非ZK应用
     */
    public static void setZKEnv(String isZKEnv) {

        // System.setProperty throws NullPointerException for a null value.
        System.setProperty("isZKenv", isZKEnv);
    }
}
