/*
 * Tests for the command-line configuration tools. Each test prepares nodes through TestZK, starts
 * one tool with run, then checks the printed text and the nodes left behind. The tests share one
 * ZooKeeper and its /test/config subtree through module test, so each one first clears or
 * overwrites the nodes it checks.
 */
package com.huawei.jaguar.commons.sdk.configuration;

import static com.huawei.jaguar.commons.sdk.configuration.TestZK.item;
import static com.huawei.jaguar.commons.sdk.configuration.TestZK.node;
import static com.huawei.jaguar.commons.sdk.configuration.TestZK.put;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.configuration.config.CombineConfig;
import com.huawei.jaguar.commons.sdk.configuration.show.ShowConfig;
import com.huawei.jaguar.commons.sdk.configuration.show.ShowResultCode;
import com.huawei.jaguar.commons.sdk.configuration.update.UpdateConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Each tool run from its main in a JVM of its own (they end with System.exit), on connection test. */
public class ConfigToolsTest {
    private static final String RESOURCE = "/test/config/resource";
    private static final String SERVICE = "/test/config/service";

    /**
     * The child gets the same java binary and classpath as the test, so the tool finds the test
     * resources, such as zk-cluster.xml, that the test sees.
     */
    private static String run(Class<?> tool, String... args) throws Exception {
        File out = File.createTempFile("test", ".out");
        out.deleteOnExit();
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), tool.getName()));
        command.addAll(Arrays.asList(args));
        // stderr is merged into the same file, so a message on either stream can be matched.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // waitFor returns false after 60 seconds; the child is then killed and whatever it printed
        // so far is returned, so a hung tool fails the test by missing text.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return new String(Files.readAllBytes(out.toPath()), UTF_8);
    }

    @Test
    public void combineConfigMergesTheFilesKeepingValuesInZooKeeper() throws Exception {
        // Starting from an empty resource node with only cache.timeout set to 999 shows whether
        // combining keeps the value already in ZooKeeper.
        TestZK.delete(RESOURCE);
        put(RESOURCE + "/cache.timeout", item("999"));
        assertTrue(run(CombineConfig.class).contains("Combine config finished."));
        // The value stays 999 from ZooKeeper, while the description on the next line and the nodes
        // redis.connect and ds[1] come from the combined files.
        assertEquals("999", node(RESOURCE + "/cache.timeout").getValue());
        assertEquals("Seconds a cached value is kept", node(RESOURCE + "/cache.timeout").getDesc());
        assertEquals("127.0.0.1:6379", node(RESOURCE + "/redis.connect").getValue());
        assertEquals("table", node(RESOURCE + "/ds[1]").getType());
    }

    @Test
    public void updateConfigAppliesTheFileOnlyToItsModule() throws Exception {
        // Nodes to modify and delete must exist, and u.add must not, so each operation shows its
        // effect.
        put(SERVICE + "/u.modify", item("1"));
        put(SERVICE + "/u.delete", item("1"));
        TestZK.delete(SERVICE + "/u.add");
        File file = File.createTempFile("test", ".properties");
        file.deleteOnExit();
        // Each item is a key=value line plus key.operate and, optionally, key.desc lines; u.delete
        // needs only its operate line.
        Files.write(file.toPath(), ("u.add=a\nu.add.operate=ADD\nu.modify=2\nu.modify.desc=d\nu.modify.operate=MODIFY\n"
                + "u.delete.operate=DELETE\n").getBytes(UTF_8));
        // args[5] is the module value, so the same file can be rerun against another module.
        String[] args = {"-f", file.getPath(), "-t", "service", "-m", "other"};
        // Module other has no connector: the tool prints this message and changes nothing, so
        // u.add is still absent.
        assertTrue(run(UpdateConfig.class, args).contains("can't find matches connector!"));
        assertFalse(TestZK.exists(SERVICE + "/u.add"));

        // Switching the module to test applies the very same file, this time for real.
        args[5] = "test";
        assertTrue(run(UpdateConfig.class, args).contains("update the config successfully!"));
        assertEquals("a", node(SERVICE + "/u.add").getValue());
        assertEquals("2", node(SERVICE + "/u.modify").getValue());
        assertEquals("d", node(SERVICE + "/u.modify").getDesc());
        assertFalse(TestZK.exists(SERVICE + "/u.delete"));
    }

    @Test
    public void updateConfigTakesShortNamesAndPassesOverNodesThatAreNotJson() throws Exception {
        TestZK.delete("/test/k");
        // A node holding raw text rather than JSON, which the MODIFY must leave as it is.
        put("/test/plain", "plain text");
        File file = File.createTempFile("test", ".properties");
        file.deleteOnExit();
        // type "/test" and item "k" make the 7-character name "/test/k"
        Files.write(file.toPath(), "plain=2\nplain.operate=MODIFY\nk=v\nk.operate=ADD\n".getBytes(UTF_8));
        assertTrue(run(UpdateConfig.class, "-f", file.getPath(), "-t", "/test", "-m", "test")
                .contains("update the config successfully!"));
        assertEquals("v", node("/test/k").getValue());
        // The raw text survives unchanged, so the MODIFY passed over a node it could not read as
        // JSON.
        assertEquals("plain text", TestZK.text("/test/plain"));
    }

    @Test
    public void showConfigListsAllPassingOverNodesThatAreNotJson() throws Exception {
        // A raw-text node under resource must not stop the listing from reaching show.after under
        // service.
        put(RESOURCE + "/show.plain", "plain text");
        put(SERVICE + "/show.after", item("v2"));
        try {
            // The tools print CRLF line endings, so the expected text joins lines with \r\n.
            assertTrue(run(ShowConfig.class, "-n", "all", "-m", "test").contains("NAME: show.after\r\nVALUE: v2"));
        } finally {
            // Removed in finally, so the raw node is gone even if the assertion fails.
            TestZK.delete(RESOURCE + "/show.plain");
        }
    }

    @Test
    public void showConfigPrintsAnItemOrAll() throws Exception {
        // Written as literal JSON rather than with item, so the node also carries a description.
        put(RESOURCE + "/show.item", "{\"type\":\"item\",\"value\":\"v1\",\"desc\":\"d1\"}");
        String shown = "NAME: show.item\r\nVALUE: v1\r\nDESC: d1";
        assertTrue(run(ShowConfig.class, "-n", "show.item", "-m", "test").contains(shown));
        assertTrue(run(ShowConfig.class, "-n", "all", "-m", "test").contains(shown));
    }

    @Test
    public void showResultCodePrintsTheCodeOrSaysItIsUnknown() throws Exception {
        // The errorcode node receives the whole text of the classpath file
        // commons-errorcode.properties.
        put("/test/config/errorcode", new String(Files.readAllBytes(
                Paths.get(getClass().getResource("/commons-errorcode.properties").toURI())), UTF_8));
        assertTrue(run(ShowResultCode.class, "-m", "test", "100001").contains("DESC: The request parameter is invalid.\r\n"
                + "CAUSE: A required parameter is missing or malformed.\r\n"
                + "ACTION: Check the request parameters and send the request again."));
        // A code absent from that text makes the tool print its not-exist message.
        assertTrue(run(ShowResultCode.class, "-m", "test", "999999").contains("DESC:resultCode not exist!"));
    }
}
