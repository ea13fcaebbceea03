/*
 * Converts a ZooKeeper flow-control node path and its value into a FlowControlBean. The rule type
 * depends on which configured prefix the path starts with, and the value must have the form
 * threshold|expIP.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import com.huawei.jaguar.commons.sdk.configuration.update.domain.FlowControlBean;

public class FlowControlUtil {
    public static final int SERVICE_FLOW_CONTROL = 0;
    public static final int METHOD_FLOW_CONTROL = 1;
    
    public static FlowControlBean transferZKToBean(String path, String value, String flowControlServicePath,
            String flowControlMethodPath) throws Exception {
        String serviceName = "";
        String methodName = "";
        String threshold = "";
        String expIP = "";
        FlowControlBean bean = new FlowControlBean();
        // The service prefix is tested first, so a method path that also begins with the service
        // prefix is treated as a service rule. With prefix "/fc/svc", the path "/fc/svc/order"
        // gives serviceName "order"; the +1 skips the separating slash.
        if (path.startsWith(flowControlServicePath)) {
            serviceName = path.substring(flowControlServicePath.length() + 1);
            // A value of "100|abc" gives threshold 100 and expIP "abc". A value without "|" throws
            // ArrayIndexOutOfBoundsException, and a non-numeric threshold throws
            // NumberFormatException at parseInt.
            threshold = value.split("\\|")[0];
            expIP = value.split("\\|")[1];
            bean.setFlowControlType(SERVICE_FLOW_CONTROL);
            bean.setServiceName(serviceName);
            bean.setMethodName("");
            bean.setThreshold(Integer.parseInt(threshold));
            bean.setExpIP(expIP);
        } else if (path.startsWith(flowControlMethodPath)) {
            String serviceMethodName = path.substring(flowControlMethodPath.length() + 1);
            // The last dot separates service from method, so "a.b.Svc.query" gives service
            // "a.b.Svc" and method "query"; a name with no dot makes substring(0, -1) throw.
            serviceName = serviceMethodName.substring(0, serviceMethodName.lastIndexOf("."));
            methodName = serviceMethodName.substring(serviceMethodName.lastIndexOf(".") + 1);
            threshold = value.split("\\|")[0];
            expIP = value.split("\\|")[1];
            bean.setFlowControlType(METHOD_FLOW_CONTROL);
            bean.setServiceName(serviceName);
            bean.setMethodName(methodName);
            bean.setThreshold(Integer.parseInt(threshold));
            bean.setExpIP(expIP);
        } else {
            // A path under neither prefix is rejected with a checked exception, and no bean is
            // returned.
            throw new Exception("zookeeper path is error! path=" + path + " value=" + value);
        }
        return bean;
    }
}
