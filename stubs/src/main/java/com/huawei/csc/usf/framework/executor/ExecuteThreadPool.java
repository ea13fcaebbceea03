// Stand-in for the RPC framework's execute pool, written from the project's calls; not vendor code.
// A Spring bean: init() makes one thread pool (one fork) of the configured sizes and registers the
// pool with ExecutePoolManager; destroy() shuts it down.
package com.huawei.csc.usf.framework.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecuteThreadPool
{
    private String beanName;

    private int corePoolSize = 1;

    private int maxPoolSize = 1;

    private int maxQueueSize = 1;

    private final List<ThreadPoolExecutor> executors = new ArrayList<ThreadPoolExecutor>();

    public void init()
    {
        executors.add(new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(maxQueueSize)));
        ExecutePoolManager.getInstance().getAllExecutePool().add(this);
    }

    public void destroy()
    {
        ExecutePoolManager.getInstance().getAllExecutePool().remove(this);
        for (ThreadPoolExecutor executor : executors)
        {
            executor.shutdown();
        }
    }

    public List<ThreadPoolExecutor> getThreadExecutor()
    {
        return executors;
    }

    public String getBeanName()
    {
        return beanName;
    }

    public void setBeanName(String beanName)
    {
        this.beanName = beanName;
    }

    public int getCorePoolSize()
    {
        return corePoolSize;
    }

    public void setCorePoolSize(int corePoolSize)
    {
        this.corePoolSize = corePoolSize;
    }

    public int getMaxPoolSize()
    {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize)
    {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMaxQueueSize()
    {
        return maxQueueSize;
    }

    public void setMaxQueueSize(int maxQueueSize)
    {
        this.maxQueueSize = maxQueueSize;
    }

    public int getFork()
    {
        return 1;
    }
}
