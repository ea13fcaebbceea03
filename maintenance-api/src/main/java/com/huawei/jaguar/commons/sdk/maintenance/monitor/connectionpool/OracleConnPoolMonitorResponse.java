package com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool;

/**
 * Plain holder of one database connection pool's limits and live counts.
 */
public class OracleConnPoolMonitorResponse extends ConnectionPoolMonitorResponse {

    private int maxActive;

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }
}
