// Stand-in for the vendor trace-link message, written from the project's calls; not vendor code.
// No tracing framework runs here, so it records nothing: setProperty, begin and end do nothing.
package com.huawei.bme.commons.trace;

import org.apache.log4j.Level;

public class TraceLinkMessage
{
    public TraceLinkMessage(String traceId, String spanId, String event, String name, String type,
        String protocol, Level level)
    {
    }

    public void setProperty(String key, String value)
    {
    }

    public void begin(boolean async)
    {
    }

    public void end(boolean async)
    {
    }
}
