/*
 * DSF ServiceRouter that narrows a service's registered instances to the one whose address equals
 * a configured IP:port, falling back to the local host address when no IP is set. init must run
 * after both setters and before findService, since matchedAddress is built only there and a null
 * one fails in findService.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.check;

import com.huawei.openas.dsf.context.Message;
import com.huawei.openas.dsf.route.ServiceAddresses;
import com.huawei.openas.dsf.route.ServiceRouter;
import com.huawei.openas.dsf.service.ServiceInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DSF的路由模块
 */
public class DSFHealthRouter implements ServiceRouter {

    /**
     * 打日志需要
     */
    private static final Logger logger = LoggerFactory.getLogger(DSFHealthRouter.class);

    /**
     * 绑定的IP地址
     */
    private String serverIP;

    /**
     * 绑定的端口地址
     */
    private int serverPort;

    /**
     * 路由匹配的IP:port
     */
    private String matchedAddress;

    public void init() throws UnknownHostException{
        if (StringUtils.isEmpty(serverIP)) {
            // getLocalHost can throw UnknownHostException; an unset port stays 0, giving an
            // address ending in :0.
            this.matchedAddress = (InetAddress.getLocalHost().getHostAddress() + ":" + serverPort);
        } else {
            this.matchedAddress = (serverIP + ":" + serverPort);
        }
    }

    @Override
    public List<ServiceInfo> findService(Message msg,
            ServiceAddresses serviceAddresses) {
        List<ServiceInfo> allServiceInfo = serviceAddresses
                .getAllServiceInfo(msg.getServiceName());

        if (CollectionUtils.isEmpty(allServiceInfo)) {
            // No registered instances returns null, not an empty list.
            return null;
        } else {
            List<ServiceInfo> matchedServices = new ArrayList<>(1);
            // 在serviceAddresses中寻找匹配的sevice记录
            for (ServiceInfo serviceInfo : allServiceInfo) {
                logger.info("serviceInfo=" + serviceInfo.getAddress());
                logger.info("matchedAddress=" + matchedAddress);
                // Exact string match, so the registered address must use the same IP:port text;
                // the first match is returned alone.
                if (matchedAddress.equals(serviceInfo.getAddress())) {
                    matchedServices.add(serviceInfo);
                    logger.info("Found service via router,return with service information");
                    return matchedServices;
                }
            }

            logger.error("Cannot find service via router!");
            // No match also returns null.
            return null;
        }
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

}
