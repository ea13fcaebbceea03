// Stand-in for the RPC framework's request/response message, written from the project's calls; not vendor code.
package com.huawei.openas.dsf.context;

import java.util.HashMap;
import java.util.Map;

import com.huawei.openas.dsf.service.ServiceInfo;

public class Message
{
    private ServiceInfo serviceInfo;

    private String operationName;

    private Throwable throwable;

    private final Map<String, String> attachments = new HashMap<String, String>();

    public ServiceInfo getServiceInfo()
    {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo)
    {
        this.serviceInfo = serviceInfo;
    }

    public String getServiceName()
    {
        return null == serviceInfo ? null : serviceInfo.getServiceName();
    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }

    public void setThrowable(Throwable throwable)
    {
        this.throwable = throwable;
    }

    public String getAttachValue(String key)
    {
        return attachments.get(key);
    }

    public void setAttachValue(String key, String value)
    {
        attachments.put(key, value);
    }
}
