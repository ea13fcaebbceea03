package com.huawei.jaguar.commons.sdk.configuration.event;

import java.util.EventObject;

/**
 * Event of a node change; the source is the type and data pair.
 */
public class ZKNodeEvent extends EventObject {

    private static final long serialVersionUID = 4279113614562462893L;

    public ZKNodeEvent(ZKNodeEventSource source) {
        super(source);
    }

}
