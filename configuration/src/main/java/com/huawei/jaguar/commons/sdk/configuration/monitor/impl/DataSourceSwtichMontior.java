/*
 * Montior implementation that accepts any payload and does nothing with it.
 */
package com.huawei.jaguar.commons.sdk.configuration.monitor.impl;

import com.huawei.jaguar.commons.sdk.configuration.monitor.Montior;

public class DataSourceSwtichMontior<T> implements Montior<T> {

	@Override
	public void onMontior(T payload) {
	}

}
