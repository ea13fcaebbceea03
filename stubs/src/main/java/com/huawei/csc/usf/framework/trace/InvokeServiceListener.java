// Stand-in for the RPC framework's service call listener, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.trace;

public interface InvokeServiceListener
{
    void onBegin(ServiceContext context);

    void onEnd(ServiceContext context);

    void onException(ServiceContext context);
}
