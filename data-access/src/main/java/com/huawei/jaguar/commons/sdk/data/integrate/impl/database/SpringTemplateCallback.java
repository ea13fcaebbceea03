/*
 * Callback with a business operation returning T and a hook for logging slow SQL with its cost.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.database;

public interface SpringTemplateCallback<T> {
	/**
	 * 业务接口
	 */
	T doInSqlMapClientTemplate();

	/**
	 * 查询超时日志
	 */
	void logTimeoutSql(String sql, long costTime);

}
