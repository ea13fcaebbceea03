/*
 * Time window sent with protostuff, tag 1 for the start and tag 2 for the end. Both ends are plain
 * strings, so nothing here checks their format, and only the end has a getter.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;

/**
 * A time window; both ends are UTC times in the form yyyyMMddHHmmss.
 */
public class TimeScope implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Tag(1)
    private String fromDate;

    @Tag(2)
    private String toDate;

    public void setFromDate(String fromDate)
    {
        this.fromDate = fromDate;
    }

    public String getToDate()
    {
        return toDate;
    }

    public void setToDate(String toDate)
    {
        this.toDate = toDate;
    }

    @Override
    public String toString()
    {
        return "TimeScope [fromDate=" + fromDate + ", toDate=" + toDate + ']';
    }
}
