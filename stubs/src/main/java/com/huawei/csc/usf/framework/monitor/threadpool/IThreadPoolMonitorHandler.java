// Stand-in for the RPC framework's thread-pool monitor callback, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.monitor.threadpool;

import java.util.List;

public interface IThreadPoolMonitorHandler
{
    void invoke(List<ThreadPoolMonitorInfo> monitorInfoList);
}
