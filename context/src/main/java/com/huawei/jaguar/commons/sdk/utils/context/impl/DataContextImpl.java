/*
 * Keeps all context values in one HashMap per instance, so each scoped overload ignores scope and
 * extensions and acts like its plain form.
 */
package com.huawei.jaguar.commons.sdk.utils.context.impl;

import com.huawei.jaguar.commons.sdk.utils.context.DataContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程级别的上下文实现，scope和extensions参数被忽略。
 */
public class DataContextImpl implements DataContext {
    /**
     * HashMap accepts null keys and values, and a stored null reads back the same as a missing
     * key.
     */
    private final Map<String, Object> ctx = new HashMap<String, Object>();

    @Override
    public void setContext(String key, Object obj) {
        ctx.put(key, obj);
    }

    @Override
    public void setContext(String key, Object obj, int scope, Object... extensions) {
        setContext(key, obj);
    }

    @Override
    public void addContexts(Map<String, Object> ctx) {
        this.ctx.putAll(ctx);
    }

    @Override
    public Object getContext(String key) {
        return ctx.get(key);
    }

    @Override
    public Object getContext(String key, int scope, Object... extensions) {
        return ctx.get(key);
    }

    @Override
    public Map<String, Object> getContexts() {
        // Returns the live map itself, so changes made by callers alter this context directly.
        return ctx;
    }

    @Override
    public Object removeAttribute(String key) {
        return ctx.remove(key);
    }

    @Override
    public void removeAttribute() {
        // Clears only this map, because request and session values are never stored here.
        ctx.clear();
    }

}
