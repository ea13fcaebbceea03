// Stand-in for the RPC framework's call context, written from the project's calls; not vendor code.
// The host (or a test acting as the host) sets the request and response messages.
package com.huawei.openas.dsf.context;

import java.util.HashMap;
import java.util.Map;

import com.huawei.csc.usf.framework.trace.ServiceContext;

public class RPCContext
{
    private Message msg;

    private Message rspMsg;

    private ServiceContext traceServiceInfo;

    private final Map<String, String> attributes = new HashMap<String, String>();

    public Message getMsg()
    {
        return msg;
    }

    public void setMsg(Message msg)
    {
        this.msg = msg;
    }

    public Message getRspMsg()
    {
        return rspMsg;
    }

    public void setRspMsg(Message rspMsg)
    {
        this.rspMsg = rspMsg;
    }

    public ServiceContext getTraceServiceInfo()
    {
        return traceServiceInfo;
    }

    public void setTraceServiceInfo(ServiceContext traceServiceInfo)
    {
        this.traceServiceInfo = traceServiceInfo;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }
}
