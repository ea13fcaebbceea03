/*
 * A thread that samples JVM CPU load, heap usage and peak thread count and feeds each value into
 * its own SysStatusCount under the keys CPU, MEMORY and THREADS. init must run before run, because
 * process reads the map without a null check. Each call to run takes a single sample, and since
 * SysStatusCount keeps one delegatee per thread, samples taken on different threads are stored
 * separately. Readers get the counters through getMap.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 系统资源（CPU、内存、线程）状态采集线程
 */
public class SysStatusCollector extends Thread implements
        ApplicationContextAware {
    private static final DebugLog logger = LogFactory
            .getDebugLog("RESOURCE_PERF_LOG");

    protected ApplicationContext applicationContext;

    private Map<String, SysStatusCount> map;

    /**
     * {@inheritDoc}
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;

    }

    /**
     * init
     */
    public void init() {
        // The map is built only once, so repeated init calls keep the existing counters.
        if (null == map) {
            map = new ConcurrentHashMap<String, SysStatusCount>();
            map.put("MEMORY", new SysStatusCount());
            map.put("CPU", new SysStatusCount());
            map.put("THREADS", new SysStatusCount());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        try {
            // Any exception is logged and the sample is abandoned.
            process();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    private void process() {

        // 获取系统勘测工具
        OperatingSystemMXBean osmxBean = ManagementFactory
                .getOperatingSystemMXBean();
        // The CPU value is load average ×10000 per processor (parts per ten thousand, like the
        // memory rate). For example, a load of 3.0 on 4 processors gives 7500.
        int number = osmxBean.getAvailableProcessors();

        // Falling back to 1 processor avoids dividing by zero below.
        if (0 == number) {
            logger.warn("can not get cpu num, use default 1");
            number = 1;
        }
        // 负荷均值 * 10000/ 逻辑CPU数
        // 是一个平均负载，表示任务队列的平均长度 如果该值大于CPU数，表示整个系统的其他部分太忙了，或者硬件平台太慢
        map.get("CPU").update(
                (long) (osmxBean.getSystemLoadAverage() * 10000.0 / number));

        // Heap use is stored in parts per ten thousand of the maximum, e.g. 300 MB used of 1200 MB
        // gives 2500.
        MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
        // 堆内存使用率，使用量*10000/最大值(万分比表示)
        MemoryUsage usage = mbean.getHeapMemoryUsage();
        long physicalUse = usage.getUsed();
        long physicalTotal = usage.getMax();
        long rate = (long) (physicalUse * 1.0 / physicalTotal * 10000.0);
        map.get("MEMORY").update(rate);

        // 线程使用情况
        ThreadMXBean tmxBean = ManagementFactory.getThreadMXBean();
        // Peak count, not the current number of live threads.
        int threadscount = tmxBean.getPeakThreadCount();
        map.get("THREADS").update(threadscount);
    }

    /**
     * Returns the live map, not a copy, so callers read the same counters this thread updates.
     */
    public Map<String, SysStatusCount> getMap() {
        return map;
    }

}
