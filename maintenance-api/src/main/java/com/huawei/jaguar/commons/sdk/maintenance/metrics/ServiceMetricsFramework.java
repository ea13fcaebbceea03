package com.huawei.jaguar.commons.sdk.maintenance.metrics;

/**
 * <p>
 * 接口<code>ServiceMetricsFramework</code>定义了服务指标的接口。<br/>
 *
 */
public interface ServiceMetricsFramework {
    /**
     * Separate enum from MessageMetricsHelper.Result: DISCARDED exists only here and TIMEOUT only
     * there, so mapping between them needs explicit handling.
     */
    public enum Result {
        SUCCEEDED, FAILED, DISCARDED
    };

    /**
     * 服务开始
     * 
     * @param serviceCode 服务标识码
     * @param timeOut 服务超时时间
     */
    public  void start(String serviceCode, String uuid, int timeOut); 

    /**
     * 服务结束，需指定消息处理的最终结果
     * 
     * @param serviceCode
     * @param result
     */
    public void end(String serviceCode, String uuid, Result result);

}
