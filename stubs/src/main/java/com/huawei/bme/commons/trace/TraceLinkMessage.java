// Stand-in for the vendor trace-link message, written from the project's calls; not vendor code.
// No tracing framework runs here, so begin and end record nothing beyond the properties set.
package com.huawei.bme.commons.trace;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public class TraceLinkMessage
{
    private final Map<String, String> properties = new HashMap<String, String>();

    public TraceLinkMessage(String traceId, String spanId, String event, String name, String type,
        String protocol, Level level)
    {
    }

    public void setProperty(String key, String value)
    {
        properties.put(key, value);
    }

    public void begin(boolean async)
    {
    }

    public void end(boolean async)
    {
    }
}
