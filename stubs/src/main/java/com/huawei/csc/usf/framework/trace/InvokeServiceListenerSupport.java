// Stand-in for the RPC framework's listener registry, written from the project's calls; not vendor code.
// No RPC framework runs here to call the listeners, so register keeps none.
package com.huawei.csc.usf.framework.trace;

public final class InvokeServiceListenerSupport
{
    private InvokeServiceListenerSupport()
    {
    }

    public static void register(InvokeServiceListener listener)
    {
    }
}
