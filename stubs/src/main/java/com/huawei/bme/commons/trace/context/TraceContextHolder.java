// Stand-in for the vendor trace context holder, written from the project's calls; not vendor code.
// No tracing framework runs here, so getDataContext() gives the calling thread's context or null.
package com.huawei.bme.commons.trace.context;

public final class TraceContextHolder
{
    private static final ThreadLocal<DataContext> CONTEXT = new ThreadLocal<DataContext>();

    private TraceContextHolder()
    {
    }

    public static DataContext getDataContext()
    {
        return CONTEXT.get();
    }

    public static class DataContext
    {
        private String traceID;

        public String getTraceID()
        {
            return traceID;
        }
    }
}
