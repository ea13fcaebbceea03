/*
 * Looks up a configuration string by key for placeholder resolution.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

/**
 * PropertyPlaceholderConfigurer的ZK扩展接口
 */
public interface ZKPropertyPlaceholder {

    String getString(String key);
}
