/*
 * Checks that a value set in the data context is seen by the thread that set it, reads as null in
 * a new thread, and is gone after removeAttribute.
 */
package com.huawei.jaguar.commons.sdk.utils.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class DataContextHolderTest {

    @Test
    public void valueIsSeenOnlyInItsOwnThread() throws Exception {
        DataContextHolder.getDataContext().setContext("user", "alice");
        // Starts as unset, so a thread that never wrote a result would fail the null check.
        final AtomicReference<Object> other = new AtomicReference<Object>("unset");
        Thread t = new Thread(() -> other.set(DataContextHolder.getDataContext().getContext("user")));
        t.start();
        t.join();
        assertEquals("alice", DataContextHolder.getDataContext().getContext("user"));
        assertNull(other.get());
        DataContextHolder.getDataContext().removeAttribute();
        assertNull(DataContextHolder.getDataContext().getContext("user"));
    }
}
