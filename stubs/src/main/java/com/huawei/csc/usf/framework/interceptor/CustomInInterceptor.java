// Stand-in for the RPC framework's inbound interceptor interface, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.interceptor;

public interface CustomInInterceptor
{
    int getInWeight();

    String getName();

    String getBefore();
}
