/*
 * Tests server start-up preloading and the dump file. The first test clears /test/config, runs
 * ConfigerServerStarter.init, checks the marker, item, table and error-code nodes, then dumps two
 * subtrees into a file under a temporary home. It then changes one node and polls until the file
 * shows the new value. The second test checks which event paths the dump listener accepts.
 */
package com.huawei.jaguar.commons.sdk.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.configuration.config.ConfigerServerStarter;
import com.huawei.jaguar.commons.sdk.configuration.dump.impl.DefaultZKNodeFileDumper;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeDumpFileUpdateListener;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/** Preload into an empty ZooKeeper; the dump worker's file (under a temporary home) follows the nodes. */
public class ConfigerServerStarterTest {
    private static final String ITEM = "/test/config/service/greeting.text";

    /**
     * Reads the dump file fresh on each call, so polling sees rewrites made after the first dump.
     */
    private static String dumped(File file, String key) throws Exception {
        Properties properties = new Properties();
        try (Reader in = new FileReader(file)) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }

    @Test
    public void initPreloadsTheFilesAndTheDumpFollowsTheNodes() throws Exception {
        File home = Files.createTempDirectory("test").toFile();
        // user.home is pointed at a new temporary folder before init and dump, so the dump file
        // lands there and not in the real home.
        System.setProperty("user.home", home.getPath());
        // Deleting the subtree makes init preload into an empty tree, so every node checked below
        // comes from the preload.
        TestZK.delete("/test/config");
        ConfigerServerStarter.init();
        assertEquals("1", TestZK.text("/test/config/loaded"));
        assertEquals("hello", TestZK.node(ITEM).getValue());
        assertEquals("table", TestZK.node("/test/config/resource/ds[1]").getType());
        assertTrue(TestZK.text("/test/config/errorcode").contains("100001.desc=The request parameter is invalid."));

        // Only the children of these two paths become keys, such as ITEM under service.
        new DefaultZKNodeFileDumper("test").dump("/test/config/resource", "/test/config/service");
        File file = new File(home, "zkdata/zkdata.properties");
        assertEquals("hello", dumped(file, ITEM));
        TestZK.put(ITEM, TestZK.item("hi"));
        // Passes only once the file holds "hi", so the dump file must follow the node change
        // without a second dump call.
        TestZK.await(() -> "hi".equals(dumped(file, ITEM)));
    }

    @Test
    public void dumpListenerAcceptsOnlyItsPaths() {
        // The listener is given only the service prefix.
        ZKNodeDumpFileUpdateListener listener = new ZKNodeDumpFileUpdateListener(new String[] {"/test/config/service"});
        assertTrue(listener.accept(event(ITEM)));
        // A path outside every given prefix is refused.
        assertFalse(listener.accept(event("/test/other/greeting.text")));
    }

    /**
     * Builds a CHILD_UPDATED event with empty data for the given path.
     */
    private static ZKNodeEvent event(String path) {
        return new ZKNodeEvent(new ZKNodeEventSource(ZKNodeEventType.CHILD_UPDATED, new ZKData(path, new byte[0])));
    }
}
