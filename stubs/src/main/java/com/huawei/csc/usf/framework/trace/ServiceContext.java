// Stand-in for the RPC framework's trace context of one service call, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.trace;

import java.util.HashMap;
import java.util.Map;

public class ServiceContext
{
    private final Map<String, String> attributes = new HashMap<String, String>();

    public void setAttribute(String key, String value)
    {
        attributes.put(key, value);
    }

    public String getAttribute(String key)
    {
        return attributes.get(key);
    }
}
