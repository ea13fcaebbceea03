package com.huawei.jaguar.commons.sdk.configuration.config;

/**
 * 【功能模块】 富模型配置读取接口
 * <p>
 * 【功能描述】
 * <p>
 * 1.读取一个配置有两种使用方式</br>
 * A.不关心默认值，则必须判断getter方法的返回值</br>
 * B.关心默认值，则使用带默认值的getter方法</br>
 */
public interface IConfiguration {

    /**
     * 读取KEY字符串String类型配置

     * @return String
     */
    String getString(String key);

    /**
     * 读取KEY字符串String类型配置(存在返回值，不存在返回默认值)

     * @return String
     */
    String getString(String key, String defaultValue);

    /**
     * 读取Byte类型配置

     * @return Byte
     */
    byte getByte(String confName);

    /**
     * 读取Int类型配置

     * @return Integer
     */
    int getInt(String key);

    /**
     * 读取Long类型配置

     * @return Long
     */
    long getLong(String key);

    /**
     * 读取Boolean类型配置

     * @return Boolean
     */

    boolean getBoolean(String key);

    /**
     * 读取Byte类型配置,需要带默认值

     * @return Byte
     */
    byte getByte(String confName, byte defaultValue);

    /**
     * 读取Boolean类型配置,需要带默认值

     * @return Boolean
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * 获取装箱的基本类型Byte

     * @return Byte
     */
    Byte getByte(String key, Byte defaultValue);

    /**
     * 获取装箱的基本类型Integer

     * @return Integer
     */
    Integer getInteger(String key, Integer defaultValue);

    /**
     * 获取装箱的基本类型Boolean

     * @return Boolean
     */
    Boolean getBoolean(String key, Boolean defaultValue);

    /**
     * 获取装箱的基本类型Long

     * @return Long
     */
    Long getLong(String key, Long defaultValue);

    /**
     * 判断给定的key是否存配

     * @return true 存在 false 不存在
     */
    boolean containsKey(String key);

}
