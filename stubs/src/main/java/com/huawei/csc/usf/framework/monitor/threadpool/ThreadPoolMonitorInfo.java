// Stand-in for the RPC framework's thread-pool monitor record, written from the project's calls; not vendor code.
// Callers read it through toString(): "[name=v, activeNum=v, idleNum=v, queueSize=v, avgWaitingMillis=v]".
package com.huawei.csc.usf.framework.monitor.threadpool;

public class ThreadPoolMonitorInfo
{
    private final String threadPoolName;

    private final int activeNum;

    private final int idleNum;

    private final int queueSize;

    private final long avgWaitingMillis;

    public ThreadPoolMonitorInfo(String threadPoolName, int activeNum, int idleNum, int queueSize,
        long avgWaitingMillis)
    {
        this.threadPoolName = threadPoolName;
        this.activeNum = activeNum;
        this.idleNum = idleNum;
        this.queueSize = queueSize;
        this.avgWaitingMillis = avgWaitingMillis;
    }

    @Override
    public String toString()
    {
        return "ThreadPoolMonitorInfo [threadPoolName=" + threadPoolName + ", activeNum=" + activeNum
            + ", idleNum=" + idleNum + ", queueSize=" + queueSize + ", avgWaitingMillis=" + avgWaitingMillis + "]";
    }
}
