/*
 * Sets the start delay and repeat period of a Spring scheduled executor task. The values come from
 * license.properties, with defaults of one minute and ten minutes in milliseconds. init must run
 * before the task is scheduled for these values to take effect.
 */
package com.huawei.jaguar.license.client.bypass;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

/**
 * 离线记录上报定时任务
 * 
 */
public class OfflineRecordReportTimer extends ScheduledExecutorTask{
	
    private final static DebugLog DEBUG_LOG = LoggerFactory.getDebugLog(OfflineRecordReportTimer.class);

    private Configuration config;
    
    /**
     * 初始化
     */
    public void init() {
    	long reportDelay = 60 * 1000 * 1L;
    	long reportPeriod = 60 * 1000 * 10L;
    	
        try {
        	config = new PropertiesConfiguration("license.properties");
            if(config.containsKey("offline.record.report.delay")){
            	reportDelay = config.getLong("offline.record.report.delay");
            }
            
            if(config.containsKey("offline.record.report.period")){
            	reportPeriod = config.getLong("offline.record.report.period");
            }
        } catch (Throwable e) {
            DEBUG_LOG.error("LicenseReportTimer init failed !", e);
        } 
        setPeriod(reportPeriod);
        setDelay(reportDelay);
    }
}
