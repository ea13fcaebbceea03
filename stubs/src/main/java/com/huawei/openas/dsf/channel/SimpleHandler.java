// Stand-in for the RPC framework's handler base, written from the project's calls; not vendor code.
// Each event is passed on to the next handler through the HandlerContext.
package com.huawei.openas.dsf.channel;

import com.huawei.openas.dsf.context.RPCContext;

public class SimpleHandler
{
    public void onReceiveRequest(HandlerContext handlerCtx, RPCContext rpcCtx)
    {
        handlerCtx.fireReceiveRequest(rpcCtx);
    }

    public void onSendResponse(HandlerContext handlerCtx, RPCContext rpcCtx)
    {
        handlerCtx.fireSendResponse(rpcCtx);
    }

    public void onReceiveResponse(HandlerContext handlerCtx, RPCContext rpcCtx)
    {
        handlerCtx.fireReceiveResponse(rpcCtx);
    }
}
