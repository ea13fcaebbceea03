package com.huawei.jaguar.license.client.api.callback;

import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;

/**
 * 用于License客户端和服务器间通信告警上报的回调接口<br>
 * 提供了通信告警上报的回调，客户端通过实现此接口方法以获取LicenseServer的运行情况。即License组件和网元的连接是否失败。
 *
 */
public interface LicenseAlarmNotifyCallback {

    /**
     * License连接异常事件上报，主要包括connect license server failed/connect license server resume(两条)
     *
     * @param alarmInfo 异常事件
     */
    void alarm(LicenseAlarmInfo alarmInfo);

}
