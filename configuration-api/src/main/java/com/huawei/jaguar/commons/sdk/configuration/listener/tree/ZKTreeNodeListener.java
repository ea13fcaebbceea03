/*
 * Callback contract for subtree events: accept decides whether an event is wanted, and onEvent
 * handles it.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener.tree;

import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEvent;

/**
 * Zookeeper数据结构监听接口
 * <p/>
 * 此类可以被用户实现，辅助客户端进行相关zookeeper数据变更的监听
 */
public interface ZKTreeNodeListener {

    void onEvent(ZKTreeNodeEvent event);

    boolean accept(ZKTreeNodeEvent event);
}
