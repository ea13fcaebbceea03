/*
 * Routes license alarms to handlers. When Spring initializes the bean, every AuthAlarmService bean
 * in the context is added to a static list, and the static sendAlarm gives each alarm to the first
 * handler whose accept returns true. Spring calls setApplicationContext before afterPropertiesSet,
 * so the context is set by the time the list is filled. Until then the list is empty and alarms
 * are silently dropped.
 */
package com.huawei.jaguar.license.client.alarm;

import com.huawei.jaguar.license.client.alarm.service.AuthAlarmService;
import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 向外部提供授权相关告警信息
 * 
 */
public class AuthAlarm implements ApplicationContextAware, InitializingBean {

    /**
     * Static so callers can send alarms without holding a bean reference; shared by every instance
     * of this class.
     */
    private static List<AuthAlarmService> alarmServices = new ArrayList<AuthAlarmService>(0);

    private ApplicationContext applicationcontext;

    public static void sendAlarm(LicenseAlarmInfo licenseAlarmInfo) {
        for (AuthAlarmService alarmService : alarmServices) {
            if (alarmService.accept(licenseAlarmInfo)) {
                alarmService.sendAlarm(licenseAlarmInfo);
                // The loop stops at the first match, so a later handler that would also accept
                // this alarm never sees it.
                break;
            }
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Map<String, AuthAlarmService> alarmServiceBeans = applicationcontext.getBeansOfType(AuthAlarmService.class);
        for (Map.Entry<String, AuthAlarmService> entry : alarmServiceBeans.entrySet()) {
            alarmServices.add(entry.getValue());
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationcontext) throws BeansException {
        this.applicationcontext = applicationcontext;
    }
}
