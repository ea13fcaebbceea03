/*
 * Wraps a ZKTreeNodeEventSource as an EventObject; listeners read it back through getSource().
 */
package com.huawei.jaguar.commons.sdk.configuration.event.tree;

import java.util.EventObject;

public class ZKTreeNodeEvent extends EventObject {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8959526729480824689L;

    public ZKTreeNodeEvent(ZKTreeNodeEventSource source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }

}
