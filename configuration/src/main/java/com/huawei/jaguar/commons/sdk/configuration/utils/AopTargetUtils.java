/*
 * Unwraps Spring AOP proxies to reach the object they wrap.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import org.springframework.aop.framework.Advised;

/**
 * 获取Spring AOP代理背后的目标对象.
 */
public final class AopTargetUtils {

    private AopTargetUtils() {
    }

    /**
     * @return 代理的目标对象（多层代理时逐层取出）；不是代理时返回对象本身
     */
    public static Object getTarget(Object proxy) throws Exception {
        if (proxy instanceof Advised) {
            // Recursion peels one Advised layer per call until an object that is not a proxy is
            // reached.
            return getTarget(((Advised) proxy).getTargetSource().getTarget());
        }
        return proxy;
    }
}
