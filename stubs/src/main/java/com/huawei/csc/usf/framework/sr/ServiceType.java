// Stand-in for the RPC framework's service type, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework.sr;

public enum ServiceType
{
    DSF, USF
}
