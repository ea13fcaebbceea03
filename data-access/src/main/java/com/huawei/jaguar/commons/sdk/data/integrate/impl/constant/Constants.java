/*
 * Groups integer codes into nested interfaces: default list and map sizes with an index sentinel,
 * time-unit codes from minute to year, and money-unit codes.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.constant;

public interface Constants {

  interface DefaultConstant {
    public static final int DEFAULT_LIST_LENGTH = 0x05;
    /**
     * As a signed int this literal equals -1.
     */
    public static final int MIN_INDEX = 0xFFFFFFFF;
    /**
     * Hex 0x64 is 100.
     */
    public static final int DEFAULT_MAP_LENGTH = 0x64;

  }

  interface TimeUnit {
    public static final int MINUTE = 0x01; // 分

    public static final int HOUR = 0x02; // 时

    public static final int DAY = 0x03; // 天

    public static final int WEEK = 0x04; // 周

    public static final int MONTH = 0x05; // 月

    public static final int YEAR = 0x06; // 年

  }

  interface MoneyUnitType {
    public static final int FEN = 0x01; // 分

    public static final int YUAN = 0x02; // 元

  }

}
