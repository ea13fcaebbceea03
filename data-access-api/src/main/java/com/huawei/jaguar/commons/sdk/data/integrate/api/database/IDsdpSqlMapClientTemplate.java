package com.huawei.jaguar.commons.sdk.data.integrate.api.database;

import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

/**
 * iBatis 模板类
 * 
 */
public interface IDsdpSqlMapClientTemplate {

	/**
	 * 
	 * 查询单个参数结果
	 * */
	public Object queryForObject(String statementName);

	/**
	 * 
	 * 查询单个参数结果
	 * */
	public Object queryForObject(String statementName, Object parameterObject);

	/**
	 * 
	 * 查询单个参数结果
	 * */
	public Object queryForObject(String statementName, Object parameterObject,
									Object resultObject);

	/**
	 * 
	 * 查询 列表记录
	 * */
	public List queryForList(String statementName);

	/**
	 * 
	 * 查询 列表记录
	 * */
	public List queryForList(String statementName, Object parameterObject);

	/**
	 * 
	 * 查询 列表记录
	 * */
	public List queryForList(String statementName,
					int skipResults,
					int maxResults);

	/**
	 * 
	 * 查询 列表记录
	 * */
	public List queryForList(String statementName,
							Object parameterObject,
							int skipResults,
							int maxResults);

	/**
	 * 
	 * 查询 列表记录
	 * */
	public void queryWithRowHandler(String statementName, RowHandler rowHandler);

	/**
	 * 
	 * 查询 列表记录
	 * */
	public void queryWithRowHandler(String statementName,
									Object parameterObject,
									RowHandler rowHandler);

	/**
	 * 
	 * 查询单个Map结果
	 * */
	public Map queryForMap(String statementName,
					Object parameterObject,
					String keyProperty);

	/**
	 * 
	 * 查询单个Map结果
	 * */
	public Map queryForMap(String statementName,
					Object parameterObject,
					String keyProperty,
					String valueProperty);

	/**
	 * 
	 * 插入数据库
	 * */
	public Object insert(String statementName);

	/**
	 * 
	 * 插入数据
	 * */
	public Object insert(String statementName, Object parameterObject);

	/**
	 * 
	 * 更新数据
	 * */
	public int update(String statementName);

	/**
	 * 
	 * 更新数据
	 * */
	public int update(String statementName, Object parameterObject);

	/**
	 * 
	 * 更新数据
	 * */
	public void update(String statementName,
					Object parameterObject,
					int requiredRowsAffected);

	/**
	 * 
	 * 删除数据
	 * */
	public int delete(String statementName);

	/**
	 * 
	 * 删除数据
	 * */
	public int delete(String statementName, Object parameterObject);

	/**
	 * 
	 * 删除数据
	 * */
	public void delete(String statementName,
					Object parameterObject,
					int requiredRowsAffected);

	/**
	 * get超时时间
	 */
	public int getSqlOverTime();

	/**
	 * set超时时间
	 */
	public void setSqlOverTime(int sqlOverTime);

	/**
	 * 
	 * 访问，引用模块，wrs转换,获取模块Name
	 */
	public String getModuleName();

	/**
	 * 
	 * 访问，引用模块，wrs转换,设置模块Name
	 */
	public void setModuleName(String moduleName);

	/**
	 * get tracelinkFlaf
	 */
	public boolean isTracelinkFlaf();

	/**
	 * set tracelinkFlaf
	 */
	public void setTracelinkFlaf(boolean tracelinkFlaf);

}
