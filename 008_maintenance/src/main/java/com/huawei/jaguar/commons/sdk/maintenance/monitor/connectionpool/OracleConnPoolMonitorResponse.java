package com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool;

/**
 * Plain holder of one database connection pool's limits and live counts.
 */
public class OracleConnPoolMonitorResponse {

    private String connectionPoolName;
    private int maxActive;
    private int maxIdle;
    private int minIdle;
    private int currentActive;
    private int currentIdle;
    private long maxWait;

    public String getConnectionPoolName() {
        return connectionPoolName;
    }

    public void setConnectionPoolName(String connectionPoolName) {
        this.connectionPoolName = connectionPoolName;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public int getCurrentActive() {
        return currentActive;
    }

    public void setCurrentActive(int currentActive) {
        this.currentActive = currentActive;
    }

    public int getCurrentIdle() {
        return currentIdle;
    }

    public void setCurrentIdle(int currentIdle) {
        this.currentIdle = currentIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }
}
