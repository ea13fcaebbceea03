/*
 * Holds one thread pool's configured sizes and current load as a plain bean, which
 * ThreadPoolMonitorServiceImpl and DSFThreadPoolMonitorHandler fill in.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool;

public class ThreadPoolMonitorResponse {
    private String threadPoolName;
    /**
     * Numeric fields start at 0 and keep that value when a producer does not set them, as happens
     * when no matching pool is found.
     */
    private long corePoolSize;
    private long maxPoolSize;
    /**
     * For DSF pools this is the per-fork maximum queue size times the fork count; for a
     * ThreadPoolExecutor it is the queued tasks plus the remaining capacity.
     */
    private long queueCapacity;
    private int currActiveNum;
    /**
     * Computed as pool size minus active count, and summed over the executors for DSF pools.
     */
    private int currIdleNum;
    private long currQueueSize;
    /**
     * Only DSFThreadPoolMonitorHandler sets this field; the other producers leave it at 0.
     */
    private long avgWaitingMillis;

    public String getThreadPoolName() {
        return threadPoolName;
    }

    public void setThreadPoolName(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    public long getCorePoolSize() {
        return corePoolSize;
    }

    public void setCorePoolSize(long corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public long getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(long maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public long getQueueCapacity() {
        return queueCapacity;
    }

    public void setQueueCapacity(long queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    public int getCurrActiveNum() {
        return currActiveNum;
    }

    public void setCurrActiveNum(int currActiveNum) {
        this.currActiveNum = currActiveNum;
    }

    public int getCurrIdleNum() {
        return currIdleNum;
    }

    public void setCurrIdleNum(int currIdleNum) {
        this.currIdleNum = currIdleNum;
    }

    public long getCurrQueueSize() {
        return currQueueSize;
    }

    public void setCurrQueueSize(long currQueueSize) {
        this.currQueueSize = currQueueSize;
    }

    public long getAvgWaitingMillis() {
        return avgWaitingMillis;
    }

    public void setAvgWaitingMillis(long avgWaitingMillis) {
        this.avgWaitingMillis = avgWaitingMillis;
    }
}
