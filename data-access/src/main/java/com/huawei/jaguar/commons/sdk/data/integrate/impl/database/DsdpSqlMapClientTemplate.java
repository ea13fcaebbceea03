/*
 * Wraps each Spring iBATIS template operation so that every statement passes through one timing
 * routine. Each public overload builds an anonymous callback that calls the superclass method and
 * logs its own arguments. execute times that call, reports success or failure to the metrics
 * framework when one has been set, opens and closes a trace-link span when the flag is on, and
 * logs statements slower than the threshold along with SQL text rebuilt from the mapped statement.
 * The class also answers two health probes: one borrows a single connection, and the other reads
 * counts from a dbcp pool. Module name, threshold, trace flag and metrics framework are plain
 * fields that are read afresh on every call.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.database;

import com.huawei.bme.commons.trace.TraceLinkMessage;
import com.huawei.bme.commons.trace.context.TraceContextHolder;
import com.huawei.jaguar.commons.sdk.data.integrate.api.database.IDsdpSqlMapClientTemplate;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsFramework;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.IOracleConnectionPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.OracleConnPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.status.CheckAppStatusService;
import com.ibatis.sqlmap.client.event.RowHandler;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.SessionScope;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * The status, pool-monitor and bean-name interfaces all report under the same beanName, so one
 * Spring bean name labels this database in every report.
 */
public class DsdpSqlMapClientTemplate extends SqlMapClientTemplate implements
		IDsdpSqlMapClientTemplate, CheckAppStatusService,
		IOracleConnectionPoolMonitorService, BeanNameAware {
	/**
	 * A fixed logger name, not the class, so slow-SQL lines can be routed to their own log.
	 */
	private static Logger logger = LoggerFactory
			.getLogger("Runtime@SQLTIMEOUT_LOG");
	/**
	 * Labels passed to both the start and the end metrics call, so each statement is recorded as
	 * one oracle entry.
	 */
	private static final String SERVICE_TYPE_ORACLE = "oracle";
	private static final String OPERATE_TYPE_ALL = "all";
	/**
	 * Slow-SQL threshold in milliseconds; see execute.
	 */
	private int sqlOverTime = 100;
	/**
	 * Goes into the MDC before a slow-SQL line is written, and forms the trace node and cluster
	 * ids as moduleName + ".database".
	 */
	private String moduleName = "dsdp";
	/**
	 * Read once when the span is prepared and again in execute's finally block; the null check
	 * there covers the flag changing between those two reads.
	 */
	private boolean tracelinkFlag = false;
	/**
	 * Used only when metricsFlag is true, and that flag is set together with this field.
	 */
	private ServiceMetricsFramework serviceMetricsFramework;
	/**
	 * Becomes true only when a non-null framework is set, and is never cleared.
	 */
	private boolean metricsFlag = false;
	/**
	 * names the database in the status and connection-pool reports
	 */
	private String beanName;

	@Override
	public Object queryForObject(final String statementName) {

		// Every overload below has this shape. The anonymous callback calls the superclass method
		// so the plain Spring call runs inside execute's timing and metrics. logTimeoutSql adds
		// the overload's own arguments to the log line.
		return execute(statementName, null, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForObject(
						statementName);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info("DESC=database sql[{}] execute timeout,costtime={}ms",
						sql, costTime);
			}
		});

	}

	@Override
	public Object queryForObject(final String statementName,
			final Object parameterObject) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForObject(
						statementName, parameterObject);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param= {},costtime={}ms",
						sql, parameterObject, costTime);
			}
		});

	}

	@Override
	public Object queryForObject(final String statementName,
			final Object parameterObject, final Object resultObject) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForObject(
						statementName, parameterObject, resultObject);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[ {} ] execute timeout, sql param= {},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	@Override
	public List queryForList(final String statementName) {

		return execute(statementName, null, new SpringTemplateCallback<List>() {
			@Override
			public List doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForList(statementName);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info("DESC=database sql[{}] execute timeout,costtime={}ms",
						sql, costTime);

			}
		});

	}

	@Override
	public List queryForList(final String statementName,
			final Object parameterObject) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<List>() {
			@Override
			public List doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForList(statementName,
						parameterObject);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[ {} ] execute timeout, sql param= {},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	@Override
	public List queryForList(final String statementName, final int skipResults,
			final int maxResults) {

		// execute gets null as the parameter object, so the slow-SQL text is rendered without a
		// parameter; the paging values appear only in this overload's log line.
		return execute(statementName, null, new SpringTemplateCallback<List>() {
			@Override
			public List doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForList(statementName,
						skipResults, maxResults);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[ {} ] execute timeout, sql param: skipResults= {} maxResults= {},costtime={}ms",
						sql, skipResults, maxResults, costTime);

			}
		});
	}

	@Override
	public List queryForList(final String statementName,
			final Object parameterObject, final int skipResults,
			final int maxResults) {

		// Here the parameter object goes to execute, so the rendered SQL reflects it, while
		// skipResults and maxResults are added only by the log line.
		return execute(statementName, parameterObject, new SpringTemplateCallback<List>() {
			@Override
			public List doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForList(statementName,
						parameterObject, skipResults, maxResults);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout,sql param={}、skipResults={}、 maxResults={},costtime={}ms",
						sql, parameterObject, skipResults, maxResults, costTime);

			}
		});
	}

	@Override
	public void queryWithRowHandler(final String statementName,
			final RowHandler rowHandler) {

		// The row handler is logged through its toString, because it holds no parameter data for
		// rendering.
		execute(statementName, null, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				// Void operations return null so they fit the value-returning callback; execute's
				// result is discarded.
				DsdpSqlMapClientTemplate.super.queryWithRowHandler(statementName,
						rowHandler);
				return null;
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}]  execute timeout, sql param:rowHandler={},costtime={}ms",
						sql, rowHandler, costTime);

			}
		});

	}

	@Override
	public void queryWithRowHandler(final String statementName,
			final Object parameterObject, final RowHandler rowHandler) {

		execute(statementName, parameterObject, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {

				DsdpSqlMapClientTemplate.super.queryWithRowHandler(statementName,
						parameterObject, rowHandler);
				return null;
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	@Override
	public Map queryForMap(final String statementName,
			final Object parameterObject, final String keyProperty) {

		// Only the parameter object reaches the slow log; keyProperty is not printed by this
		// overload.
		return execute(statementName, parameterObject, new SpringTemplateCallback<Map>() {
			@Override
			public Map doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForMap(statementName,
						parameterObject, keyProperty);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	@Override
	public Map queryForMap(final String statementName,
			final Object parameterObject, final String keyProperty,
			final String valueProperty) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<Map>() {
			@Override
			public Map doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.queryForMap(statementName,
						parameterObject, keyProperty, valueProperty);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={}、keyProperty={}、valueProperty{},costtime={}ms",
						sql, parameterObject, keyProperty, valueProperty, costTime);

			}
		});

	}

	@Override
	public Object insert(final String statementName) {

		// Whatever the superclass insert returns is passed back through execute unchanged.
		return execute(statementName, null, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.insert(statementName);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info("DESC=database sql[{}] execute timeout ,costtime={}ms",
						sql, costTime);

			}
		});

	}

	@Override
	public Object insert(final String statementName, final Object parameterObject) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.insert(statementName,
						parameterObject);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	@Override
	public int update(final String statementName) {

		// The callback yields Integer, which is unboxed to int on return.
		return execute(statementName, null, new SpringTemplateCallback<Integer>() {
			@Override
			public Integer doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.update(statementName);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info("DESC=database sql[{}] execute timeout, costtime={}ms",
						sql, costTime);

			}
		});

	}

	@Override
	public int update(final String statementName, final Object parameterObject) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<Integer>() {
			@Override
			public Integer doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.update(statementName,
						parameterObject);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	/**
	 * With requiredRowsAffected, Spring's template throws a runtime exception when the affected
	 * row count differs, so execute records FAILED and still runs the slow check.
	 */
	@Override
	public void update(final String statementName, final Object parameterObject,
			final int requiredRowsAffected) {

		execute(statementName, parameterObject, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				DsdpSqlMapClientTemplate.super.update(statementName,
						parameterObject, requiredRowsAffected);
				return null;
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={}、requiredRowsAffected={},costtime={}ms",
						sql, parameterObject, requiredRowsAffected, costTime);

			}
		});

	}

	@Override
	public int delete(final String statementName) {

		return execute(statementName, null, new SpringTemplateCallback<Integer>() {
			@Override
			public Integer doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.delete(statementName);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info("DESC=database sql[{}] execute timeout, costtime={}ms",
						sql, costTime);

			}
		});

	}

	@Override
	public int delete(final String statementName, final Object parameterObject) {

		return execute(statementName, parameterObject, new SpringTemplateCallback<Integer>() {
			@Override
			public Integer doInSqlMapClientTemplate() {
				return DsdpSqlMapClientTemplate.super.delete(statementName,
						parameterObject);
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={},costtime={}ms",
						sql, parameterObject, costTime);

			}
		});

	}

	/**
	 * Same row-count rule as the three-argument update: a count mismatch surfaces as a runtime
	 * exception through execute.
	 */
	@Override
	public void delete(final String statementName, final Object parameterObject,
			final int requiredRowsAffected) {

		execute(statementName, parameterObject, new SpringTemplateCallback<Object>() {
			@Override
			public Object doInSqlMapClientTemplate() {
				DsdpSqlMapClientTemplate.super.delete(statementName,
						parameterObject, requiredRowsAffected);
				return null;
			}

			@Override
			public void logTimeoutSql(String sql, long costTime) {
				logger.info(
						"DESC=database sql[{}] execute timeout, sql param={}、requiredRowsAffected={},costtime={}ms",
						sql, parameterObject, requiredRowsAffected, costTime);

			}
		});

	}

	/**
	 * Runs one statement with timing, optional metrics and optional trace link around it. Metrics
	 * record FAILED for any RuntimeException, which is rethrown unchanged. The slow-SQL check
	 * runs in finally, so a failed statement that took too long is still logged.
	 */
	public <T> T execute(String statementName, Object parameterObject,
			SpringTemplateCallback<T> callback) {// 执行sql语句
		// The clock starts before the span is prepared, so the trace setup time is part of
		// costtime.
		long startTime = System.currentTimeMillis();
		// Prepared outside the try: if building the span throws, neither metrics nor the finally
		// block runs.
		TraceLinkMessage linkMessage = traceLinkPrepare(statementName);
		try {
			// start and the matching end share the same labels; on success end is called with
			// SUCCEEDED before returning.
			if (metricsFlag) {
				serviceMetricsFramework.start(SERVICE_TYPE_ORACLE,
						OPERATE_TYPE_ALL, 1);
			}
			// Any return value, including null from the void overloads, is passed straight back to
			// the overload.
			T result = callback.doInSqlMapClientTemplate();
			if (metricsFlag) {
				serviceMetricsFramework.end(SERVICE_TYPE_ORACLE,
						OPERATE_TYPE_ALL, ServiceMetricsFramework.Result.SUCCEEDED);
			}
			return result;
		} catch (RuntimeException e) {
			// This end call pairs with the start above, so the metrics entry is closed on failure
			// as well as on success.
			if (metricsFlag) {
				serviceMetricsFramework.end(SERVICE_TYPE_ORACLE,
						OPERATE_TYPE_ALL, ServiceMetricsFramework.Result.FAILED);
			}
			throw e;
		} finally {
			long endTime = System.currentTimeMillis();
			long costtime = endTime - startTime;
			// The check is strictly greater than: with the default 100 ms, a 100 ms call is not
			// logged and a 101 ms call is. The SQL text is rebuilt only here, so fast calls skip
			// that cost.
			if (costtime > sqlOverTime) {
				// The statement name is kept as the fallback text when rendering fails.
				String sql = statementName;
				try {
					// Rendering can fail at getOverTimeSql's cast when the client is not
					// SqlMapClientImpl, or at the statement lookup when the name is unknown; both
					// fail with runtime exceptions that are caught just below.
					sql = getOverTimeSql(statementName, parameterObject);
				} catch (RuntimeException e) {
					// the text cannot be rebuilt here; the statement's name stands for it
				}
				// Put in MDC before the callback logs, so the slow-SQL log line carries the module
				// name.
				MDC.put("moduleName", moduleName);
				// Example: with sqlOverTime 100, a 250 ms update writes "sql[...] execute timeout,
				// costtime=250ms" through the callback's own format.
				callback.logTimeoutSql(sql, costtime);
			}
			// linkMessage is null whenever the flag was off at prepare time. Both checks keep
			// end() paired with the begin() in traceLinkPrepare.
			if (tracelinkFlag && linkMessage != null) {
				// false here matches the false passed to begin in traceLinkPrepare.
				linkMessage.end(false);
			}

		}

	}

	// tracelink环境准备
	private TraceLinkMessage traceLinkPrepare(String statementName) {
		// Stays null when tracing is off, and execute's finally block then skips end.
		TraceLinkMessage linkMessage = null;
		if (tracelinkFlag) {
			// Each statement becomes a "database" call whose node and cluster ids are all the
			// module name plus ".database".
			linkMessage = new TraceLinkMessage(null, null, "serverSend",
					statementName, "database", "DB", Level.INFO);
			// Called, calling and cluster ids all take the same value, so the span marks the
			// database hop of this module.
			linkMessage.setProperty("calledNodeID", moduleName + ".database");
			linkMessage
					.setProperty("calledClusterId", moduleName + ".database");
			linkMessage
					.setProperty("callingNodeID", moduleName + ".database");
			// Opens the span, which execute closes in its finally block whatever the statement's
			// outcome.
			linkMessage.begin(false);
		}
		return linkMessage;
	}

	// 获取超时sql语句
	@SuppressWarnings("deprecation")
	private String getOverTimeSql(String statementName, Object parameterObject) {

		// The cast needs the concrete iBATIS client, because only SqlMapClientImpl exposes mapped
		// statements by name.
		SqlMapClientImpl sqlMap = (SqlMapClientImpl) super.getSqlMapClient();// 获取
		// An unknown statement name fails here with a runtime exception, which execute catches and
		// replaces with the name.
		MappedStatement stmt = sqlMap.getMappedStatement(statementName);// 获取执行的语句
		Sql stmtsql = stmt.getSql();// 获取sql对象
		// A new session and statement scope are built only for rendering, apart from the scope the
		// executed statement used, so dynamic SQL is evaluated again against the same parameter.
		SessionScope sessionScope = new SessionScope();
		sessionScope.incrementRequestStackDepth();
		StatementScope requestScope = new StatementScope(sessionScope);// 初始化一个StatementScope
		requestScope.setStatement(stmt);
		// iBATIS renders the dynamic parts and leaves ? placeholders for bound values, so the
		// logged text has placeholders and the values appear through the callback's own arguments.
		String overTimeSql = stmtsql.getSql(requestScope, parameterObject);// 参数注册完毕后，执行的sql语句
		// Trimmed to drop the surrounding whitespace carried over from the mapping text.
		return overTimeSql.trim();

	}

	// 获取traceID
	private String getTraceID() {

		if (null == TraceContextHolder.getDataContext()) {

			return null;
		} else {
			return TraceContextHolder.getDataContext().getTraceID();
		}
	}

	@Override
	public String getCheckedComp() {
		// Null until Spring calls setBeanName.
		return beanName;
	}

	/**
	 * One line for the database: reachable when a connection answers within two seconds.
	 */
	@Override
	public List<Triple<String, Boolean, String>> checkAppConnections() {
		// try-with-resources hands the connection back to the pool once the probe ends; isValid
		// waits up to two seconds.
		try (Connection connection = getDataSource().getConnection()) {
			return Collections.singletonList(Triple.of(beanName,
					connection.isValid(2), (String) null));
		} catch (Exception e) {
			// Any failure to get or test a connection reports false with the exception message,
			// which may itself be null.
			return Collections.singletonList(Triple.of(beanName, false,
					e.getMessage()));
		}
	}

	/**
	 * The dbcp pool under the template, if its data source is one.
	 */
	@Override
	public List<OracleConnPoolMonitorResponse> getOracleConnPoolMonitorResponse() {
		DataSource dataSource = getDataSource();
		// Removes only one wrapper layer, so a delegating source that wraps another delegating
		// source ends in the empty list.
		if (dataSource instanceof DelegatingDataSource) {
			dataSource = ((DelegatingDataSource) dataSource).getTargetDataSource();
		}
		if (!(dataSource instanceof BasicDataSource)) {
			return Collections.emptyList();
		}
		// A BasicDataSource gives one report; any other pool type gives the empty list above.
		BasicDataSource pool = (BasicDataSource) dataSource;
		OracleConnPoolMonitorResponse rsp = new OracleConnPoolMonitorResponse();
		rsp.setConnectionPoolName(beanName);
		// Configured limits come first, then live counts; maxWait keeps dbcp's unit of
		// milliseconds.
		rsp.setMaxActive(pool.getMaxActive());
		rsp.setMaxIdle(pool.getMaxIdle());
		rsp.setMinIdle(pool.getMinIdle());
		rsp.setMaxWait(pool.getMaxWait());
		// Live counts read at this moment, so active and idle may not add up to a consistent
		// snapshot under load.
		rsp.setCurrentActive(pool.getNumActive());
		rsp.setCurrentIdle(pool.getNumIdle());
		return Collections.singletonList(rsp);
	}

	@Override
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	/**
	 * The threshold in milliseconds that execute compares with strictly greater than.
	 */
	public int getSqlOverTime() {
		return sqlOverTime;
	}

	/**
	 * Values of zero or below make every statement count as slow.
	 */
	public void setSqlOverTime(int sqlOverTime) {
		this.sqlOverTime = sqlOverTime;
	}

	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Takes effect for the next statement's MDC entry and trace ids; a span already open keeps its
	 * ids.
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * As a bean property this reads as tracelinkFlaf, spelled the way these accessors spell it.
	 */
	public boolean isTracelinkFlaf() {
		return tracelinkFlag;
	}

	/**
	 * Turning the flag on makes traceLinkPrepare build a span for every statement after that
	 * point.
	 */
	public void setTracelinkFlaf(boolean tracelinkFlag) {
		this.tracelinkFlag = tracelinkFlag;
	}

	public void setServiceMetricsFramework(
			ServiceMetricsFramework serviceMetricsFramework) {
		// A null argument is ignored, so a framework that is already set stays set and metrics
		// stay on.
		if (serviceMetricsFramework != null) {
			this.serviceMetricsFramework = serviceMetricsFramework;
			metricsFlag = true;
		}
	}

}
