// Stand-in for the RPC framework's router interface, written from the project's calls; not vendor code.
package com.huawei.openas.dsf.route;

import java.util.List;

import com.huawei.openas.dsf.context.Message;
import com.huawei.openas.dsf.service.ServiceInfo;

public interface ServiceRouter
{
    List<ServiceInfo> findService(Message msg, ServiceAddresses serviceAddresses);
}
