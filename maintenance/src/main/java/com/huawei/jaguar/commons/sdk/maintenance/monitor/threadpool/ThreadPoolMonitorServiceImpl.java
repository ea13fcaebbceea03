/*
 * Builds monitoring records for two groups of pools on each call, with no caching. The first group
 * comes from the CommonsExecutors map, where each plain or Spring-wrapped ThreadPoolExecutor is
 * read directly. The second comes from ExecutePoolManager, whose pools may run several executors
 * and are reported as totals.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool;

import com.huawei.csc.usf.framework.executor.ExecutePoolManager;
import com.huawei.csc.usf.framework.executor.ExecuteThreadPool;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class ThreadPoolMonitorServiceImpl implements
        IThreadPoolMonitorService {

    private static final Logger logger = LoggerFactory.getLogger(ThreadPoolMonitorServiceImpl.class);

    /**
     * get the monitor info of Jaguar.
     * 
     * @return List<ThreadPoolMonitorResponse>
     */
    @Override
    public List<ThreadPoolMonitorResponse> getDsThreadPoolMonitorResponse() {
        List<ThreadPoolMonitorResponse> result = new ArrayList<ThreadPoolMonitorResponse>(10);
        // A null or empty map gives an empty list; the map is fetched a second time for the loop.
        if (MapUtils.isNotEmpty(CommonsExecutors.getThreadPools())) {
            for (Map.Entry<String, Executor> entry : CommonsExecutors.getThreadPools().entrySet()) {
                if (null != entry.getValue() && entry.getValue() instanceof ThreadPoolExecutor) {
                    result.add(buildThreadPoolMonitorRsp(entry.getKey(), (ThreadPoolExecutor) entry.getValue()));
                } else if (null != entry.getValue() && entry.getValue() instanceof ThreadPoolTaskExecutor) {
                    // Spring's wrapper is unwrapped to its underlying ThreadPoolExecutor, so both
                    // kinds go through the same builder.
                    result.add(buildThreadPoolMonitorRsp(entry.getKey(), ((ThreadPoolTaskExecutor) entry.getValue()).getThreadPoolExecutor()));
                } else {
                    // Any other executor type is skipped and adds no entry.
                    logger.debug("The Executor in map is null or is single DelegatedExecutorService.");
                    continue;
                }
            }
        }
        return result;
    }
    
    /**
     * Each getter reads live pool state at a slightly different moment, so the numbers are not one
     * consistent snapshot; avgWaitingMillis is never set here.
     */
    private ThreadPoolMonitorResponse buildThreadPoolMonitorRsp(String threadPoolName, ThreadPoolExecutor threadPool) {
        ThreadPoolMonitorResponse rsp = new ThreadPoolMonitorResponse();
        rsp.setThreadPoolName(threadPoolName);
        rsp.setCorePoolSize(threadPool.getCorePoolSize());
        rsp.setMaxPoolSize(threadPool.getMaximumPoolSize());
        rsp.setCurrActiveNum(threadPool.getActiveCount());
        // With 8 threads in the pool and 3 active, idle is 5.
        rsp.setCurrIdleNum(threadPool.getPoolSize() - threadPool.getActiveCount());
        // Current size plus remaining capacity gives the queue's total capacity; for example, 5
        // queued and 95 free gives 100. The long cast keeps the sum in 64 bits.
        rsp.setQueueCapacity((long) threadPool.getQueue().size()+threadPool.getQueue().remainingCapacity());
        rsp.setCurrQueueSize(threadPool.getQueue().size());
        return rsp;
    }

    @Override
    public List<ThreadPoolMonitorResponse> getDSFThreadPoolMonitorResponse() {
        List<ThreadPoolMonitorResponse> result = new ArrayList<ThreadPoolMonitorResponse>(10);
        if (null != ExecutePoolManager.getInstance().getAllExecutePool()) {
            for (ExecuteThreadPool pool : ExecutePoolManager.getInstance()
                    .getAllExecutePool()) {
                ThreadPoolMonitorResponse rsp = new ThreadPoolMonitorResponse();
                rsp.setThreadPoolName(pool.getBeanName());
                // Configured sizes are per fork, so each is multiplied by the fork count; for
                // example, a core size of 4 with a fork of 2 gives 8.
                rsp.setCorePoolSize(pool.getCorePoolSize() * pool.getFork());
                rsp.setMaxPoolSize(pool.getMaxPoolSize() * pool.getFork());
                rsp.setQueueCapacity(pool.getMaxQueueSize() * pool.getFork());
                // Live counts are summed over the pool's executors: active counts of 1 and 3 with
                // pool sizes of 4 and 4 give 4 active and 4 idle.
                for(ThreadPoolExecutor executor: pool.getThreadExecutor()){
                    rsp.setCurrActiveNum(rsp.getCurrActiveNum()+executor.getActiveCount());
                    rsp.setCurrIdleNum(rsp.getCurrIdleNum()+(executor.getPoolSize()-executor.getActiveCount()));
                    rsp.setCurrQueueSize(rsp.getCurrQueueSize()+executor.getQueue().size());
                }
                result.add(rsp);
            }
        }
        return result;
    }
}
