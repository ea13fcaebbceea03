// Stand-in for the RPC framework's registry of execute pools, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.executor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExecutePoolManager
{
    private static final ExecutePoolManager INSTANCE = new ExecutePoolManager();

    private final List<ExecuteThreadPool> pools = new CopyOnWriteArrayList<ExecuteThreadPool>();

    private ExecutePoolManager()
    {
    }

    public static ExecutePoolManager getInstance()
    {
        return INSTANCE;
    }

    /** The live list; ExecuteThreadPool.init() adds to it. */
    public List<ExecuteThreadPool> getAllExecutePool()
    {
        return pools;
    }
}
