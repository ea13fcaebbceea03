package com.huawei.jaguar.commons.sdk.configuration.loader;

/**
 * 从指定路径加载配置信息到zk
 */
public interface ZKPathLoader {
		    /**
		     * 加载指定路径中的配置信息到zk中
		     *
		     * @param path 文件夹路径
		     */
		    void loadFromPathToZK(String path);

		    /**
		     * 错误加载时，往ZK中设置值
		     *
		     * @param path 文件夹路径
		     */
		    void loadFromErrorResourcePathToZK(String path);

}
