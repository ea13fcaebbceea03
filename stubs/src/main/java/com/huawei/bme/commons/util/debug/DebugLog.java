// Stand-in for the vendor debug log interface of the util package, written from the project's calls; not vendor code.
package com.huawei.bme.commons.util.debug;

public interface DebugLog
{
    void error(String msg);
}
