// Stand-in for the RPC framework's invocation context, written from the project's calls; not vendor code.
// The host (or a test acting as the host) fills it before calling the interceptors.
package com.huawei.csc.usf.framework;

import com.huawei.csc.usf.framework.sr.ServiceType;

public class Context
{
    private Throwable exception;

    private ServiceType serviceType;

    private final ReceivedMessage receivedMessage = new ReceivedMessage();

    public Throwable getException()
    {
        return exception;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }

    public ServiceType getServiceType()
    {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType)
    {
        this.serviceType = serviceType;
    }

    public ReceivedMessage getReceivedMessage()
    {
        return receivedMessage;
    }

    public static class ReceivedMessage
    {
        private MessageHeaders headers;

        public MessageHeaders getHeaders()
        {
            return headers;
        }

        public void setHeaders(MessageHeaders headers)
        {
            this.headers = headers;
        }
    }
}
