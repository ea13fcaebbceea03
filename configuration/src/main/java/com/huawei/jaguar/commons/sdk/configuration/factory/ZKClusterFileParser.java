/*
 * Reads zk-cluster.xml from the classpath into the ClusterRule kept by ClusterRuleHolder. Every
 * connector element becomes one Connector, its attributes copied by a Spring BeanWrapper, which
 * converts the text to each property's type. The parse runs at most once successfully: a rule
 * already in the holder makes later calls return at once.
 */
package com.huawei.jaguar.commons.sdk.configuration.factory;

import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 解析classpath下的zk-cluster.xml到ClusterRuleHolder；已解析过时不再解析.
 * <p>
 * 每个 &lt;connector&gt; 元素的属性即Connector的同名属性.
 */
public final class ZKClusterFileParser {
    private static final Logger logger = LoggerFactory.getLogger(ZKClusterFileParser.class);

    private static final String CLUSTER_FILE = "zk-cluster.xml";

    private ZKClusterFileParser() {
    }

    /**
     * synchronized together with the holder check, so two threads calling at once cannot both
     * parse and set the rule.
     */
    public static synchronized void parserClusterConfig() {
        if (ClusterRuleHolder.getClusterRule() != null) {
            return;
        }
        InputStream in = ZKClusterFileParser.class.getClassLoader().getResourceAsStream(CLUSTER_FILE);
        // A missing file only logs a warning and leaves the holder null, so a later call tries
        // again.
        if (in == null) {
            logger.warn("{} is not found in classpath", CLUSTER_FILE);
            return;
        }
        // try-with-resources on the existing stream closes it whether parsing succeeds or throws.
        try (in) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("connector");
            List<Connector> connectors = new ArrayList<Connector>(nodes.getLength());
            for (int i = 0; i < nodes.getLength(); i++) {
                Connector connector = new Connector();
                BeanWrapper wrapper = new BeanWrapperImpl(connector);
                NamedNodeMap attributes = nodes.item(i).getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    // Values are trimmed before conversion, so port=" 30 " still fills an int
                    // property with 30; an attribute with no matching property, or text that does
                    // not convert, throws and fails the whole parse.
                    wrapper.setPropertyValue(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue().trim());
                }
                connectors.add(connector);
            }
            ClusterRule rule = new ClusterRule();
            rule.setConnectors(connectors);
            // The holder is set only after all connectors are built, so readers never see a partly
            // filled list; a file without connector elements still sets a rule with an empty list.
            ClusterRuleHolder.setClusterRule(rule);
        } catch (Exception e) {
            // Any failure, XML or property conversion, is wrapped so callers see one exception
            // type and the holder stays unset.
            throw new ClusterClientOperationException("parse " + CLUSTER_FILE + " failed", e);
        }
    }
}
