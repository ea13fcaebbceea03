package com.huawei.jaguar.commons.sdk.data.integrate.api.cache;

import com.huawei.jaguar.commons.sdk.data.integrate.vo.CacheItem;
import com.huawei.jaguar.commons.sdk.data.integrate.vo.ServerInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存管理接口
 */
public interface RedisCacheManager {

	/**
	 * 初始化缓存连接
	 */
	public abstract void init();

	/**
	 * 重新加载缓存配置
	 * @param connectUrls
	 */
	public abstract void reload(String connectUrls);

	/**
	 * 取值
	 * @param key
	 */
	public abstract <T> T get(String key);

	/**
	 * 设置一个新值
	 * @param key
	 * @param value
	 * @return redis返回的处理结果
	 */
	public abstract <T> String set(String key, T value);

	/**
	 * 设置一个新值
	 * @param key
	 * @param seconds 有效时间
	 * @param value
	 * @return redis返回的处理结果
	 */
	public abstract <T> String set(String key, int seconds, T value);

	/**
	 * 设置一个新值:如果此key已经存在，则不生效
	 * @param key
	 * @param value
	 * @return redis返回的处理结果
	 */
	public abstract <T> long setnx(String key, T value);
	

	/**
	 * 原子操作：设置新值，同时返回旧值
	 * @param key
	 * @param value
	 * @return 旧的值
	 */
	public abstract <T> T getSet(String key, T value);
	
	/**
	 * 设置新值：设置成功返回OK
	 * @param key
	 * @param value
	 * @param seconds
	 */
	public abstract <T> String setex(String key, T value, int seconds);

	/**
	 * 删除一个key值
	 * @param key
	 * @return redis返回的处理结果
	 */
	public abstract long delete(String key);

	/**
	 * 判断key是否存在
	 * @param key
	 * @return 是否存在
	 */
	public abstract boolean exists(String key);

	/**
	 * 获取hash表中指定字段的值
	 * @param key
	 * @param field
	 */
	public abstract <T> T hget(String key, String field);

	/**
	 * 获取哈希表中所有的键值对
	 * @param key
	 */
	public abstract <T> Map<String, T> hgetAll(String key);

	/**
	 * 为哈希表中的字段赋值。如果哈希表不存在，那么一个新的哈希表被创建并执行HSET操作。<br>
	 * 如果字段已经存在于哈希表中，旧值将被覆盖
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return 如果字段是哈希表中的一个新建字段并且值设置成功，返回1。如果哈希表中域字段已经存在且旧值已被新值覆盖，返回0。<br>
	 *         如果key的值不是hash,则返回错误
	 */
	public abstract <T> long hset(String key, String field, T value);

	/**
	 * 批量获取hash表中指定字段的值
	 * @param key
	 * @param fields 字段列表
	 * @return 字段值列表
	 */
	public abstract <T> List<T> hmget(String key, String... fields);

	/**
	 * 为哈希表中的多个字段赋值。如果哈希表不存在，那么一个新的哈希表被创建并执行HSET操作。<br>
	 * 如果字段已经存在于哈希表中，旧值将被覆盖
	 * 
	 * @param key
	 * @param fieldValues 字段列表
	 * @return redis返回的处理结果
	 */
	public abstract <T> String hmset(String key, Map<String, T> fieldValues);

	/**
	 * 判断key中是否存在这个字段
	 * @param key
	 * @param field
	 */
	public abstract boolean hexists(String key, String field);

	/**
	 * 删除一个或多个哈希表字段
	 * 
	 * @param key
	 * @param fields
	 * @return 成功删除字段的数量
	 */
	public abstract long hdel(String key, String... fields);

	/**
	 * 将一个或多个member元素加入到集合key当中，已经存在于集合的member元素将被忽略。
	 * @param key
	 * @param members
	 * @return 被成功添加的新元素的数量，不包括被忽略的元素
	 */
	public abstract <T> long sadd(String key, T... members);

	/**
	 * 返回集合key中的所有成员
	 * @param key
	 */
	public abstract <T> Set<T> smembers(String key);

	/**
	 * 判断member是否是集合key的成员
	 * @param key
	 * @param member
	 */
	public abstract <T> boolean sismember(String key, T member);

	/**
	 * 移除集合key中的一个或多个成员
	 * @param key
	 * @param members
	 */
	public abstract <T> long srem(String key, T... members);

	/**
	 * 整数加1操作
	 * @param key
	 * @return 增加后的值
	 */
	public abstract Long incr(String key);

	/**
	 * 整数减1操作
	 * @param key
	 * @return 减后的值
	 */
	public abstract Long decr(String key);

	/**
	 * 整数增加指定值
	 * @param key
	 * @param incrementor
	 * @return 增加后的值
	 */
	public abstract Long incrBy(String key, long incrementor);

	/**
	 * 整数减少指定值
	 * @param key
	 * @param decrementor
	 * @return 减后的值
	 */
	public abstract Long decrBy(String key, long decrementor);

	/**
	 * 批量获取缓存数据
	 * @param keyNames 缓存名称
	 */
	public abstract <T> List<T> batchGet(List<String> keyNames);

	/**
	 * 批量设置缓存数据
	 * @param items 缓存队列
	 */
	public abstract <T> void batchSet(List<CacheItem<T>> items);

	/**
	 * 批量删除缓存数据
	 * @param keyNames 缓存名称
	 */
	public abstract <T> void batchDelete(List<String> keyNames);
	

	/**
	 * 缓存lua脚本
	 * @param key lua脚本名称
	 * @param script lua脚本内容
	 */
	public abstract String scriptLoad(String key, String script);
	
	
	/**
	 * 执行lua脚本
	 * @param sha1 脚本ID
	 * @param key
	 * @param args 参数列表
	 */
	public abstract Object evalsha(String sha1, String key, String... args);

	/**
	 * 获取所有服务器节点信息
	 */
	public abstract List<ServerInfo> getServerInfo();

}
