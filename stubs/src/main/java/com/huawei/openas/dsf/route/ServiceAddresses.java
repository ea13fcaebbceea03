// Stand-in for the RPC framework's table of registered service instances, written from the project's calls; not vendor code.
package com.huawei.openas.dsf.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.huawei.openas.dsf.service.ServiceInfo;

public class ServiceAddresses
{
    private final Map<String, List<ServiceInfo>> services = new HashMap<String, List<ServiceInfo>>();

    public void addServiceInfo(ServiceInfo serviceInfo)
    {
        List<ServiceInfo> list = services.get(serviceInfo.getServiceName());
        if (null == list)
        {
            list = new ArrayList<ServiceInfo>();
            services.put(serviceInfo.getServiceName(), list);
        }
        list.add(serviceInfo);
    }

    public List<ServiceInfo> getAllServiceInfo(String serviceName)
    {
        return services.get(serviceName);
    }
}
