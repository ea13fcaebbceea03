// Stand-in for the RPC framework's message headers, written from the project's calls; not vendor code.
package com.huawei.csc.usf.framework;

public class MessageHeaders
{
    private final String group;

    private final String serviceName;

    private final String operation;

    private final String version;

    public MessageHeaders(String group, String serviceName, String operation, String version)
    {
        this.group = group;
        this.serviceName = serviceName;
        this.operation = operation;
        this.version = version;
    }

    public String getGroup()
    {
        return group;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getOperation()
    {
        return operation;
    }

    public String getVersion()
    {
        return version;
    }
}
