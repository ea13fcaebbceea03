package com.huawei.jaguar.commons.sdk.utils.context;

import java.util.Map;

/**
 * Description:数据存储接口，用于存储临时变量，线程级别的存储变量,默认情况下是保存至线程级别，如果用户需要临时变量
 * 存储在请求级别或者是session级别，可以用对应的set/get
 */
public interface DataContext {
    /**
     * HTTP请求级别
     */
    public static final int SCOPE_REQUEST = 0;
    /**
     * 会话级别
     */
    public static final int SCOPE_SESSION = 1;
    /**
     * 同一个线程级别
     */
    public static final int SCOPE_THREAD = 2;

    /**
     * 设置上下文
     */
    public void setContext(String key, Object obj);

    /**
     * 设置上下文,当scope = SCOPE_REQUEST时，extensions[0]必须为ServletRequest。<br>
     * 当scope = SCOPE_SESSION时，extensions[0]必须为HTTPSession。
     * 如果SCOPE_REQUEST或者SCOPE_SESSION需要使用到extensions参数，必须传入对应的值，否则存储在线程级别(SCOPE_THREAD)。
     *
     * @param scope(SCOPE_REQUEST,SCOPE_SESSION,SCOPE_THREAD)
     */
    public void setContext(String key, Object obj, int scope, Object... extensions);

    /**
     * 添加上下文列表
     */
    public void addContexts(Map<String, Object> ctx);

    /**
     * 获取上下文
     */
    public Object getContext(String key);

    /**
     * 获取上下文
     *
     * @param scope(SCOPE_REQUEST, SCOPE_SESSION, SCOPE_THREAD)
     */
    public Object getContext(String key, int scope, Object... extensions);

    /**
     * 获取所有上下文
     */
    public Map<String, Object> getContexts();

    /**
     * 移除指定的属性
     */
    public Object removeAttribute(String key);

    /**
     * 移除所有属性，不管是HTTP请求级别、session级别还是thread级别都移除。
     */
    public void removeAttribute();
}
