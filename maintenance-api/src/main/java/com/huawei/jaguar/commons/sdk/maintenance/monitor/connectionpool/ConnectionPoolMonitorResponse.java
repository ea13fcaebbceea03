/*
 * Mutable holder for one connection pool's monitoring snapshot: its name, size settings (maxTotal,
 * maxIdle, minIdle, maxWait) and current active, idle and waiting counts. Each field has a plain
 * getter and setter with no validation, and toString renders all eight values on one bracketed
 * line.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool;

public class ConnectionPoolMonitorResponse {

    /**
     * Stays null until set; toString then prints the text "null" for it.
     */
    private String connectionPoolName;
    private int maxTotal;
    private int maxIdle;
    private int minIdle;
    private int currentActive;
    private int currentIdle;
    private int currentWait;
    /**
     * Held as a long, while every other numeric field is an int; unset values read as 0.
     */
    private long maxWait;
    
    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public String getConnectionPoolName() {
        return connectionPoolName;
    }

    public void setConnectionPoolName(String connectionPoolName) {

        this.connectionPoolName = connectionPoolName;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(int maxTotal) {

        this.maxTotal = maxTotal;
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

    public int getCurrentWait() {

        return currentWait;
    }

    public void setCurrentWait(int currentWait) {

        this.currentWait = currentWait;
    }

    @Override
    public String toString() {

        // Fields appear in declaration order, e.g. a fresh instance renders as
        // "ConnectionPoolMonitorResponse [connectionPoolName=null, maxTotal=0, ..., maxWait=0]".
        return new StringBuilder().append("ConnectionPoolMonitorResponse [connectionPoolName=")
                .append(connectionPoolName).append(", maxTotal=").append(maxTotal).append(", maxIdle=").append(maxIdle)
                .append(", minIdle=").append(minIdle).append(", currentActive=").append(currentActive)
                .append(", currentIdle=").append(currentIdle).append(", currentWait=").append(currentWait)
                .append(", maxWait=").append(maxWait).append("]").toString();
    }

}
