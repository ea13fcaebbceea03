// Stand-in for the RPC framework's listener registry, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InvokeServiceListenerSupport
{
    private static final List<InvokeServiceListener> LISTENERS = new CopyOnWriteArrayList<InvokeServiceListener>();

    private InvokeServiceListenerSupport()
    {
    }

    public static void register(InvokeServiceListener listener)
    {
        LISTENERS.add(listener);
    }
}
