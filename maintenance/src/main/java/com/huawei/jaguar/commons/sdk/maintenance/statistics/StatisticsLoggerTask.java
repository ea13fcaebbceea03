/*
 * Runs the log method of every AStatisticsLogger bean once per run. Spring first injects the
 * context through setApplicationContext, and then init must be called to load the beans into the
 * static checkers map. Without init, process finds the map empty and does nothing. Because
 * checkers is static, the latest successful init across all instances decides which loggers run.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StatisticsLoggerTask extends Thread implements ApplicationContextAware {
    /**
     * 统计信息记录日志
     */
    private static final DebugLog logger = LogFactory.getDebugLog("DEP_STATISTIC_LOG");

    /**
     * 统计信息记录类
     */
    private static Map<String, AStatisticsLogger> checkers = new HashMap<String, AStatisticsLogger>();

    /**
     * 获取spring框架的上下文
     */
    protected ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void init() {
        try {
            // If the context is still null or the lookup fails, the exception is logged and
            // checkers keeps its previous contents.
            checkers = applicationContext.getBeansOfType(AStatisticsLogger.class);
            if (checkers.isEmpty()) {
                logger.warn("No Statistics-Checker-Bean defined in spring factory. Check the configrations.");
            }
        } catch (BeansException e) {
            logger.error(
                    "Statistics-Checker-Bean found failed when spring factory use 'getBeansOfType' : "
                            + AStatisticsLogger.class, e);
        } catch (Exception e) {
            logger.error("Other exception when init Statistics-Checker-Bean", e);
        }
    }

    @Override
    public void run() {
        // Catching here stops a failing logger from ending the thread with an uncaught exception,
        // but the loggers after it are skipped for this run.
        try {
            process();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void process() {
        if (checkers.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, AStatisticsLogger>> iter = checkers
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, AStatisticsLogger> entry = iter.next();
            AStatisticsLogger checkerLogger = entry.getValue();
            checkerLogger.log();
        }
    }
}
