/*
 * Reads the CPU, MEMORY and THREADS counters from the SysStatusCollector bean in the Spring
 * context, both to log them and to answer CheckOSStatusService load queries. log() writes one
 * resource line to RESOURCE_PERF_LOG through buildLogMsg, which also calls markCount and clear on
 * the counters it reads, so later queries see freshly emptied counters. The check and
 * current-value methods fetch the collector on each call and format the counter average divided by
 * 100 to two decimals, passing cpuPeak or memPeak to isOverLoad. setApplicationContext must run
 * first, because getResource reads the stored context.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SysStatusCollector;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SysStatusCount;
import com.huawei.jaguar.commons.sdk.maintenance.status.CheckOSStatusService;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OSStatusCheckerLogger extends AStatisticsLogger implements ApplicationContextAware,
    CheckOSStatusService
{
    private static final String FIELD_SEP = ",";

    /**
     * Scale applied to stored averages and memory values before formatting, e.g. 8250 becomes
     * 82.50.
     */
    private static final double PERCENT = 100.0;

    protected ApplicationContext applicationContext;

    /**
     * Threshold passed to isOverLoad by the CPU checks; memPeak plays the same role for MEMORY.
     */
    private int cpuPeak = 10;

    private int memPeak = 10;

    /**
     * Passed to markCount for MEMORY during buildLogMsg; cpuPercent is its CPU counterpart.
     */
    private int memPercent = 80;

    private int cpuPercent = 80;

    private static final DebugLog PERFLOGGER = LogFactory.getDebugLog("RESOURCE_PERF_LOG");

    public void init()
    {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException
    {
        this.applicationContext = applicationContext;
    }

    @Override
    public void log()
    {
        OSStatusCheckerLogger.PERFLOGGER.info(this.buildLogMsg());
    }

    @Override
    public List<String> doCheck()
    {
        // Returns null; the resource line is produced only through log().
        return null;
    }

    @Override
    public Pair<Boolean, String> checkCpuOverload()
    {
        // Requires a CPU entry in the collector map, because the lookup result is dereferenced
        // directly. An average of 4575 yields the pair (isOverLoad result, "45.75").
        return Pair.of(this.getResource().getMap().get("CPU").isOverLoad(
            this.cpuPeak),
            new DecimalFormat("0.00").format(this.getResource().getMap()
                .get("CPU").getAverage()
                / OSStatusCheckerLogger.PERCENT));
    }

    @Override
    public String getCurrentCPU()
    {
        return new DecimalFormat("0.00").format(this.getResource().getMap()
            .get("CPU").getAverage()
            / OSStatusCheckerLogger.PERCENT);
    }

    @Override
    public boolean isCpuOverload()
    {
        return this.getResource().getMap().get("CPU").isOverLoad(this.cpuPeak);
    }

    @Override
    public Pair<Boolean, String> checkMemOverload()
    {
        return Pair.of(this.getResource().getMap().get("MEMORY").isOverLoad(
            this.memPeak), new DecimalFormat("0.00").format(this.getResource().getMap()
            .get("MEMORY").getAverage()
            / OSStatusCheckerLogger.PERCENT));
    }

    @Override
    public String getCurrentMem()
    {
        return new DecimalFormat("0.00").format(this.getResource().getMap()
            .get("MEMORY").getAverage()
            / OSStatusCheckerLogger.PERCENT);
    }

    @Override
    public boolean isMemOverload()
    {
        return this.getResource().getMap().get("MEMORY").isOverLoad(this.memPeak);
    }

    private String buildLogMsg()
    {

        SysStatusCollector sysSC = this.getResource();
        // memory max, min, avg followed by threads max, min, avg
        Long[] values = new Long[] { -1L, -1L, -1L, -1L, -1L, -1L };
        // A slot stays -1 when its key is absent, which prints as -0.01 for memory and -1 for
        // threads. Counters are cleared after they are read, so each line covers only the samples
        // since the previous log().
        for (String key : sysSC.getMap().keySet())
        {
            SysStatusCount count = sysSC.getMap().get(key);
            if ("MEMORY".equals(key))
            {
                values[2] = count.getAverage();
                values[0] = count.getMaxValue();
                values[1] = count.getMinValue();
                count.markCount(this.memPercent);
                count.clear();
            }
            else if ("THREADS".equals(key))
            {
                values[5] = count.getAverage();
                values[3] = count.getMaxValue();
                values[4] = count.getMinValue();
                count.clear();
            }
            else if ("CPU".equals(key))
            {
                count.markCount(this.cpuPercent);
                count.clear();
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            // The three memory values are scaled by 1/100 to two decimals, while thread values are
            // printed raw, and the last has no trailing separator, e.g.
            // 82.50,60.00,71.25,120,80,95
            if (i < 3)
            {
                buffer
                    .append(new DecimalFormat("0.00").format(values[i] / OSStatusCheckerLogger.PERCENT)
                        + OSStatusCheckerLogger.FIELD_SEP);
            }
            else if (i < 5)
            {
                buffer.append(values[i] + OSStatusCheckerLogger.FIELD_SEP);
            }
            else
            {
                buffer.append(values[i]);
            }
        }
        return buffer.toString();
    }

    public int getCpuPeak()
    {
        return this.cpuPeak;
    }

    public void setCpuPeak(int cpuPeak)
    {
        this.cpuPeak = cpuPeak;
    }

    public int getMemPeak()
    {
        return this.memPeak;
    }

    public void setMemPeak(int memPeak)
    {
        this.memPeak = memPeak;
    }

    public int getMemPercent()
    {
        return this.memPercent;
    }

    public void setMemPercent(int memPercent)
    {
        this.memPercent = memPercent;
    }

    public int getCpuPercent()
    {
        return this.cpuPercent;
    }

    public void setCpuPercent(int cpuPercent)
    {
        this.cpuPercent = cpuPercent;
    }

    private SysStatusCollector getResource()
    {

        // Looked up in the context on every call rather than cached; Spring throws if no bean of
        // that name exists.
        return (SysStatusCollector) this.applicationContext.getBean("commons.sysStatusCollector");
    }

}
