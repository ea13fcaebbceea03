/*
 * Holds the string error codes of the license server API. Every code is ten digits, and the codes
 * fall into three prefix groups: one parameter error starting 001001, a run of license, zk and
 * lock failures numbered 0010020001 through 0010020027, and a catch-all starting 001009. The
 * success value in LicenseConstants.LicenseResult has the same ten-digit width.
 * TechnicalErrorInstance marks only UNKNOWN_ERROR and ZK_CONNECT_FAILED as technical, so it treats
 * every other code here as non-technical.
 */
package com.huawei.jaguar.license.server.api.constant;

/**
 * Interface fields are implicitly public, static and final, so the mixed "static final" and "final
 * static" modifiers below mean the same thing. Each code is a compile-time constant that Java
 * inlines into the classes using it, so changing a value needs those classes recompiled. Codes
 * must stay unique, because a lookup keyed on them, such as the map in TechnicalErrorInstance,
 * cannot tell duplicates apart.
 */
public interface ErrorCode
{
    /**
     * 参数类错误
     */
    static final String PARAMETER_ERROR = "0010010001";

    /**
     * zk，连接失败
     */
    static final String ZK_CONNECT_FAILED = "0010020001";
    
    /**
     * License 文件校验失败
     */
    static final String LICENSE_FILE_CHECK_FAILED = "0010020002";
   
    /**
     * License 文件不存在
     */
    static final String LICENSE_FILE_NOT_EXIST = "0010020003";
    
    /**
     * license 没有加载
     */
    static final String LICENSE_NOT_LOAD = "0010020004";
    
    /**
     * license 状态异常
     */
    static final String LICENSE_STATE_UNNORMAL = "0010020005";
    
    /**
     *  非法Item ID
     */
    static final String WRONG_LICENSE_ITEMID = "0010020006";
    
    /**
     *  超出最大license限制
     */
    static final String EXCEED_LICENSE_LIMIT = "0010020007";
    
    /**
     * license 通知失败
     */
    final static String LICENSE_NOTIFY_FAILD = "0010020008";
    
    /**
     * 授权不足
     */
    final static String LICENSE_INSUFFICIENT = "0010020009";
    
    /**
     * license查询失败
     */
    final static String LICENSE_QUERYFAIL = "0010020010";
    
    /**
     * license info无法获取
     */
    final static String LICENSE_NO_STATICINFO = "0010020011";
    
    /**
     * license 中含有的Features为空
     */
    final static String LICENSE_NO_PRD_FEATURES = "0010020012";
    
    /**
     * license 中含有无效的产品
     */
    final static String LICENSE_PRODUCT_INVALID = "0010020013";
    
    /**
     * license 过期
     */
    final static String LICENSE_EXPIRED = "0010020014";
    
    /**
     * license 无法获取配置文件
     */
    final static String LICENSE_GET_CONFIG_ERROR = "0010020015";
    
    /**
     * license 部分LSN已被撤销
     */
    final static String LICENSE_LSN_REVOKED = "0010020016";
    
    /**
     * license 重复升级LSN ESN SN 校验失败
     */
    final static String LICENSE_REPEATED_ESN_VER_MISMATCH = "0010020017";
    
    /**
     * license 没有查到对应的控制项
     */
    final static String LICENSE_CTRL_ITEM_NOT_FOUND = "0010020018";
    
    /**
     * license 生成撤销票据失败
     */
    final static String LICENSE_GEN_REVOKE_TKT_FAIL = "0010020019";
    
    /**
     * license 文件信息校验失败
     */
    final static String LICENSE_INFO_CHECK_FAIL = "0010020020";
    
    /**
     * license 文件StaticInfo校验失败
     */
    final static String LICENSE_STATICINFO_CHECK_FAIL = "0010020021";
    
    /**
     * ZK中授权值为空
     */
    final static String LICENSE_ZKVALUE_NULL = "0010020022";
    
    /**
     * ZK中的授权值摘要校验失败
     */
    final static String LICENSE_ZKVALUE_DIGESTFAIL = "0010020023";
    
    /**
     * 重复上传license文件
     */
    final static String LICENSE_FILE_REPEAT_UPLOAD = "0010020024";
    
    /**
     * 相应的功能开关关闭
     */
    final static String LICENSE_FUNCTION_SWITCH_OFF = "0010020025";
    
    /**
     * 校验zk本地摘要失败 
     */
    final static String CHECK_ZK_DIGEST_FAILED = "0010020026";
    
    /**
     * 获取zk锁失败
     */
    final static String GET_ZK_LOCK_FAILED = "0010020027";
       
    /**
     * 未知错误
     */
    static final String UNKNOWN_ERROR = "0010090001";


}
