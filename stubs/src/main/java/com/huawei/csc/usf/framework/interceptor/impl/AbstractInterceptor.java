// Stand-in for the RPC framework's interceptor base, written from the project's calls; not vendor code.
// The host calls invoke(context), which runs the interceptor's doInvoke.
package com.huawei.csc.usf.framework.interceptor.impl;

import com.huawei.csc.usf.framework.Context;

public abstract class AbstractInterceptor
{
    public void invoke(Context context) throws Exception
    {
        doInvoke(context);
    }

    protected abstract void doInvoke(Context context) throws Exception;
}
