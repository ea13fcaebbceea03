/*
 * Turns a list of ThreadPoolMonitorInfo records into ThreadPoolMonitorResponse records and
 * publishes them as a static list, which getDsfThreadPoolMonitorRsp hands out. invoke sends each
 * record through convert. convert splits the record's toString text into key and value pieces and
 * reads the counts from the value positions. It then finds the ExecutePoolManager pool with the
 * same bean name and adds that pool's configured sizes, each multiplied by its fork count. The
 * finished list replaces the shared volatile field in one assignment, so readers see either the
 * old list or the new complete one.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool;

import com.huawei.csc.usf.framework.executor.ExecutePoolManager;
import com.huawei.csc.usf.framework.executor.ExecuteThreadPool;
import com.huawei.csc.usf.framework.monitor.threadpool.IThreadPoolMonitorHandler;
import com.huawei.csc.usf.framework.monitor.threadpool.ThreadPoolMonitorInfo;

import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSFThreadPoolMonitorHandler implements IThreadPoolMonitorHandler {

    private static final Logger logger = LoggerFactory.getLogger(DSFThreadPoolMonitorHandler.class);

    /**
     * Callers get this list itself, not a copy; each non-empty invoke fills a new list and then
     * puts it in place of this one.
     */
    private static volatile List<ThreadPoolMonitorResponse> dsfThreadPoolMonitorRsp;
    /**
     * convert needs at least this many split pieces so that index 9 exists; for the text
     * k0=pool,k1=2,k2=3,k3=0,k4=7 the split gives ten pieces, and the odd indices below pick pool,
     * 2, 3, 0 and 7.
     */
    private static final int DSF_POOL_DATA_ALL_COUNT = 10;
    private static final int THREAD_POOL_NAME_INDEX = 1;
    private static final int ACTIVE_NUM_INDEX = 3;
    private static final int IDLE_NUM_INDEX = 5;
    private static final int QUEUE_SIZE_INDEX = 7;
    private static final int AVG_WAIT_INDEX = 9;

    static {
        // Starts with an empty list, so the getter never returns null, even before the first
        // invoke.
        dsfThreadPoolMonitorRsp = new Vector<ThreadPoolMonitorResponse>(
                10);
    }

    public void invoke(List<ThreadPoolMonitorInfo> monitorInfoList) {
        // A null or empty input keeps the last published list in place.
        if (!CollectionUtils.isEmpty(monitorInfoList)) {
            List<ThreadPoolMonitorResponse> rspList = new Vector<ThreadPoolMonitorResponse>(10);
            for (ThreadPoolMonitorInfo threadMonitorInfo : monitorInfoList) {
                rspList
                        .add(convert(threadMonitorInfo));
            }
            dsfThreadPoolMonitorRsp = rspList;
        }
    }

    public static List<ThreadPoolMonitorResponse> getDsfThreadPoolMonitorRsp() {
        return dsfThreadPoolMonitorRsp;
    }

    private ThreadPoolMonitorResponse convert(
            ThreadPoolMonitorInfo threadPoolMonitorInfo) {
        // A null record, or text too short to split, gives null, and invoke adds that null to the
        // list as it is.
        if (null == threadPoolMonitorInfo) {
            return null;
        }
        ThreadPoolMonitorResponse rsp = new ThreadPoolMonitorResponse();

        String[] fields = threadPoolMonitorInfo.toString().split("=|,|]");
        if (fields.length < DSF_POOL_DATA_ALL_COUNT) {
            logger.error("The ThreadPoolMonitorInfo string format is not correct :"
                    + threadPoolMonitorInfo.toString());
            return null;
        }

        try {
            rsp.setThreadPoolName(fields[THREAD_POOL_NAME_INDEX]);
            ExecuteThreadPool pool = getThreadPool(fields[THREAD_POOL_NAME_INDEX]);
            if (null != pool) {
                // If no pool matches, these three sizes stay 0; for example, a max of 20 with a
                // fork of 3 gives 60.
                rsp.setMaxPoolSize(pool.getMaxPoolSize() * pool.getFork());
                rsp.setQueueCapacity(pool.getMaxQueueSize() * pool.getFork());
                rsp.setCorePoolSize(pool.getCorePoolSize() * pool.getFork());
            }
            // If a parse fails, it is logged and the partly filled response is still returned,
            // with the later counts left at 0.
            rsp.setCurrActiveNum(Integer.parseInt(fields[ACTIVE_NUM_INDEX]));
            rsp.setCurrIdleNum(Integer.parseInt(fields[IDLE_NUM_INDEX]));
            rsp.setCurrQueueSize(Integer.parseInt(fields[QUEUE_SIZE_INDEX]));
            rsp.setAvgWaitingMillis(Long.parseLong(fields[AVG_WAIT_INDEX]));
        } catch (NumberFormatException e) {
            logger.error(
                    "DSFThreadPoolMonitorHandler occur an error :", e);
        }

        return rsp;
    }

    private ExecuteThreadPool getThreadPool(String threadPoolBeanName) {
        List<ExecuteThreadPool> dsfThreadPools = ExecutePoolManager
                .getInstance().getAllExecutePool();
        for (ExecuteThreadPool pool : dsfThreadPools) {
            if (pool.getBeanName().equals(threadPoolBeanName)) {
                return pool;
            }
        }
        return null;
    }

}
