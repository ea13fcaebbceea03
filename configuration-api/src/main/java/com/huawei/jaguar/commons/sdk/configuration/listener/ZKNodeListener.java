package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;

/**
 * Zookeeper数据结构监听接口
 * <p/>
 * 此类可以被用户实现，辅助客户端进行相关zookeeper数据变更的监听
 */
public interface ZKNodeListener {

    /**
     * onEvent 监听事件发生动作
     * @param event 监听事件
     */
    void onEvent(ZKNodeEvent event);
    
    /**
     * 判断是否接受此事件
     * @param event 监听事件
     * @return 是否接受
     */
    boolean accept(ZKNodeEvent event);
}
