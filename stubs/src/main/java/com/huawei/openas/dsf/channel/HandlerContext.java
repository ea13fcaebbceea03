// Stand-in for the RPC framework's handler chain context, written from the project's calls; not vendor code.
// In the stand-in each handler is the last of its chain, so passing an event on does nothing.
package com.huawei.openas.dsf.channel;

import com.huawei.openas.dsf.context.RPCContext;

public class HandlerContext
{
    public void fireSendRequest(RPCContext rpcCtx)
    {
    }

    public void fireReceiveRequest(RPCContext rpcCtx)
    {
    }

    public void fireSendResponse(RPCContext rpcCtx)
    {
    }

    public void fireReceiveResponse(RPCContext rpcCtx)
    {
    }
}
