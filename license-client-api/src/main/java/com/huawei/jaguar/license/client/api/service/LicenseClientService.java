package com.huawei.jaguar.license.client.api.service;

import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientUsageInfo;
import com.huawei.jaguar.license.client.api.request.LicenseClientAuthRequest;
import com.huawei.jaguar.license.client.api.request.LicenseClientReportUsageRequest;
import com.huawei.jaguar.license.client.api.response.LicenseClientAuthResponse;
import com.huawei.jaguar.license.client.api.response.LicenseClientReportUsageResponse;
import com.huawei.jaguar.license.client.api.response.ReportUsageRsp;

/**
 * LICENSE客户端服务接口
 * <p/>
 * <p>提供给网元获取费控点服务的方法</p>
 * <p>{@link LicenseClientService#auth(LicenseClientAuthRequest)}<br/>
 * {@link LicenseClientService#reportUsage(LicenseClientReportUsageRequest)}</p>
 *
 */
public interface LicenseClientService {

    /**
     * 认证接口
     *
     * @param request LicenseClientAuthRequest
     * @return 用户反向控制信息
     */
    LicenseClientAuthResponse auth(LicenseClientAuthRequest request);


    /**
     * 认证接口
     *
     * @param baseInfo 费控点认证基本信息
     * @return 是否通过认证
     */
    boolean auth(LicenseClientAuthInfo baseInfo);

    /**
     * 上报费控点使用信息接口
     *
     * @param request 费控点使用信息
     * @return 上报结果信息
     */
    LicenseClientReportUsageResponse reportUsage(LicenseClientReportUsageRequest request);

    /**
     * 上报费控点使用信息接口
     *
     * @param usageInfo 费控点使用信息
     * @return 上报结果信息
     */
     ReportUsageRsp reportUsage(LicenseClientUsageInfo usageInfo);
}
