package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.DatabaseConfiguration;

/**
 * Configuration read from a table of a data source: one row per key, with the key and value in
 * the given columns.
 */
public class DBConfiguration extends AbstractConfigurations {
	private DataSource dataSource;
	private String table;
	private String keyColumn;
	private String valueColumn;

	@Override
	public List<AbstractConfiguration> getConfigurationReource() {
		return Collections.<AbstractConfiguration>singletonList(
				new DatabaseConfiguration(dataSource, table, keyColumn, valueColumn));
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}
}
