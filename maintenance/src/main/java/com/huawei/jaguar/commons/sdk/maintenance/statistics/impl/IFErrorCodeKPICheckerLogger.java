/*
 * Writes the per-service error-code counts held in ErrorCodeFacade to the interface error-code KPI
 * log, but only on every sixth call to log(). A counter reset by init gates the output, and
 * doCheck builds one comma-separated line per item in the shared map.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.ErrorCodeFacade;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.ErrorCodeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/***
 * 本类为 统计接口错误码的监控日志实现
 *  针对错误码：   技术和非技术 2种错误码
 */
public class IFErrorCodeKPICheckerLogger extends AStatisticsLogger implements ApplicationContextAware{
	
	private static final String FIELD_SEP = ",";
	
	protected ApplicationContext applicationContext;
	//每调用5次 log() 后在下一次输出一次记录
	private int kpiIntervalIndex;
	
	private static final DebugLog KPILOGGER = LogFactory.getDebugLog("INTERFACE_ERRORCODE_PERF_LOG");

	public void init() {
		this.kpiIntervalIndex = 0;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)  throws BeansException {
		this.applicationContext = applicationContext;

	}

	@Override
	public void log() {
		// Trace after init: calls 1 to 5 raise the index to 5, call 6 resets it and writes, so
		// output appears on calls 6, 12 and so on.
		if (kpiIntervalIndex >= 5) {
			kpiIntervalIndex = 0;
			for (String serviceInfo : doCheck()) {
				KPILOGGER.info(serviceInfo);
			}
		} else {
			kpiIntervalIndex++;
		}
	}

	@Override
	public List<String> doCheck() {
		return buildLogMsg();
	}

	/**
	 * 构造KPI统计日志
	 */
	private List<String> buildLogMsg() {
		List<String> list = new ArrayList<String>();
		
    	ConcurrentMap<String, ErrorCodeItem> errorCodeMap = ErrorCodeFacade.INSTANCE.getErrorCodeMap();
        for(Map.Entry<String, ErrorCodeItem> entry : errorCodeMap.entrySet()) {
       	    ErrorCodeItem item = entry.getValue();
		    // Null items are skipped rather than written as lines.
		    if(null == item) {
		    	continue;
		    }
		    // Line format is service,errorCode,errorCodeType,count.
		    StringBuffer buffer = new StringBuffer("");
		    buffer.append(item.getServiceName() + FIELD_SEP);
		    buffer.append(item.getErrorCode() + FIELD_SEP);
		    buffer.append(item.getErrorCodeType() + FIELD_SEP);
		    buffer.append(item.getCount());
		    list.add(buffer + "");
		    }
		return list;
	}	
}
