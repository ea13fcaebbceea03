/*
 * Loads the bean definitions of the example's applicationContext.xml into a bare bean factory and
 * takes the iBatis template from it. It creates, inserts, updates and selects against MariaDB.
 * Then an update is made to wait on a row lock held by another connection, so it crosses the
 * slow-SQL limit. The test checks the resulting SQLTIMEOUT line and the success count recorded
 * under "oracle#all".
 */
package com.huawei.jaguar.commons.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.database.DsdpSqlMapClientTemplate;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsCache;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.expression.StandardBeanExpressionResolver;

/**
 * The iBatis template as the example declares it, on MariaDB at 127.0.0.1:3306.
 */
public class DataAccessTest {

    @Test
    public void statementsRunAndASlowOneIsLogged() throws Exception {
        // only the data-access beans of the example's context are made
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        // A bare factory evaluates no #{...} expressions unless it has a resolver, which an
        // application context would set up itself.
        beans.setBeanExpressionResolver(new StandardBeanExpressionResolver());
        new XmlBeanDefinitionReader(beans).loadBeanDefinitions("classpath:applicationContext.xml");
        DsdpSqlMapClientTemplate template = beans.getBean("data.sqlMapClientTemplate", DsdpSqlMapClientTemplate.class);
        StringWriter slow = new StringWriter();
        Logger.getLogger("Runtime@SQLTIMEOUT_LOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), slow));
        // Clearing earlier counts leaves only this test's statements in the count checked at the
        // end.
        ServiceMetricsCache.INSTANCE.getAndRemove("oracle#all");

        template.update("createItemTable");
        // The mask keeps the id non-negative and below 2^30, so it fits an int and differs on each
        // run.
        int id = (int) (System.nanoTime() & 0x3fffffff);
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("id", id);
        item.put("name", "example");
        item.put("amount", 3);
        template.insert("insertItem", item);
        item.put("amount", 5);
        assertEquals(1, template.update("updateItemAmount", item));
        assertEquals(5, ((Map<?, ?>) template.queryForObject("selectItem", id)).get("amount"));

        // another connection holds the row for 300 ms, past sqlOverTime (100 ms)
        Connection holder = beans.getBean("data.dataSource", DataSource.class).getConnection();
        holder.setAutoCommit(false);
        PreparedStatement lock = holder.prepareStatement("SELECT amount FROM example_item WHERE id = ? FOR UPDATE");
        lock.setInt(1, id);
        lock.executeQuery();
        ScheduledExecutorService release = Executors.newSingleThreadScheduledExecutor();
        // The commit frees the row lock and close gives back the connection.
        release.schedule(() -> {
            holder.commit();
            holder.close();
            return null;
        }, 300, TimeUnit.MILLISECONDS);
        // Blocks on the lock until the release about 300 ms later.
        assertEquals(1, template.update("updateItemAmount", item));
        release.shutdown();
        assertTrue(slow.toString(), slow.toString().contains(
                "DESC=database sql[UPDATE example_item SET amount = ? WHERE id = ?] execute timeout, sql param="));
        // Five statements succeeded: create, insert, two updates and select.
        assertEquals(5, ServiceMetricsCache.INSTANCE.getAndRemove("oracle#all").getSucceededReqNum().get());
    }
}
