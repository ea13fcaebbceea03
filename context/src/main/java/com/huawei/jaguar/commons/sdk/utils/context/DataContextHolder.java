/*
 * Gives each thread its own DataContextImpl, created on that thread's first getDataContext call
 * and kept for its later calls.
 */
package com.huawei.jaguar.commons.sdk.utils.context;

import com.huawei.jaguar.commons.sdk.utils.context.impl.DataContextImpl;

/**
 * <p>
 * 请求级、对话级或者线程级的变量利用
 * </p>
 */
public class DataContextHolder {
    private static final ThreadLocal<DataContext> ctx = new ThreadLocal<DataContext>() {
        @Override
        protected synchronized DataContext initialValue() {
            return new DataContextImpl();
        }
    };

    /**
     * Every call on the same thread returns the same instance.
     */
    public static DataContext getDataContext() {
        return ctx.get();
    }

}
