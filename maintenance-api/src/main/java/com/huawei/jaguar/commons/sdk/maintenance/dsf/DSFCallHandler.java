/*
 * Callback contract that receives a call's result code, result info and result code type.
 */
package com.huawei.jaguar.commons.sdk.maintenance.dsf;

public interface DSFCallHandler {
	boolean setResultCode(String retCode);
	void setResultInfo(String resInfo);
	void setResultCodeType(String resCodeType);
}
