// Stand-in for the RPC framework's record of a service instance, written from the project's calls; not vendor code.
package com.huawei.openas.dsf.service;

public class ServiceInfo
{
    private String group;

    private String serviceName;

    private String serviceVersion;

    private String address;

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public String getServiceVersion()
    {
        return serviceVersion;
    }

    public void setServiceVersion(String serviceVersion)
    {
        this.serviceVersion = serviceVersion;
    }

    /** host:port of the instance. */
    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }
}
