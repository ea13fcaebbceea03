// Stand-in for the vendor trace context holder, written from the project's calls; not vendor code.
// No tracing framework runs here, so no trace is set: getDataContext() always gives null.
package com.huawei.bme.commons.trace.context;

public final class TraceContextHolder
{
    private TraceContextHolder()
    {
    }

    public static DataContext getDataContext()
    {
        return null;
    }

    public static class DataContext
    {
        public String getTraceID()
        {
            return null;
        }
    }
}
