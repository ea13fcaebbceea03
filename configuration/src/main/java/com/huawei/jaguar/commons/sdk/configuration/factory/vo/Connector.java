/*
 * One connection entry of zk-cluster.xml, filled by ZKClusterFileParser through a Spring
 * BeanWrapper, so each XML attribute must match a property name here and its text must convert to
 * that property's type. String properties stay null and int properties stay 0 when their attribute
 * is absent.
 */
package com.huawei.jaguar.commons.sdk.configuration.factory.vo;

/**
 * zk-cluster.xml 中的一个zk连接.
 */
public class Connector {
    /**
     * 连接名
     */
    private String name;

    /**
     * zk连接串，如 127.0.0.1:2181
     */
    private String url;

    /**
     * 所属模块
     */
    private String module;

    /**
     * 预装载的配置文件，格式：file|zkPath,file|zkPath
     */
    private String resourcePath;

    /**
     * 预装载的错误码文件，格式：file|zkPath,file|zkPath
     */
    private String errorCoderesourcePath;

    /**
     * 标识配置已装载的节点
     */
    private String symbolNodePath;

    /**
     * 连接建立时创建并缓存、dump的节点，逗号分隔
     */
    private String initNodePath;

    /**
     * Boxed, so an absent attribute leaves null here, unlike the int timeouts and counts below,
     * which fall back to 0.
     */
    private Integer connectionTimeoutMs;

    /**
     * A primitive int: with no sessionTimeoutMs attribute it reads 0, and text such as "abc" fails
     * the whole parse.
     */
    private int sessionTimeoutMs;

    /**
     * Also 0 when absent; BeanWrapper parses the attribute text as an int.
     */
    private int retryIntervalMs;

    /**
     * Also 0 when absent; BeanWrapper parses the attribute text as an int.
     */
    private int retryTimes;

    /**
     * Also 0 when absent; BeanWrapper parses the attribute text as an int.
     */
    private int dumpFixedMinutes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getErrorCoderesourcePath() {
        return errorCoderesourcePath;
    }

    public void setErrorCoderesourcePath(String errorCoderesourcePath) {
        this.errorCoderesourcePath = errorCoderesourcePath;
    }

    public String getSymbolNodePath() {
        return symbolNodePath;
    }

    public void setSymbolNodePath(String symbolNodePath) {
        this.symbolNodePath = symbolNodePath;
    }

    public String getInitNodePath() {
        return initNodePath;
    }

    public void setInitNodePath(String initNodePath) {
        this.initNodePath = initNodePath;
    }

    public Integer getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public void setConnectionTimeoutMs(Integer connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
    }

    public int getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public void setSessionTimeoutMs(int sessionTimeoutMs) {
        this.sessionTimeoutMs = sessionTimeoutMs;
    }

    public int getRetryIntervalMs() {
        return retryIntervalMs;
    }

    public void setRetryIntervalMs(int retryIntervalMs) {
        this.retryIntervalMs = retryIntervalMs;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getDumpFixedMinutes() {
        return dumpFixedMinutes;
    }

    public void setDumpFixedMinutes(int dumpFixedMinutes) {
        this.dumpFixedMinutes = dumpFixedMinutes;
    }
}
