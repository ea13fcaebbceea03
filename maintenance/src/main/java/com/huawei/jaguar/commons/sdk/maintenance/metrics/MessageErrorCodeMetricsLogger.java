/*
 * Emits one error-code metrics line per cached message service on every sixth log() call, writing
 * to the EXTERNALINTF_ERRORCODE_PERF_LOG debug log. log() counts calls in kpiIntervalIndex and,
 * when it fires, calls doCheck(), which drains MessageMetricsCache.INSTANCE by removing each entry
 * as it formats it. The cache is the same singleton that MessageMetricsLogger drains, so an entry
 * taken by one logger is not seen by the other.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * 消息的错误码数量统计数据展示<br> 
 * <p>每调用log()六次打印一次，打印的维度是：应用类型、协议名、方法名、错误码和错误码类型。</p>
 */
public class MessageErrorCodeMetricsLogger extends AStatisticsLogger
        implements ApplicationContextAware {
    /**
     * logger
     */
    private static final DebugLog KPILOGGER = LogFactory.getDebugLog("EXTERNALINTF_ERRORCODE_PERF_LOG");
    
    private static final String FIELD_SEP = ",";
    
    private int kpiIntervalIndex;
    
    protected ApplicationContext applicationContext;
    
    public void init() {
        kpiIntervalIndex = 0;
    }
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;        
    }

    @Override
    public void log() {
        // Calls one to five only raise the index to 5; the sixth sees 5, resets it to 0 and logs,
        // so output comes on every sixth call.
        if (this.kpiIntervalIndex >= 5) {
            this.kpiIntervalIndex = 0;
            
            for (String serviceInfo : doCheck()) {
                KPILOGGER.info(serviceInfo);
            }
        } else {
            this.kpiIntervalIndex++;
        }    
    }

    @Override
    public List<String> doCheck() {
        return buildLogMsg();
    }

    private List<String> buildLogMsg() {
        List<String> list = new ArrayList<>();
        Set<String> serviceKeys = MessageMetricsCache.INSTANCE.getServiceKeySet();
        if (CollectionUtils.isEmpty(serviceKeys)) {// 判空
            return new ArrayList<String>(0);
        }
        for (String serviceKey : serviceKeys) {// 循环构造指标日志信息
            // Removing keys while iterating a ConcurrentHashMap key set view is allowed; null
            // means another caller removed the key first, so that key is skipped.
            MessageMetricsInfo messageMetricsInfo = MessageMetricsCache.INSTANCE.getAndRemove(serviceKey);
            if (messageMetricsInfo != null) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(messageMetricsInfo.getAppType() + FIELD_SEP);
                buffer.append(messageMetricsInfo.getProtocolName() + FIELD_SEP);
                buffer.append(messageMetricsInfo.getMethodName() + FIELD_SEP);
                buffer.append(messageMetricsInfo.getErrorCode() + FIELD_SEP);
                buffer.append(messageMetricsInfo.getErrorCodeType() + FIELD_SEP);
                buffer.append(messageMetricsInfo.getCount());
                // The line reads appType,protocolName,methodName,errorCode,errorCodeType,count,
                // and the AtomicLong count is rendered as its current number.
                list.add(buffer + "");
            }
        }
        return list;
    }
}
