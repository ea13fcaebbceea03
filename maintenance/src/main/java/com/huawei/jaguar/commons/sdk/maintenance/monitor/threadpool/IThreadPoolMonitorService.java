/*
 * Declares two lookups, each returning one ThreadPoolMonitorResponse per pool from its own group
 * of thread pools.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool;

import java.util.List;

public interface IThreadPoolMonitorService {
    List<ThreadPoolMonitorResponse> getDsThreadPoolMonitorResponse();
    List<ThreadPoolMonitorResponse> getDSFThreadPoolMonitorResponse();
}
