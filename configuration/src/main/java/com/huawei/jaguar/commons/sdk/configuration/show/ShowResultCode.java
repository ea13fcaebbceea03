/*
 * Command-line tool that prints the description, cause and action of one result code.
 * showResultCode loads the cluster rules, builds a client factory and gets a client for the first
 * connector. It reads each node listed in that connector's error-code resource path and scans the
 * node's UTF-8 text line by line for resultCode.desc, .cause and .action entries. The first node
 * whose text yields a description supplies the output; otherwise a not-exist message is printed.
 * Every path through the public entry ends in System.exit, with status 0 only after a lookup ran.
 */
package com.huawei.jaguar.commons.sdk.configuration.show;

import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.ClusterRuleHolder;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClusterFileParser;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.state.ConnectionState;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"BAD_PRACTICE"},
    justification = "此处屏蔽findbugs检查")
public class ShowResultCode {
    private static DefaultZKClientFactory zkClientFactory;
    private static ZKClusterClient clusterClient;

    public static void main(String[] args) {
        showResultCode(args);
    }

    // Expects three arguments, read as flag, module name and result code. Only the flag is
    // checked, and only against -help, so any other flag is accepted. The module name is printed
    // in the output but does not select connectors.
    public static void showResultCode(String[] args) {
        if (args == null) {
            showExample();
            // System.exit ends the process here, so a null array never reaches the length check
            // below.
            System.exit(1);
        }

        ZKClusterFileParser.parserClusterConfig();
        ClusterRule mcClusterRule = ClusterRuleHolder.getClusterRule();
        if (CollectionUtils.isEmpty(mcClusterRule.getConnectors())) {
            System.out.println("can't find matches connector!");
            showExample();
            System.exit(1);
        }

        // 创建ZK客户端工厂
        zkClientFactory = new DefaultZKClientFactory();
        // 参数格式: -m 模块名 结果码
        if (args.length == 3 && !StringUtils.equals("-help", args[0].toLowerCase(Locale.US))) {
            showResultCode(args[2], mcClusterRule, args[1]);
            System.exit(0);
        }

        showExample();
        System.exit(1);

    }

    private static void showExample() {
        System.out
            .println("please use it as the Example:        "
                + "\r\nExample:" + "\r\n showerr -m order 10890301     ");
    }


    private static void showResultCode(String resultCode, ClusterRule clusterRule, String moduleName) {
        // 只使用第一个连接器
        List<Connector> connectors = clusterRule.getConnectors();
        ZKClusterClient zkClusterClient = getZkClient(connectors.get(0).getName());
        String resCode = getResultCodeString(resultCode, zkClusterClient,moduleName);
        System.out.println(resCode);
    }

    // Returns, in input order, the part after the first '|' of each comma-separated segment; each
    // segment is expected to contain '|'. Example: "x|/err/a,y|/err/b" gives [/err/a, /err/b].
    private static List<String> parseErrCodePaths(String resourcePaths) {
        // 设置目录遍历路径
        List<String> parentPaths = new ArrayList<String>(0);
        String[] subResourcePaths = resourcePaths.split(",");
        for (int i = 0, size = subResourcePaths.length; i < size; i++) {
            String[] subResourceStatusPaths = subResourcePaths[i].split("\\|");
            parentPaths.add(subResourceStatusPaths[1]);
        }

        return parentPaths;
    }

    private static ZKClusterClient getZkClient(String connectionName) {
        // The field is set from the factory's return value and then returned; the listener also
        // writes it on connect or reconnect events.
        clusterClient = zkClientFactory.getZKClusterClient(connectionName, new ZKClientConnectionListener() {

            @Override
            public void stateChanged(ZKClusterClient client, ConnectionState newState) {
                synchronized (this) {

                    if ((ConnectionState.RECONNECTED == newState) || (ConnectionState.CONNECTED == newState)) {
                        ShowResultCode.clusterClient = client;
                    }

                }
            }
        });
        return clusterClient;
    }

    private static String getResultCodeString(String resultCode, ZKClusterClient zkClusterClient,String moduleName) {
        // Reloads the cluster config and takes the error-code paths from its first connector, not
        // from the rule passed to showResultCode.
        ZKClusterFileParser.parserClusterConfig();
        ClusterRule mcClusterRule = ClusterRuleHolder.getClusterRule();
        List<ZKNode> nodes = new ArrayList<ZKNode>();
        List<String> paths = parseErrCodePaths(mcClusterRule.getConnectors().get(0).getErrorCoderesourcePath());
        if ((paths != null) && (paths.size() > 0)) {
            for (String path : paths) {
                ZKNode zkNode = zkClusterClient.getNode(path);

                nodes.add(zkNode);

            }
        }
        String resultCodeString = "";
        // Nodes are tried in path order, and the first non-empty result stops the loop. Example:
        // if the first node has no 10890301.desc line but the second does, the second node's entry
        // is returned.
        for (ZKNode node : nodes) {
            String resultCodeDescs = "";
            try {
                resultCodeDescs = new String(node.getData().getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new ClusterClientOperationException("not support this charset", e);
            }
            String tempResultCodeString = prepareResultCodeString(resultCode, resultCodeDescs,moduleName);
            resultCodeString = tempResultCodeString.isEmpty() ? resultCodeString : tempResultCodeString;
            if (!resultCodeString.isEmpty()) {
                break;
            }
        }
        resultCodeString = resultCodeString.isEmpty() ? "ERRORCODE: " + resultCode + "\r\n" + "DESC:resultCode not exist!"
                : resultCodeString;
        return resultCodeString;
    }

    // Splits the text on \n and returns "" unless a desc line is found; cause and action may stay
    // empty and are then printed blank. The loop stops once all three are filled.
    private static String prepareResultCodeString(String resultCode, String resultCodeDescs,String moduleName) {
        if (resultCodeDescs.isEmpty()) {
            System.out.println("can't find the result code node");
            return "";
        }
        // 解析结果码描述符信息
        //初始化变量为空字符串
        String desc = "";
        String cause = "";
        String action = "";
        //遍历，判断描述字符串中是否有符合条件的错误码
        for (String str : resultCodeDescs.split("\n")) {
            if (StringUtils.isNotEmpty(desc) && StringUtils.isNotEmpty(cause) && StringUtils.isNotEmpty(action)) {
                break;
            }
            // Each line is tried against all three prefixes; getPrefixValue keeps the first value
            // found for each.
            desc = getPrefixValue(str, resultCode + "." + "desc", desc);
            cause = getPrefixValue(str, resultCode + "." + "cause", cause);
            action = getPrefixValue(str, resultCode + "." + "action", action);
        }
        //退出循环时如果需要的数据不存在，返回空字符串
        if (StringUtils.isEmpty(desc)) {
            return "";
        }
        //退出循环时组成对应的字符串进行返回
        StringBuilder sb = new StringBuilder("ERRORCODE: ").append(resultCode).append("\r\n");
        sb.append("MODULENAME: ").append(moduleName).append("\r\n");
        sb.append("DESC: ").append(desc).append("\r\n");
        sb.append("CAUSE: ").append(cause).append("\r\n");
        sb.append("ACTION: ").append(action).append("\r\n");
        return sb.toString();
    }

    // Takes the trimmed text after '=' only when no value is held yet. The line must split on '='
    // into exactly two parts, so "10890301.desc=a=b" and "10890301.desc=" are ignored. The match
    // is a case-sensitive startsWith on the raw line, and the key is not trimmed.
    private static String getPrefixValue(String str, String prefix, String value) {
        //如果value有值，不改变，直接返回
        if (StringUtils.isNotEmpty(value)) {
            return value;
        }
        String[] content = str.split("=");
        //如果分割段落不等于2，直接返回字符串
        if (content.length != 2) {
            return value;
        }
        //如果需要的信息以prefix开头，则取出结果的第二段返回
        if (str.startsWith(prefix)) {
            value = content[1].trim();
        }
        return value;
    }
}
