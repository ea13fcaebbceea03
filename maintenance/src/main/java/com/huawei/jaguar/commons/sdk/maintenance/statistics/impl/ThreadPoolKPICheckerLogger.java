/*
 * Writes one comma-separated line for each monitored thread pool to THREADPOOL_PERF_LOG. Each
 * log() call updates the kpiIntervalIndex counter, and only every sixth call runs doCheck, which
 * delegates to buildLogMsg. buildLogMsg gets the pool responses from an IThreadPoolMonitorService
 * bean in the stored Spring context, so setApplicationContext must have run first.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool.IThreadPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool.ThreadPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ThreadPoolKPICheckerLogger extends AStatisticsLogger implements ApplicationContextAware
{

    private static final String FIELD_SEP = ",";

    protected ApplicationContext applicationContext;

    /**
     * Six-call cycle counter used by log(); init() and each write reset it.
     */
    private int kpiIntervalIndex;

    private static final DebugLog KPILOGGER = LogFactory.getDebugLog("THREADPOOL_PERF_LOG");

    private static final Logger logger = LoggerFactory.getLogger(ConnectionPoolKPICheckerLogger.class);

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException
    {
        this.applicationContext = applicationContext;
    }

    public void init()
    {
        this.kpiIntervalIndex = 0;
    }

    @Override
    public void log()
    {

        // Calls one to five only advance the counter; the sixth resets it and writes every line.
        if (this.kpiIntervalIndex >= 5)
        {
            this.kpiIntervalIndex = 0;
            List<String> infos = this.doCheck();
            for (String info : infos)
            {
                ThreadPoolKPICheckerLogger.KPILOGGER.info(info);
            }
        }
        else
        {
            this.kpiIntervalIndex += 1;
        }
    }

    @Override
    public List<String> doCheck()
    {
        return this.buildLogMsg();
    }

    private List<String> buildLogMsg()
    {
        List<String> list = new ArrayList<String>();

        List<ThreadPoolMonitorResponse> resultList = null;
        // Without the bean, resultList stays null, a warning is logged and an empty list is
        // returned, so log() writes nothing.
        if (this.applicationContext.containsBean("commons.threadPoolStaticDataService"))
        {
            IThreadPoolMonitorService threadPoolMonitorService =
                this.applicationContext.getBean("commons.threadPoolStaticDataService",
                    IThreadPoolMonitorService.class);
            resultList = threadPoolMonitorService.getDsThreadPoolMonitorResponse();
        }
        else
        {
            logger
                .warn("No IConnectionPoolMonitorService defined in spring factory. Check the configrations.");
        }

        if (CollectionUtils.isNotEmpty(resultList))
        {
            for (ThreadPoolMonitorResponse rsp : resultList)
            {
                // Null entries are skipped, and a null or empty result list produces no lines at
                // all.
                if (null == rsp)
                {
                    continue;
                }

                StringBuilder builder = new StringBuilder();

                // Field order: name, max pool size, core pool size, active, idle, queue capacity,
                // current queue size.
                builder.append(rsp.getThreadPoolName() + ThreadPoolKPICheckerLogger.FIELD_SEP);
                builder.append(rsp.getMaxPoolSize() + ThreadPoolKPICheckerLogger.FIELD_SEP);
                builder.append(rsp.getCorePoolSize() + ThreadPoolKPICheckerLogger.FIELD_SEP);
                builder.append(rsp.getCurrActiveNum() + ThreadPoolKPICheckerLogger.FIELD_SEP);
                builder.append(rsp.getCurrIdleNum() + ThreadPoolKPICheckerLogger.FIELD_SEP);
                builder.append(rsp.getQueueCapacity() + ThreadPoolKPICheckerLogger.FIELD_SEP);
                builder.append(rsp.getCurrQueueSize() + ThreadPoolKPICheckerLogger.FIELD_SEP);

                // Cuts from the last separator onward, dropping the trailing comma, e.g.
                // pool,10,5,3,2,100,0, becomes pool,10,5,3,2,100,0
                list.add(builder.substring(0, builder.lastIndexOf(ThreadPoolKPICheckerLogger.FIELD_SEP)) + "");
            }
        }

        return list;
    }

}
