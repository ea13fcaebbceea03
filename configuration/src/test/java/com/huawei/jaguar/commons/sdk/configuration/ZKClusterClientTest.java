/*
 * Runs against a live ZooKeeper on the local default port and checks the client built by
 * DefaultZKClientFactory. It covers node reads and writes, version-checked writes, node, child and
 * tree listeners, concurrent listener registration, removal of tree listeners and the distributed
 * mutex. Listeners report only by adding a name to the shared HEARD set. The tests poll that set
 * through TestZK.await because events arrive asynchronously. HEARD and client are static and
 * shared by every test method in this class.
 */
package com.huawei.jaguar.commons.sdk.configuration;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.tree.DefaultZKClusterTreeNodeListenerMulticaster;
import com.huawei.jaguar.commons.sdk.configuration.listener.tree.ZKTreeNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.lock.impl.DefaultDistriProcessMutex;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.CreateMode;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.state.ConnectionState;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client of connection test from DefaultZKClientFactory, and the distributed lock on it. */
public class ZKClusterClientTest {
    private static final String BASE = "/test/client";
    /**
     * A concurrent set, since listener and connection-state callbacks may add to it from threads
     * other than the test's.
     */
    private static final Set<String> HEARD = ConcurrentHashMap.newKeySet();
    private static ZKClusterClient client;

    /** Records that it heard an event. */
    private static final class Heard implements ZKNodeListener, ZKTreeNodeListener {
        private final String name;

        Heard(String name) {
            this.name = name;
        }

        /**
         * Both event kinds record the same name, so HEARD alone cannot tell which kind of
         * registration fired.
         */
        public void onEvent(ZKNodeEvent event) {
            HEARD.add(name);
        }

        public boolean accept(ZKNodeEvent event) {
            return true;
        }

        public void onEvent(ZKTreeNodeEvent event) {
            HEARD.add(name);
        }

        public boolean accept(ZKTreeNodeEvent event) {
            return true;
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        // Removing the base tree first means every node the tests create starts out absent.
        TestZK.delete(BASE);
        // The state listener records each connection state's name, and the first test waits for
        // CONNECTED before using the client.
        client = new DefaultZKClientFactory().getZKClusterClient("test", (c, state) -> HEARD.add(state.name()));
    }

    @Test
    public void nodesListenersAndVersionedWrites() throws Exception {
        TestZK.await(() -> HEARD.contains(ConnectionState.CONNECTED.name()));
        String node = BASE + "/a";
        client.create(node, "1", CreateMode.CREATE_MODE_PERSISTENT);
        assertEquals("1", client.getString(node));
        assertTrue(client.getChildPath(BASE).contains(node));
        client.registerListener(node, new Heard("node"), ZKNodeEventType.NODE_UPDATED);
        client.registerListener(BASE, new Heard("child"), ZKNodeEventType.CHILD_ADDED);
        client.registerTreeListener(BASE, new Heard("tree"), ZKTreeNodeEventType.NODE_UPDATED);

        // Reads the node's current version straight through Curator, giving the version checks
        // below a known base.
        int version = client.getCuratorFramework().checkExists().forPath(node).getVersion();
        try {
            // version + 1 does not match the stored version, so the write must be refused and the
            // value must stay 1. For example, with a stored version 0 this write asks for version
            // 1.
            client.setValue(node, "stale", version + 1);
            fail("a write with a stale version must fail");
        } catch (ClusterClientOperationException expected) {
            assertEquals("1", new String(client.getValueFromZk(node), UTF_8));
        }
        // The matching version is accepted, and the value becomes 2.
        client.setValue(node, "2", version);
        assertEquals("2", new String(client.getValueFromZk(node), UTF_8));
        TestZK.await(() -> HEARD.contains("node"));
        client.create(BASE + "/b", "1", CreateMode.CREATE_MODE_PERSISTENT);
        TestZK.await(() -> HEARD.contains("child"));
        TestZK.await(() -> { // the tree cache starts in the background: write until it reports
            // Each pass writes a fresh nanoTime value, so every write changes the data.
            client.setValue(node, String.valueOf(System.nanoTime()), null);
            return HEARD.contains("tree");
        });
        client.delete(BASE + "/b");
        assertFalse(client.isExist(BASE + "/b"));
    }

    /** Writes to the node until the listener of that name reports. */
    private static void writeUntilHeard(String node, String name) throws Exception {
        TestZK.await(() -> {
            client.setValue(node, String.valueOf(System.nanoTime()), null);
            return HEARD.contains(name);
        });
    }

    @Test
    public void listenersRegisteredAtOnceOnAPathShareOneCache() throws Exception {
        // Five rounds of a race: two threads register tree and node listeners on the same new path
        // at once, and then both are unregistered. A probe registered afterwards must still hear
        // writes, and neither raced listener may ever be heard.
        for (int i = 0; i < 5; i++) {
            String node = BASE + "/race" + i;
            client.create(node, "1", CreateMode.CREATE_MODE_PERSISTENT);
            Heard first = new Heard("race-first");
            Heard second = new Heard("race-second");
            // The latch releases the other thread just as this one registers, so the two
            // registrations overlap.
            CountDownLatch go = new CountDownLatch(1);
            Thread other = new Thread(() -> {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                client.registerTreeListener(node, second, ZKTreeNodeEventType.NODE_UPDATED);
                client.registerListener(node, second, ZKNodeEventType.NODE_UPDATED);
            });
            other.start();
            go.countDown();
            client.registerTreeListener(node, first, ZKTreeNodeEventType.NODE_UPDATED);
            client.registerListener(node, first, ZKNodeEventType.NODE_UPDATED);
            other.join();
            client.unregisterTreeListener(node, first, ZKTreeNodeEventType.NODE_UPDATED);
            client.unregisterTreeListener(node, second, ZKTreeNodeEventType.NODE_UPDATED);
            client.unregisterListener(node, first, ZKNodeEventType.NODE_UPDATED);
            client.unregisterListener(node, second, ZKNodeEventType.NODE_UPDATED);
            // The probe shows that the path's tree listening still works once the raced listeners
            // are gone.
            client.registerTreeListener(node, new Heard("race-probe" + i), ZKTreeNodeEventType.NODE_UPDATED);
            writeUntilHeard(node, "race-probe" + i);
        }
        // The pause gives any late event for a raced listener time to arrive before the final
        // check.
        Thread.sleep(500);
        assertFalse(HEARD.contains("race-first") || HEARD.contains("race-second"));
    }

    @Test
    public void treeListenersOfARemovedPathHearNoMore() throws Exception {
        String node = BASE + "/removed";
        client.create(node, "1", CreateMode.CREATE_MODE_PERSISTENT);
        // Uses its own multicaster over the client's Curator instance so that
        // removeNodePathAllListener can be called directly.
        DefaultZKClusterTreeNodeListenerMulticaster trees =
                new DefaultZKClusterTreeNodeListenerMulticaster(client.getCuratorFramework());
        trees.registerListener(node, new Heard("removed"), ZKTreeNodeEventType.NODE_UPDATED);
        // Waiting until the listener is heard shows that tree listening on the path is live before
        // removal.
        writeUntilHeard(node, "removed");
        // The pause lets pending events for the first listener land before its name is cleared.
        // After that, removed can only reappear from a listener still attached after removal.
        Thread.sleep(300);
        trees.removeNodePathAllListener(node);
        HEARD.remove("removed");
        trees.registerListener(node, new Heard("again"), ZKTreeNodeEventType.NODE_UPDATED);
        writeUntilHeard(node, "again");
        Thread.sleep(500);
        assertFalse(HEARD.contains("removed"));
    }

    @Test
    public void lockIsNotTakenWhileDisconnected() throws Exception {
        // Built under its own name and with no state listener. The catch expects it to be
        // disconnected, so acquire must throw ClusterClientOperationException rather than return.
        ZKClusterClient down = new DefaultZKClientFactory().getZKClusterClient("testdown");
        try {
            new DefaultDistriProcessMutex(down, BASE + "/lock").acquire();
            fail("acquire must not return while disconnected");
        } catch (ClusterClientOperationException expected) {
            assertFalse(down.isConnected());
        }
    }

    @Test
    public void createdClientTakesSessionThenConnectionTimeout() throws Exception {
        // Arguments are the connect string, then 5000 and 15000. The assertion checks that 5000
        // reaches ZooKeeper as the session timeout.
        ZKClusterClient own = new DefaultZKClientFactory().createZKClusterClient("127.0.0.1:2181", 5000, 15000);
        try {
            assertEquals(5000, own.getCuratorFramework().getZookeeperClient().getZooKeeper().getSessionTimeout());
        } finally {
            // Closed in finally so the extra connection never outlives the test, even when the
            // assertion fails.
            own.close();
        }
    }

    @Test
    public void secondHolderWaitsWhileTheFirstHoldsTheLock() throws Exception {
        DefaultDistriProcessMutex first = new DefaultDistriProcessMutex(client, BASE + "/lock");
        DefaultDistriProcessMutex second = new DefaultDistriProcessMutex(client, BASE + "/lock");
        // Both mutexes share the client and the lock path. The second one's 300 ms attempt must
        // time out while the first holds the lock, and it must succeed once the first releases.
        assertTrue(first.acquire(5, TimeUnit.SECONDS));
        assertFalse(second.acquire(300, TimeUnit.MILLISECONDS));
        first.release();
        assertTrue(second.acquire(5, TimeUnit.SECONDS));
        second.release();
    }
}
