/*
 * Holds the single process-wide alarm callback in a static field, so whatever was last registered
 * is what getAlarmNotifyCallBack hands out.
 */
package com.huawei.jaguar.license.client.api.service;

import com.huawei.jaguar.license.client.api.callback.LicenseAlarmNotifyCallback;

/**
 * License客户端配置<br>
 *
 */
public final class LicenseClientConfig {
    /**
     * 费控SDK上报告警消息给网元的回调指针
     */
    private static LicenseAlarmNotifyCallback alarmNotifyCallBack = null;

    /**
     * 注册License的通信连接告警回调方法<br>
     * 当通信链路建立失败和通信链路恢复成功，会调回这个方法
     *
     * @param callback 回调函数
     */
    public static void registerCallback(LicenseAlarmNotifyCallback callback) {
        // Each call replaces the previous callback, and passing null clears it.
        alarmNotifyCallBack = callback;
    }

    /**
     * 获取LicenseClient的告警回调函数指针
     *
     * @return 回调指针
     */
    public static LicenseAlarmNotifyCallback getAlarmNotifyCallBack() {
        // Returns null until registerCallback has been called.
        return alarmNotifyCallBack;
    }
}
