package com.huawei.jaguar.commons.sdk.maintenance.monitor.client;

import com.google.common.annotations.VisibleForTesting;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * On every context refresh, starts each MonitorChecker bean that the context holds and that has
 * not been started yet.
 */
public class DepMonitor implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent>
{
    private ApplicationContext applicationContext = null;

    public DepMonitor()
    {
    }

    @VisibleForTesting
    private void start()
    {
        // Relies on setApplicationContext having run first; Spring sets the context before it
        // publishes the refresh event.
        Map<String, MonitorChecker> checkMap = applicationContext.getBeansOfType(MonitorChecker.class);
        for (MonitorChecker checker : checkMap.values())
        {
            // Thread.start, so each checker's run() executes on its own thread. A later refresh
            // (e.g. of a child context) finds it started and leaves it.
            if (checker.getState() == Thread.State.NEW)
            {
                checker.start();
            }
        }
    }

    @Override
    @VisibleForTesting
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @VisibleForTesting
    public void onApplicationEvent(ContextRefreshedEvent event)
    {
        start();
    }

}
