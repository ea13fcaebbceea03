/*
 * Gives the tests their own Curator client to the local ZooKeeper, separate from the client under
 * test, so they can seed, remove and read nodes and poll for results that arrive on other threads.
 * The client starts once when the class loads and is shared by every caller. put and delete first
 * wait up to ten seconds for the connection, while exists, text and node assume it is already up.
 */
package com.huawei.jaguar.commons.sdk.configuration;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ItemNodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;

/** The tests' own plain client of the ZooKeeper on 127.0.0.1:2181, to set up and check nodes. */
final class TestZK {
    /**
     * RetryOneTime retries a failed operation a single time after 1000 ms.
     */
    static final CuratorFramework ZK = CuratorFrameworkFactory.newClient("127.0.0.1:2181", new RetryOneTime(1000));

    static {
        ZK.start();
    }

    private TestZK() {
    }

    static void put(String path, String data) throws Exception {
        // A failed assertion stops the test here, so no create or write is attempted without a
        // connection.
        assertTrue(ZK.blockUntilConnected(10, TimeUnit.SECONDS));
        // Checking first turns put into an upsert: a new path is created along with any missing
        // parents, and an existing one is overwritten.
        if (ZK.checkExists().forPath(path) == null) {
            ZK.create().creatingParentsIfNeeded().forPath(path, data.getBytes(UTF_8));
        } else {
            ZK.setData().forPath(path, data.getBytes(UTF_8));
        }
    }

    static void delete(String path) throws Exception {
        assertTrue(ZK.blockUntilConnected(10, TimeUnit.SECONDS));
        if (ZK.checkExists().forPath(path) != null) {
            ZK.delete().deletingChildrenIfNeeded().forPath(path);
        }
    }

    static boolean exists(String path) throws Exception {
        return ZK.checkExists().forPath(path) != null;
    }

    static String item(String value) {
        ItemNodeInfo item = new ItemNodeInfo();
        item.setValue(value);
        return JSONUtils.toJSONString(item, false);
    }

    static String text(String path) throws Exception {
        return new String(ZK.getData().forPath(path), UTF_8);
    }

    static NodeInfo node(String path) throws Exception {
        return JSONUtils.parseObject(text(path), NodeInfo.class);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 100 ms each, about ten seconds, and stops early once the
        // condition holds. The final call asserts, so a condition that is still false fails the
        // test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
