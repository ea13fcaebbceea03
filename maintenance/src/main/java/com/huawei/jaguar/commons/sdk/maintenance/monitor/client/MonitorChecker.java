/*
 * Base for health checkers that run as threads: Spring calls setApplicationContext on each bean,
 * and subclasses read the protected applicationContext to fetch other beans.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class MonitorChecker extends Thread implements ApplicationContextAware
{
    protected ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
