/*
 * Holds one parsed row of the performance static-info file. measObjects and measObjectType are the
 * key lists whose values are looked up and logged. logAppender is the logger category the line is
 * written to.
 */
package com.huawei.jaguar.commons.sdk.log.perf.impl;

import java.util.List;

public class MeasInfo {
    /**
     * This stays null when the row's second column is blank, so callers must allow for that.
     */
    private List<String> measObjects;

    private List<String> measObjectType;

    private String logAppender;

    public List<String> getMeasObjects() {
        return measObjects;
    }

    public void setMeasObjects(List<String> measObjects) {
        this.measObjects = measObjects;
    }

    public List<String> getMeasObjectType() {
        return measObjectType;
    }

    public void setMeasObjectType(List<String> measObjectType) {
        this.measObjectType = measObjectType;
    }

    public String getLogAppender() {
        return logAppender;
    }

    public void setLogAppender(String logAppender) {
        this.logAppender = logAppender;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MeasInfo [measObjects=");
        sb.append(measObjects);
        sb.append(", measObjectType=");
        sb.append(measObjectType);
        sb.append(", logAppender=");
        sb.append(logAppender);
        sb.append("]");
        return sb.toString();
    }

}
