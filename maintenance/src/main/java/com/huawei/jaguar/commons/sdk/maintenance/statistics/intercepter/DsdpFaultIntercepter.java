/*
 * Reacts to faults raised during a framework invocation. When the exception is a DSFException
 * carrying error code 405188404, it builds a key from the received message headers. It raises an
 * alarm through the flow-control logger the first time that key appears in DSFFlowControlFacade,
 * then records the current time for the key. The logger sits in a static field that init fills
 * from the Spring context, so setApplicationContext must run before init. Until init finds a
 * logger bean, matching faults are only logged.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.intercepter;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.csc.usf.framework.Context;
import com.huawei.csc.usf.framework.MessageHeaders;
import com.huawei.csc.usf.framework.interceptor.CustomFaultInterceptor;
import com.huawei.csc.usf.framework.interceptor.impl.AbstractInterceptor;
import com.huawei.jaguar.commons.sdk.maintenance.flow.control.AbstractFlowControlLogger;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control.DSFFlowControlFacade;
import com.huawei.openas.dsf.context.DSFException;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * dsdp有关开关开通流控的信息的集中拦截器类，负责拦截报错为405188404，然后转发到对外的flowControlLogger中
 * 
 */
public class DsdpFaultIntercepter extends AbstractInterceptor implements CustomFaultInterceptor,
        ApplicationContextAware
{
    
    private static final DebugLog LOGGER = LogFactory.getDebugLog(DsdpFaultIntercepter.class);
    
    /**
     * fault intercepter name.
     */
    public static final String NAME = "common_fault_intercepter";
    
    /**
     * flowControlLogger.
     */
    private static AbstractFlowControlLogger flowControlLogger;
    
    /**
     * applicationContext.
     */
    private ApplicationContext applicationContext;
    
    @Override
    public int getFaultWeight()
    {
        return 0;
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * No ordering hint is given: setBefore discards its argument, so this always returns null.
     */
    public String getBefore()
    {
        return null;
    }

    public void setBefore(String before)
    {
    }
    
    @Override
    protected void doInvoke(Context context)
        throws Exception 
    {
        LOGGER.info("enter DsdpFaultIntercepter doInvoke .");
        // The cause may be null when no exception is attached; it then falls to the else branch
        // and is logged as null.
        Throwable cause = context.getException();
        if (null != cause && cause instanceof DSFException)
        {
            String errorCode = ((DSFException) cause).getExceptionCode();
            LOGGER.info("DSF exception occured, the error code is {}. ", errorCode);
            
            // 判断发生的错误码是不是要流控产生的异常
            if (StringUtils.isNotEmpty(errorCode) && "405188404".equals(errorCode))
            {
                LOGGER.info("DSF flow control occured, the error code is {}. ", errorCode);
                // 把dsf内部发生的流控时间信息记录到DSFFlowControlFacade，最终给对外的AbstractFlowControlLogger进行上报
                if(null != flowControlLogger)
                {
                    // The key can be null if the headers are missing or reading them fails; it is
                    // still used for the alarm check and the timestamp.
                    String serviceName = createServiceKey(context);
                    // 发告警
                    if (!DSFFlowControlFacade.INSTANCE.getFlowControlMap().containsKey(serviceName))
                    {
                        // The alarm is raised only when the key is not yet in the facade map, so
                        // while it stays there, later faults for the same service just refresh the
                        // timestamp.
                        flowControlLogger.writeAlarm(serviceName);
                    }
                    // Recording must come after the check: done first, the key would already be
                    // present and no alarm would be raised.
                    DSFFlowControlFacade.INSTANCE.setFlowControlInfo(serviceName, new Date());
                }
            }
        }
        else
        {
            LOGGER.info("not DSFException occured, the Exception is {}. ", cause);
        }
    }
    
    /**
     * 生成服务KEY.
     * 
     * @param context
     *            context.
     * @return
     */
    private String createServiceKey(Context context)
    {
        // Joins group, service name, operation and version with '#', e.g. group g1, service svc,
        // operation op and version 1.0 give g1#svc#op#1.0; a null field appears as the text null.
        // Missing headers, or any exception while reading them, yield null.
        String key = null;
        try
        {
            MessageHeaders headers = context.getReceivedMessage().getHeaders();
            if (null != headers)
            {
                StringBuilder stringBuilder = new StringBuilder();
                key = stringBuilder.append(headers.getGroup()).append("#").append(headers.getServiceName()).append("#")
                        .append(headers.getOperation()).append("#").append(headers.getVersion()).toString();
            }
        }
        catch (Exception e)
        {
            LOGGER.error("create service key happen exception . ", e);
        }
        return key;
    }
    
    /**
     * init.
     */
    public void init()
    {
        try
        {
            LOGGER.info("begin to init DsdpFaultIntercepter.");
            // Looks up every bean of the logger type; when none is found, the field is reset to
            // null and init returns.
            Map<String, AbstractFlowControlLogger> map = this.applicationContext.getBeansOfType(AbstractFlowControlLogger.class);
            if (null == map || map.size() <= 0)
            {
                LOGGER.warn("DsdpFaultIntercepter init No flowControlLogger defined in spring factory. Check the configrations.");
                flowControlLogger = null;
                return;
            }
            // When several beans exist, each assignment overwrites the previous one, so the last
            // in the map's iteration order wins.
            for (AbstractFlowControlLogger logger : map.values())
            {
                flowControlLogger = logger;
            }
            
            LOGGER.info("end to init DsdpFaultIntercepter,find flowControlLogger is:  " + flowControlLogger);
        }
        catch (org.springframework.beans.BeansException e)
        {
            LOGGER.error("AbstractFlowControlLogger found failed when spring factory use 'getBean' : " + AbstractFlowControlLogger.class, e);
        }
        catch(Exception ex)
        {
            LOGGER.error("Other exception when init DsdpFaultIntercepter", ex);
        }
    }
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException
    {
        this.applicationContext = applicationContext;
    }
}
