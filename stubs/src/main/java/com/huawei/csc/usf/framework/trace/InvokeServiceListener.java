// Stand-in for the RPC framework's service call listener, written from the project's calls; not vendor code.
// Nothing here calls a listener through this type, so it declares none of the framework's callbacks.
package com.huawei.csc.usf.framework.trace;

public interface InvokeServiceListener
{
}
