/*
 * Builds one comma-separated KPI line for each service key that SDPStatisticFacade reports, and
 * writes those lines to the INTERFACE_PERF_LOG debug log. Each log() call updates the
 * kpiIntervalIndex counter, and only every sixth call runs doCheck, which delegates to
 * buildLogMsg. buildLogMsg reads each service's SDPServiceCountItem counters and TPS map and
 * appends the fields in a fixed order. getDelayRecordNew and getTpsRecordNew write the delay
 * buckets and the TPS extremes into the same buffer.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SDPServiceCountItem;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SDPStatisticFacade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class InterfaceKPICheckerLogger extends AStatisticsLogger implements ApplicationContextAware
{

    private static final String FIELD_SEP = ",";

    /**
     * Divisor for the per-line rate field: a request count of 300 gives 300 / 60 = 5.00.
     */
    private static final Long LOG_CYCLE = 60L;

    protected ApplicationContext applicationContext;

    /**
     * Number of log() calls since the last write; init() and each write reset it to 0.
     */
    private int kpiIntervalIndex;

    private static final DebugLog KPILOGGER = LogFactory.getDebugLog("INTERFACE_PERF_LOG");

    public void init()
    {
        this.kpiIntervalIndex = 0;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException
    {
        this.applicationContext = applicationContext;
    }

    /** {@inheritDoc} */
    @Override
    public void log()
    {

        // The counter runs from 0 to 5. After init, calls one to five raise it to 5, and the sixth
        // call resets it and logs, so a set of lines is written once every six calls.
        if (this.kpiIntervalIndex >= 5)
        {
            this.kpiIntervalIndex = 0;
            List<String> serviceInfos = this.doCheck();
            for (String serviceInfo : serviceInfos)
            {
                InterfaceKPICheckerLogger.KPILOGGER.info(serviceInfo);
            }
        }
        else
        {
            this.kpiIntervalIndex += 1;
        }

    }

    /** {@inheritDoc} */
    @Override
    public List<String> doCheck()
    {
        return this.buildLogMsg();
    }

    private List<String> buildLogMsg()
    {
        List<String> list = new ArrayList<String>();
        // Field order per line: service, requests, successes, getFailRequestNum, success rate, max
        // delay, min delay, average delay, delay buckets, max TPS, min TPS, requests per
        // LOG_CYCLE, getCurSessionNum, getTotalTecFailed, getTotalNonTecFailed; the last field has
        // no trailing separator.
        for (String serviceName : SDPStatisticFacade.INSTANCE.getSDPServiceKeys())
        {
            SDPServiceCountItem item =
                SDPStatisticFacade.INSTANCE.getSDPServiceCountItem(serviceName);
            StringBuffer buffer = new StringBuffer();
            buffer.append(serviceName + InterfaceKPICheckerLogger.FIELD_SEP);
            long totalNum = item.getRequestNum().longValue();
            long successNum = item.getSuccessResponseNum().longValue();
            long totalRspNum = item.getResponseNum().longValue();
            buffer.append(totalNum + InterfaceKPICheckerLogger.FIELD_SEP);
            buffer.append(successNum + InterfaceKPICheckerLogger.FIELD_SEP);
            buffer.append(item.getFailRequestNum() + InterfaceKPICheckerLogger.FIELD_SEP);

            DecimalFormat df = new DecimalFormat("0.00");
            // The success rate is measured against responses, not requests; with no responses the
            // field is fixed at 100.00, which avoids dividing by zero. Example: 90 successes out
            // of 120 responses gives 75.00.
            if (0 == totalRspNum)
            {
                buffer.append("100.00" + InterfaceKPICheckerLogger.FIELD_SEP);
            }
            else
            {
                buffer.append(df.format((successNum * 100.0) / totalRspNum)
                    + InterfaceKPICheckerLogger.FIELD_SEP);
            }

            long totalDelayTime = item.getDelayTime();
            buffer.append(item.getMaxDelayTime() + InterfaceKPICheckerLogger.FIELD_SEP);
            buffer.append(item.getMinDelayTime() + InterfaceKPICheckerLogger.FIELD_SEP);
            // Average delay is total delay divided by the response count, e.g. 4500 over 30
            // responses gives 150.00; with zero responses the literal 100.00 is written instead.
            if (0 == item.getResponseNum().longValue())
            {
                buffer.append("100.00" + InterfaceKPICheckerLogger.FIELD_SEP);
            }
            else
            {
                buffer.append(df.format(totalDelayTime * 1.0 / item.getResponseNum().longValue())
                    + InterfaceKPICheckerLogger.FIELD_SEP);
            }

            ConcurrentMap<String, AtomicLong> delayTimeMap = item.getDelaytimeMap();
            // Appends the five delay-bucket counts as a single comma-terminated field.
            getDelayRecordNew(delayTimeMap, buffer);

            ConcurrentMap<String, AtomicLong> tpsMap =
                SDPStatisticFacade.INSTANCE.getSDPServiceTPSMap(serviceName);
            // Appends max and min TPS as two fields; a null map from the facade still yields 0,0.
            getTpsRecordNew(tpsMap, buffer);

            // 集群总TPS（每分钟TPS）
            buffer.append(df.format(totalNum * 1.0 / InterfaceKPICheckerLogger.LOG_CYCLE)
                + InterfaceKPICheckerLogger.FIELD_SEP);
            buffer.append(item.getCurSessionNum() + InterfaceKPICheckerLogger.FIELD_SEP);
            buffer.append(item.getTotalTecFailed() + InterfaceKPICheckerLogger.FIELD_SEP);
            buffer.append(item.getTotalNonTecFailed());
            // Concatenating with an empty string converts the buffer into its String content.
            list.add(buffer + "");
        }
        return list;
    }

    private void getDelayRecordNew(ConcurrentMap<String, AtomicLong> delayTimeMap,
        StringBuffer buffer)
    {
        // Keys are built with String.valueOf, so 0.5 becomes "0.5" and the integers become "1",
        // "2" and "5"; these must match the keys used to fill delaytimeMap. Buckets are joined by
        // '#' and the group ends with the field separator, e.g. 0.5:3#1:7#2:1#5:0#5+:0,
        buffer.append("0.5:"
            + SDPStatisticFacade.getAtomicFromMap(delayTimeMap, String.valueOf(0.5)) + '#');
        buffer.append("1:"
            + SDPStatisticFacade.getAtomicFromMap(delayTimeMap, String.valueOf(1)) + '#');
        buffer.append("2:"
            + SDPStatisticFacade.getAtomicFromMap(delayTimeMap, String.valueOf(2)) + '#');
        buffer.append("5:"
            + SDPStatisticFacade.getAtomicFromMap(delayTimeMap, String.valueOf(5)) + '#');
        buffer.append("5+:" + SDPStatisticFacade.getAtomicFromMap(delayTimeMap, String.valueOf("5+"))
            + InterfaceKPICheckerLogger.FIELD_SEP);
    }

    /**
     * Appends the highest and lowest per-slot TPS counter as two fields. A null or empty map yields
     * "0,0,".
     */
    private void getTpsRecordNew(ConcurrentMap<String, AtomicLong> tpsMap, StringBuffer buffer)
    {
        long maxTps = 0;
        long minTps = 0;
        long totalTps = 0;
        if (null != tpsMap && !tpsMap.isEmpty())
        {
            // The minimum search starts at 999999 and keeps each smaller slot value; slots 4, 9
            // and 2 give max 9 and min 2.
            long tmpTps = 999999;
            for (Map.Entry<String, AtomicLong> entry : tpsMap.entrySet())
            {
                maxTps =
                    entry.getValue().longValue() > maxTps ? entry.getValue().longValue() : maxTps;
                tmpTps = entry.getValue().longValue() > tmpTps ? tmpTps : entry.getValue().longValue();
                totalTps += entry.getValue().longValue();
            }
            minTps = tmpTps;
        }

        buffer.append(maxTps + InterfaceKPICheckerLogger.FIELD_SEP);
        buffer.append(minTps + InterfaceKPICheckerLogger.FIELD_SEP);
    }
}
