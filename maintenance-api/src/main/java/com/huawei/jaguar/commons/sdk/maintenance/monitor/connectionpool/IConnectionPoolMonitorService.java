package com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool;

import java.util.List;

/**
 * Responsible for Oracle or Redis connectionpool monitoring.
 *
 * @deprecated
 */
@Deprecated
public interface IConnectionPoolMonitorService {

    /**
     * Get Redis connection pool monitoring properties.
     * 
     * @return A List of connection pool monitoring instances
     */
    public List<ConnectionPoolMonitorResponse> getRedisConnPoolMonitorResponse();

    /**
     * Get Oracle connection pool monitoring properties.
     * 
     * @return A List of connection pool monitoring instances
     */
    public List<OracleConnPoolMonitorResponse> getOracleConnPoolMonitorResponse();

}
