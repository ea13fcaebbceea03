/*
 * Groups the license client's shared codes as nested constant interfaces: operation and control
 * types and date patterns are Strings, and alarm kind and alarm type are Integers.
 */
package com.huawei.jaguar.license.client.api.constants;

/**
 * Constants
 *
 */
public interface LicenseClientConstants {

    /**
     * 授权、释放操作常量
     *
     */
    interface AuthType {
        final String APPLY = "1";
        final String RELEASE = "2";
    }

    /**
     * 控制类型常量
     *
     */
    interface ControlType {
        final String PER_DAY = "1";
        final String TOTAL = "2";
        final String REAL_TIME = "3";
        final String FUNC_ITEM = "4";
    }

    /**
     * 时间格式
     *
     */
    interface DateFormatPattern {
        final String YYYY_MM_DD = "yyyy-MM-dd";
        final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    }

    /**
     * 故障和恢复常量
     *
     */
    interface AlarmKind {
        /**
         * These are Integer, like LicenseAlarmInfo.alarmKind, so FAULT or RESUME can be set on it
         * directly.
         */
        final Integer FAULT = 1;
        final Integer RESUME = 2;
    }

    /**
     * 告警类型常量
     *
     */
    interface AlarmType {
        final Integer CONNECT_LICENSE_SERVER_FAILED = 1;
    }
}
