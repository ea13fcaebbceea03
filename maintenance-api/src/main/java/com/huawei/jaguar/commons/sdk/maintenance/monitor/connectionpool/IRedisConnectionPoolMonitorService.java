/*
 * Supplies Redis connection pool monitoring state as a list of ConnectionPoolMonitorResponse
 * entries.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool;

import java.util.List;

public interface IRedisConnectionPoolMonitorService {

    /**
     * 获得Redis连接池的监控状态
     *
     * @return
     */
    public List<ConnectionPoolMonitorResponse> getConnPoolMonitorResponse();

}
