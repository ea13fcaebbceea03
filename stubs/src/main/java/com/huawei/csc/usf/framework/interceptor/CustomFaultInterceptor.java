// Stand-in for the RPC framework's fault interceptor interface, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.interceptor;

public interface CustomFaultInterceptor
{
    int getFaultWeight();

    String getName();
}
