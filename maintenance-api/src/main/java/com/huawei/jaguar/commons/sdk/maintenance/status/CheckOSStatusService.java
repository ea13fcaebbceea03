package com.huawei.jaguar.commons.sdk.maintenance.status;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 检测OS状态的接口
 *
 */
public interface CheckOSStatusService {

    /**
     * 获取超过峰值内存信息
     * @return Pair<Boolean, String> 内存是否超标,以及超标时间
     */
    Pair<Boolean, String> checkMemOverload();

    /**
     * 获取超过峰值CPU信息
     * @return Pair<Boolean, String> CPU是否超标,以及超标时间
     */
    Pair<Boolean, String> checkCpuOverload();

    /**
     * 定义CPU占用率注入方法
     * @param cpuPercent
     */
    void setCpuPercent(int cpuPercent);

    /**
     * 定义CPU占用率峰值注入方法
     * @param cpuPeak
     */
    void setCpuPeak(int cpuPeak);

    /**
     * 定义内存占用率注入方法
     * @param memPercent
     */
    void setMemPercent(int memPercent);

    /**
     *  定义内存占用率峰值注入方法
     * @param memPeak
     */
    void setMemPeak(int memPeak);

    /**
     * 当前CPU占用信息
     */
    String getCurrentCPU();

    /**
     * CPU是否超标
     */
    boolean isCpuOverload();

    /**
     * 当前内存占用信息
     */
    String getCurrentMem();

    /**
     * 内存是否超标
     */
    boolean isMemOverload();

}
