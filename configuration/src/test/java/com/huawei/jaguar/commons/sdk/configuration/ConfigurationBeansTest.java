/*
 * Tests the beans wired in test-context.xml against a real ZooKeeper and a MariaDB database. start
 * runs once: it moves user.home to a temporary folder, clears the test subtrees, seeds a row in
 * test_config, hooks a log4j appender onto FlowControlThresholdModifier, and only then builds the
 * Spring context, so the beans load freshly preloaded nodes and the row. All tests share that
 * context and the dataSource bean, and stop closes it after the last one. Tests that change nodes
 * await the beans catching up instead of asserting at once.
 */
package com.huawei.jaguar.commons.sdk.configuration;

import static com.huawei.jaguar.commons.sdk.configuration.TestZK.item;
import static com.huawei.jaguar.commons.sdk.configuration.TestZK.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.configuration.dump.impl.DefaultZKNodeFileDumper;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.proxy.ZKRefreshFilter;
import com.huawei.jaguar.commons.sdk.configuration.spring.SpringPlaceholderResolver;
import com.huawei.jaguar.commons.sdk.configuration.spring.ZKPropertiesFactoryBean;
import com.huawei.openas.dsf.dynamic.api.FlowControlThresholdModifier;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.configuration.CombinedConfiguration;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The beans joined as the example joins them (test-context.xml), freshly preloaded, on MariaDB's sdk. */
public class ConfigurationBeansTest {
    private static final String SERVICE = "/test/config/service";
    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/sdk";
    /**
     * Copy-on-write, since the appender may add from other threads while await reads the list.
     */
    private static final List<String> LIMITS = new CopyOnWriteArrayList<String>();
    private static ClassPathXmlApplicationContext context;
    private static BasicDataSource dataSource;

    /** Gives the real password where the node holds a masked one. */
    public static class PasswordFilter implements ZKRefreshFilter {
        public boolean accept(String propertyName, String beanName) {
            // Only the password property of the dataSource bean goes through onRefresh.
            return "password".equals(propertyName) && "dataSource".equals(beanName);
        }

        @SuppressWarnings("unchecked")
        public <T> T onRefresh(String beanName, String propertyName, T newValue) {
            // newValue is ignored: whatever the node holds, here "******", the bean receives
            // "sdk".
            return (T) "sdk";
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("test").toString());
        TestZK.delete("/test/config");
        TestZK.delete("/test/flowcontrol");
        try (Connection connection = DriverManager.getConnection(URL, "sdk", "sdk")) {
            // IF NOT EXISTS and REPLACE on the primary key make the setup repeatable, so the row
            // ends up with exactly this value however often the class runs.
            connection.createStatement().execute("CREATE TABLE IF NOT EXISTS test_config "
                    + "(cfg_key VARCHAR(64) PRIMARY KEY, cfg_value VARCHAR(255))");
            PreparedStatement insert = connection.prepareStatement("REPLACE INTO test_config VALUES (?, ?)");
            insert.setString(1, "table.item");
            insert.setString(2, "from the table");
            insert.executeUpdate();
        }
        // Collects each rendered message of FlowControlThresholdModifier so a test can see which
        // limits reached it.
        Logger.getLogger(FlowControlThresholdModifier.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                LIMITS.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        // Built last, so the beans see the cleared and preloaded nodes, the seeded row and the
        // temporary home.
        context = new ClassPathXmlApplicationContext("test-context.xml");
        dataSource = context.getBean("dataSource", BasicDataSource.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void propertiesComeFromTheNodes() {
        Properties properties = context.getBean("zkProperties", Properties.class);
        assertEquals("hello", properties.getProperty("greeting.text"));
    }

    @Test
    public void propertiesComeFromTheDumpWhenZooKeeperIsDown() throws Exception {
        // Writes the service subtree into the dump file under the temporary home that later reads
        // fall back to.
        new DefaultZKNodeFileDumper("test").dump(SERVICE);
        ZKPropertiesFactoryBean down = new ZKPropertiesFactoryBean();
        down.setZkClientFactory(context.getBean(ZKClientFactory.class));
        // A connection other than test, which, as the test name says, has no ZooKeeper running;
        // the value must come from the file just dumped.
        down.setZkName("testdown");
        down.setZkPaths(Collections.singletonList(SERVICE));
        // afterPropertiesSet is called by hand because this bean is built outside the context.
        down.afterPropertiesSet();
        assertEquals("hello", down.getObject().getProperty("greeting.text"));
    }

    @Test
    public void placeholdersExpandTableItemsAndTheResolverSeesThem() {
        // The username is the second '|' column of ds[1], which the test at 1281 writes as
        // url|user|password.
        assertEquals("sdk", dataSource.getUsername());
        assertEquals(URL, context.getBean(SpringPlaceholderResolver.class).resolvePlaceholder("url1"));
    }

    @Test
    public void beanFieldFollowsItsNode() throws Exception {
        put(SERVICE + "/db.max.active", item("12"));
        // Polls until the node change reaches the running bean.
        TestZK.await(() -> dataSource.getMaxActive() == 12);
    }

    @Test
    public void dataSourceFollowsItsNode() throws Exception {
        // The password column is masked; PasswordFilter swaps in "sdk", and the real connection
        // below proves it worked.
        put("/test/config/resource/ds[1]", item(URL + "?connectTimeout=5000|sdk|******"));
        // The suffix shows the new URL column was taken over.
        TestZK.await(() -> dataSource.getUrl().endsWith("?connectTimeout=5000"));
        assertEquals("sdk", dataSource.getPassword());
        try (Connection connection = dataSource.getConnection()) {
            assertTrue(connection.isValid(5));
        }
    }

    @Test
    public void flowControlThresholdsReachTheRpcLayer() throws Exception {
        // Each node's value is a limit and a second column; the appender must see both limits
        // logged.
        put("/test/flowcontrol/service/com.example.OrderService", "50|*");
        put("/test/flowcontrol/method/com.example.OrderService.create", "20|*");
        TestZK.await(() -> LIMITS.contains("service execute limit com.example.OrderService=50")
                && LIMITS.contains("method execute limit com.example.OrderService.create=20"));
    }

    @Test
    public void oneConfigurationFromPropertiesXmlAndTable() {
        CombinedConfiguration configuration = context.getBean(CombinedConfiguration.class);
        // The same configuration answers from properties (greeting.text), from XML (the name
        // attribute of connector, "test") and from the table row seeded in start.
        assertEquals("hello", configuration.getString("greeting.text"));
        assertEquals("test", configuration.getString("connector[@name]"));
        assertEquals("from the table", configuration.getString("table.item"));
    }
}
