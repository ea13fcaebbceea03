// Stand-in for the RPC framework's configuration, written from the project's calls; not vendor code.
// The stand-in host listens on loopback.
package com.huawei.openas.dsf.config;

public final class DSFConfig
{
    private DSFConfig()
    {
    }

    public static String getTcpListenAddr()
    {
        return "127.0.0.1";
    }
}
