/*
 * Counts how often one error code has occurred for one service, together with the code's type. The
 * three strings are set through setters, while the counter is an AtomicLong created with the item,
 * so callers can increment it concurrently without locking.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 服务错误码计数器.
 * 
 */
public class ErrorCodeItem {

	private String serviceName;

	private String errorCode;

	private String errorCodeType;

	private AtomicLong count = new AtomicLong();

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCodeType() {
		return errorCodeType;
	}

	public void setErrorCodeType(String errorCodeType) {
		this.errorCodeType = errorCodeType;
	}

	/**
	 * Returns the live counter, not a copy, so every increment made through it changes this item's
	 * count.
	 */
	public AtomicLong getCount() {
		return count;
	}
}
