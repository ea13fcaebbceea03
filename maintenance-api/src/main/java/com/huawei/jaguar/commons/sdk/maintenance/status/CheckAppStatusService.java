package com.huawei.jaguar.commons.sdk.maintenance.status;

import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

/**
 * 检测应用状态的接口
 *
 */
public interface CheckAppStatusService {
    /**
     * Spring状态的描述
     */
    String getCheckedComp();

    /**
     * 获取Spring依赖的应用的连通性
     * @return List<Triple<String, Boolean, String>>
     * 左边是应用名,中间是连通的布尔值
     */
    List<Triple<String, Boolean, String>> checkAppConnections();

}
