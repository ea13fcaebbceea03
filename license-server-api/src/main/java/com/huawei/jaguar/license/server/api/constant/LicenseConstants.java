/*
 * Groups shared license constants into nested interfaces by theme: item IDs, item types,
 * extension-info keys, revoke status, control types, result code, exceed status, overload policy
 * and authorization type.
 */
package com.huawei.jaguar.license.server.api.constant;

public interface LicenseConstants
{
    public static final String beanNamePrefix = "license.";
    
    public static final int CACULATE_THRESHOLD_OFF = -1;

    public interface LicenseItemID
    {
        /**
         * Item IDs are boxed Long constants outside the -128 to 127 range that Long.valueOf
         * caches. Compare them with equals against fields such as AuthLicenseInfo.itemID, because
         * == on two boxed values can be false even when the numbers match.
         */
        public static final Long LIMPSDSFNUM01 = 100001L;
        public static final Long LIMPSUPKNUM01 = 100002L;
        public static final Long LIMPSCHRNUM01 = 100003L;
        public static final Long LIMPSPAYNUM01 = 100004L;
        public static final Long LIMPSDEESPR01 = 100005L;
        
        public static final Long LSD1APITPS01 = 101001L;

    }
    
    public interface LicenseItemType
    {
        public static final Long RESOURCE = 0L;
        public static final Long FUNCTION = 1L;
    }
    
    public interface LicenseExtendInfoKey
    {
        /**
         * Keys for the String-to-String extensionInfo maps in the domain classes. The exceedStatus
         * values below are strings too, so they fit under EXCEED_STATUS in such a map.
         */
        public static final String BYPASS_PERCENTAGE = "bypassPct";
        
        public static final String EXCEED_STATUS ="exceedStatus";
        
        public static final String SDP_LICENSE_TYPE = "SDPLicenseType";
    }
    
    public interface LicenseRevokeStatus
    {
        public static final String UN_REVOKED = "0";
        
        public static final String REVOKED = "1";
    }
    
    public interface LicenseControlType
    {
        // 日授权 天为单位
        public static final int DAILY_CONTROL = 1;
        // 总量授权 最大值
        public static final int COUNTS_CONTROL = 2;
        // TPS授权 每秒最大值
        public static final int TPS_CONTROL = 3;
        // 功能授权
        public static final int FUNCTION_CONTROL = 4;
        
    }
    
    public interface LicenseResult
    {
        /**
         * Ten zeros, the same width as the ErrorCode values, so a result string can be checked
         * with equals against SUCCESS or against any error code.
         */
        public static final String SUCCESS = "0000000000";
    }
    
    public interface exceedStatus
    {
        public static final String NOTOVER = "0";
        public static final String OVERLIMIT = "1";
        public static final String DEGRADATEDAY = "2";
    }
    
    public interface OverloadPolicy
    {
        public static final int OVERLOAD_RATE = 1;

        public static final int OVERLOAD_DAY = 2;
    }
    
    public interface AuthType
    {
        public static final String INCREASE = "1";
        public static final String DECREASE = "2";
    }

}
