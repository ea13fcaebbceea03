package com.huawei.jaguar.license.client.bypass;

import java.io.File;

/**
 * 离线控制常量类
 * 
 */
public interface OfflineRecordConstant {
    /**
     * 上报控制项文件的根目录
     */
    String BAK_FILE_DIR = System.getProperty("user.home") + File.separator + "license";
    
    /**
     * 配置文件名称
     */
    String BP_RECORD_CONF_NAME = "reportBP.txt";
    
    /**
     * 单个记录的key、value间的分隔符
     */
    String FIELD_SEP = "|";
    
    /**
     * 单个记录的key、value间的分隔符，split时需要对|进行转义
     */
    String FIELD_SPLIT_SEP = "\\|";
    
    /**
     * 成功
     */
    String REPORT_SUCCESS = "0000";
    
    /**
     * io error
     */
    String REPORT_IO_ERROR = "0001";
    
    /**
     * 其他异常
     */
    String REPORT_OTHER_ERROR = "0002";
}
