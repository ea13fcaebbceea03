// Stand-in for the vendor log factory of the util package, written from the project's calls; not vendor code.
// Each DebugLog writes through the log4j 1.2 logger of the class.
package com.huawei.bme.commons.util.debug;

import org.apache.log4j.Logger;

public final class LogFactory
{
    private LogFactory()
    {
    }

    public static DebugLog getDebugLog(Class<?> clazz)
    {
        final Logger logger = Logger.getLogger(clazz);
        return new DebugLog()
        {
            public void error(String msg)
            {
                logger.error(msg);
            }
        };
    }
}
