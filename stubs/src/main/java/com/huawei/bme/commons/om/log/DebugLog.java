// Stand-in for the vendor debug log interface, written from the project's calls; not vendor code.
package com.huawei.bme.commons.om.log;

import org.slf4j.helpers.MessageFormatter;

public interface DebugLog
{
    void debug(String msg);

    void debug(String msg, String[][] paras);

    void debug(String msg, Throwable t);

    void debug(String msg, String[][] paras, Throwable t);

    void info(String msg);

    void info(String msg, String[][] paras);

    void info(String msg, Throwable t);

    void info(String msg, String[][] paras, Throwable t);

    /** Message with {} placeholders filled from args in order. */
    default void info(String msg, Object... args)
    {
        info(MessageFormatter.arrayFormat(msg, args).getMessage());
    }

    void warn(String msg);

    void warn(String msg, String[][] paras);

    void warn(String msg, Throwable t);

    void warn(String msg, String[][] paras, Throwable t);

    void error(String msg);

    void error(String msg, String[][] paras);

    void error(String msg, Throwable t);

    void error(String msg, String[][] paras, Throwable t);

    void fatal(String msg);

    void fatal(String msg, String[][] paras);

    void fatal(String msg, Throwable t);

    void fatal(String msg, String[][] paras, Throwable t);

    boolean isDebugEnable();

    boolean isInfoEnable();

    boolean isWarnEnable();

    boolean isErrorEnable();

    boolean isFatalEnable();

    boolean isTraceEnable();

    /** Level as a log4j level int (e.g. org.apache.log4j.Level.DEBUG_INT). */
    void setLevel(int level);

    int getLevel();
}
