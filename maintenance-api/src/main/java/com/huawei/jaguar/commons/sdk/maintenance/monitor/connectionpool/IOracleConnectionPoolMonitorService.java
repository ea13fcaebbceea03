package com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool;

import java.util.List;

/**
 * Oracle连接池监控接口
 *
 */
public interface IOracleConnectionPoolMonitorService {

    /**
     * 获得Oracle连接池的监控状态
     *
     * @return
     */
    public List<OracleConnPoolMonitorResponse> getOracleConnPoolMonitorResponse();

}
