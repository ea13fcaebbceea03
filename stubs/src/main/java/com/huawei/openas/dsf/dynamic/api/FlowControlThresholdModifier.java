// Stand-in for the RPC framework's flow-control API, written from the project's calls; not vendor code.
// The stand-in host only logs each limit it is given.
package com.huawei.openas.dsf.dynamic.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FlowControlThresholdModifier
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowControlThresholdModifier.class);

    private FlowControlThresholdModifier()
    {
    }

    public static void setServiceExecuteLimit(String serviceName, int threshold)
    {
        LOGGER.info("service execute limit {}={}", serviceName, threshold);
    }

    public static void setMethodExecuteLimit(String serviceName, String methodName, int threshold)
    {
        LOGGER.info("method execute limit {}.{}={}", serviceName, methodName, threshold);
    }
}
