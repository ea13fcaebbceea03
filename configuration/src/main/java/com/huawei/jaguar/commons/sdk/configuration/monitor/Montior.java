/*
 * Callback contract: implementations receive a typed payload through onMontior.
 */
package com.huawei.jaguar.commons.sdk.configuration.monitor;

public interface Montior<T> {
	void onMontior(T payload);
}
