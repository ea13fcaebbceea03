// Stand-in for the vendor rolling file appender; not vendor code. log4j's own appender does the work.
package com.huawei.bme.commons.util;

import org.apache.log4j.RollingFileAppender;

public class BMERollingFileAppender extends RollingFileAppender
{
}
