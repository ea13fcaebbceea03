/*
 * Shared key names for a result map, plus the codes that classify a result as success (0),
 * non-technical failure (1) or technical failure (2).
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.constant;

public class StatisticsConstant {
	public static final String RESULT_CODE = "RESULT_CODE";
	public static final String RESULT_INFO = "RESULT_INFO";
	public static final String RESULT_CODE_TYPE = "RESULT_CODE_TYPE";
	
	//技术错误  
	public static final String TEC_FAILED_TYPE = "2";
	//非技术错误
	public static final String NON_TEC_FAILED_TYPE="1";
	//成功
	public static final String SUCCESS_CODE= "0";
}
