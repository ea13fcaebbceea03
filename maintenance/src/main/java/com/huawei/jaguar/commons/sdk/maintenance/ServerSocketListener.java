/*
 * Runs a small line-based maintenance server on a TCP port. A listener task accepts connections,
 * turns away clients outside the IP whitelist, and hands each accepted socket to a
 * MessageProcessorTask on the same shared executor. Each request is read as GBK text up to an
 * "eof" marker. The text after the last '|' names the operation (logset, logview, status, monitor,
 * checkCfg or eTrace), and the text before the marker is its content. Handlers write a text reply
 * that ends in an "eof|..." marker, and the socket is closed afterwards in every case. Spring
 * supplies the application context; init uses it to fill the static Redis and Oracle pool-monitor
 * maps that the status reply reads, and destroy closes the listening socket so the accept loop
 * ends.
 */
package com.huawei.jaguar.commons.sdk.maintenance;

import com.huawei.jaguar.commons.sdk.log.etrace.impl.EtraceServiceImpl;
import com.huawei.jaguar.commons.sdk.maintenance.checkcfg.CheckConfig;
import com.huawei.jaguar.commons.sdk.maintenance.logset.LogSetService;
import com.huawei.jaguar.commons.sdk.maintenance.logset.api.domain.LogSetRequest;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.check.DSFHealthChecker;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.ConnectionPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.IOracleConnectionPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.IRedisConnectionPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.OracleConnPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool.IThreadPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool.ThreadPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.status.checkapps.CheckAppStatus;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class ServerSocketListener implements ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(ServerSocketListener.class);

    /**
     * Matched against the upper-cased -f value in parseLogsetInputParam, so only "true" or "false"
     * in any case is accepted. Pattern.matches needs the whole string to match, so a value with a
     * space, such as " true", is rejected.
     */
    private static String isWriteFilePattern = "FALSE|TRUE";

    /**
     * Address the listener binds to, resolved with InetAddress.getByName when the task starts; the
     * default keeps the port on the loopback interface.
     */
    private static String serverIp = "localhost"; // server ip

    /**
     * Kept as text and converted with NumberUtils.toInt when binding. A non-numeric value becomes
     * 0, which makes ServerSocket pick any free port.
     */
    private static String serverPort = "12345"; // server port

    /**
     * Reported to the logset client as the close delay when neither -t nor a true -f was given.
     */
    private final static long defaultDelaySeconds = 10; // 默认延迟10S

    /**
     * Passed to LogUtil.checkIP with each client address. It is read on every accepted connection,
     * so the static setter takes effect for the next client on all instances.
     */
    private static String ipWhiteList = "*.*.*.*";// ip 白名单

    /**
     * Injected through its setter. Both logset and logview call it directly, so it must be set
     * before such a request arrives.
     */
    private LogSetService logSetService;

    /**
     * Replaced in init by every IRedisConnectionPoolMonitorService bean in the context. Until
     * then, or if the lookup throws, it stays the empty map created here, and status reports no
     * Redis pools.
     */
    private static Map<String, IRedisConnectionPoolMonitorService> redisConnPoolMService = new HashMap<>(10);

    /**
     * Replaced in init by every IOracleConnectionPoolMonitorService bean. Static, so it is shared
     * by all instances, and a later init overwrites it.
     */
    private static Map<String, IOracleConnectionPoolMonitorService> oracleConnPoolMService = new HashMap<>(10);

    /**
     * Shared by the accept loop and all request handlers. The listener task loops for as long as
     * its socket is open, so it holds one of this executor's threads the whole time and requests
     * run on the rest.
     */
    private static ExecutorService executor = CommonsExecutors
        .newFixedThreadPool("Commons_ServerSocketListener_ThreadPool", 2);

    /**
     * Set by Spring through setApplicationContext before init. It is used for bean lookups in init
     * and during monitor and status requests.
     */
    protected ApplicationContext applicationContext;

    /**
     * Kept so that destroy can reach the task and close its server socket.
     */
    private Task task;

    /**
     * Classpath properties file. In the status reply, a key whose value equals a listening port is
     * shown as that port's service name.
     */
    private static final String SERVER_CONF_PATH = "service.properties";

    /**
     * Starts the listener before looking up the pool monitors, so the port can accept connections
     * while the maps are still empty. A failed lookup is only logged; the maps keep their previous
     * contents and init still returns normally.
     */
    public void init() {
        task = new Task();

        executor.execute(task);

        try {
            redisConnPoolMService = this.applicationContext.getBeansOfType(IRedisConnectionPoolMonitorService.class);
            oracleConnPoolMService =
                this.applicationContext.getBeansOfType(IOracleConnectionPoolMonitorService.class);
            // Missing monitors are not fatal; status then prints empty Redis and Oracle sections.
            if (MapUtils.isEmpty(redisConnPoolMService) && MapUtils.isEmpty(oracleConnPoolMService)) {
                logger.warn(
                    "No IConnectionPoolMonitorService defined in spring factory. Check the configrations.");
            }
        } catch (BeansException e) {
            logger.error(
                "IConnectionPoolMonitorService found failed when spring factory use 'getBeansOfType' : "
                    + IRedisConnectionPoolMonitorService.class + "," + IOracleConnectionPoolMonitorService.class,
                e);
        } catch (Exception e) {
            logger.error("Other exception when init ServerSocketListener", e);
        }
    }

    /**
     * Waits up to one second on the executor, then closes the listening socket. Closing it makes
     * the blocked accept throw, and the loop then sees the closed socket and exits. If the wait is
     * interrupted, the interrupt is logged and the socket is left open.
     */
    public void destroy() {
        try {
            executor.awaitTermination(1L, TimeUnit.SECONDS);
            if (task != null) {
                task.destroy();
            }
        } catch (InterruptedException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Accept loop run as a task on the executor. It binds the server socket when it starts and
     * keeps it in a field, so destroy can close it from another thread.
     */
    class Task extends Thread {
        // 监听端口
        ServerSocket serverSocket = null;

        /**
         * Does nothing when the socket was never opened or is already closed, so calling it twice
         * has no further effect.
         */
        public void destroy() {
            if (null != serverSocket && !serverSocket.isClosed()) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    logger.error("failed to close Listener" + serverPort, e);
                }
            }
        }

        /**
         * 不断的监听端口，如果收到消息，就生成一个线程去处理收到的消息
         */
        public void run() {
            try {
                if (StringUtils.isEmpty(serverIp)) {
                    // Requests a backlog of one pending connection while the loop is busy handing
                    // off the previous one.
                    serverSocket = new ServerSocket(NumberUtils.toInt(serverPort), 1, InetAddress.getByName(serverIp));
                } else {
                    serverSocket = new ServerSocket(NumberUtils.toInt(serverPort), 1, InetAddress.getByName(serverIp));
                }

                logger.info("Sucessful to Listen ServerSocketListener {}:{}.", serverIp, serverPort);
            } catch (Exception e) {
                // If binding fails, the socket stays null and the loop below exits at once, so the
                // service simply does not listen.
                logger.error("start commons.log server failed ! ServerIp=" + serverIp + " ServerPort="
                    + serverPort + " ." + e.getMessage(), e);
            }
            Socket socket = null;
            // Exits only when the socket is null or closed. An IOException from accept, including
            // the one caused by destroy closing the socket, is logged and the socket is checked
            // again.
            while (true) {// 始终监听端口，如果收到消息，就处理
                try {
                    if (null != serverSocket && !serverSocket.isClosed()) {
                        socket = serverSocket.accept();
                        // Rejected clients are already answered and closed by checkRemoteIPAddr,
                        // so only accepted sockets get a handler.
                        if (checkRemoteIPAddr(socket)) {
                            executor.execute(new MessageProcessorTask(socket));
                        }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Decides by LogUtil.checkIP against ipWhiteList, using the peer's textual address. A rejected
     * client receives one "can not access" line ending in eof|IpForbiden and its socket is closed
     * here, so the caller must not use the socket after a false result.
     */
    private boolean checkRemoteIPAddr(Socket socket) {
        boolean flag = true;
        String clientip = socket.getInetAddress()
            .getHostAddress();

        if (!LogUtil.checkIP(clientip, ipWhiteList)) {
            flag = false;
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println("Client:" + clientip + " can not access this service ! eof|IpForbiden\n");
                pw.flush();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            } finally {
                close(null, pw, socket);
            }
        }

        return flag;
    }

    /**
     * Handles one connection: reads a single request, runs the matching operation, writes its
     * reply to the same socket and closes it. Each instance owns its socket and streams.
     */
    class MessageProcessorTask implements Runnable {

        private Socket socket = null;

        private InputStream clientInputStream = null;

        private OutputStream clientOutputStream = null;

        /**
         * Read timeout in milliseconds (30 s). A client that sends nothing makes readLine fail
         * with a SocketTimeoutException, which is an IOException and ends the request.
         */
        int timeout = 30 * 1000;

        MessageProcessorTask(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            BufferedReader br = null;
            PrintWriter pw = null;
            String operName = null;
            String content = null;
            try {
                // Set before any read, so parseRequest cannot block forever on a silent client.
                socket.setSoTimeout(timeout);
                clientInputStream = socket.getInputStream();
                clientOutputStream = socket.getOutputStream();
                // Requests are decoded as GBK, while replies are encoded in the platform default
                // charset.
                br = new BufferedReader(new InputStreamReader(clientInputStream, "GBK"));
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientOutputStream)), true);

                Map<String, String> result = parseRequest();
                operName = result.get("operName");
                content = result.get("content");

                // Empty content or a missing operation name ends the request with no reply, and
                // the finally block still closes the socket. For example, a lone line "eof|status"
                // gives empty content and nothing is sent, while "x eof|status" runs status.
                if (StringUtils.isNotEmpty(content) && StringUtils.isNotEmpty(operName)) {
                    if ("logset".equalsIgnoreCase(operName)) {
                        logset(content, pw);
                    } else if ("logview".equalsIgnoreCase(operName)) {
                        logview(content, pw);
                    } else if ("status".equalsIgnoreCase(operName)) {
                        status(pw);
                    }
                    else if ("monitor".equalsIgnoreCase(operName)) {
                        // The monitor operation hands the raw socket and the content bytes,
                        // encoded in the platform default charset, to every DSFHealthChecker bean;
                        // pw is not written here.
                        Map<String, DSFHealthChecker> checkerMap = applicationContext.getBeansOfType(DSFHealthChecker.class);

                        if (null != checkerMap) {
                            for (DSFHealthChecker checker : checkerMap.values()) {
                                checker.check(socket, content.getBytes());
                            }
                        } else {
                            logger.error("Cannot find bean with type of DSFHealthChecker,please check bean setting");
                        }
                    }
                    else if ("checkCfg".equalsIgnoreCase(operName)){
                        // A fresh CheckConfig is built for each request, and it writes through the
                        // same pw.
                        CheckConfig checker = new CheckConfig();
                        checker.check(pw, content);
                    } else if ("eTrace".equalsIgnoreCase(operName)) {
                        // eTrace commands go to the shared EtraceServiceImpl instance along with
                        // the reply writer.
                        EtraceServiceImpl.getInstance().processCommandArgs(content, pw);
                    }else {
                        // An unknown operation is only logged, so the client gets no reply before
                        // the socket is closed.
                        logger.error("Unknown type of request: " + operName);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage(), e);
            } catch (UnknownHostException e) {
                logger.error(e.getMessage(), e);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            } finally {
                close(br, pw, socket);
            }
        }

        /**
         * 读取Socket获取指令对象
         *
         * @return 指令对象
         * @throws IOException ioexception
         */
        private Map<String, String> parseRequest() throws IOException {
            Map<String, String> result = new HashMap<>(8);
            BufferedReader br = new BufferedReader(new InputStreamReader(clientInputStream, "GBK"));
            StringBuilder sb = new StringBuilder();
            String temp = null;
            String operName = null;
            while (null != br && (temp = br.readLine()) != null) {

                // Taken from every line, so the name comes from the line holding eof, or from the
                // last line read if the client ends the stream without eof.
                operName = temp.substring(temp.lastIndexOf("|") + 1, temp.length());
                int index;
                // The first "eof" anywhere in a line ends the request, even inside a word. Text
                // after it on that line counts only through the operation name.
                if ((index = temp.indexOf("eof")) != -1) {

                    sb.append(temp.substring(0, index));
                    break;
                }
                sb.append(temp);
            }

            result.put("operName", operName);
            result.put("content", sb.toString());

            return result;

        }

        /**
         * Splits the content on '|' into log type, level and optional key/value pairs, then passes
         * the request to LogSetService. The success message is written only after setLogLevel
         * returns, so an exception there leaves the client without it.
         */
        private void logset(String str, PrintWriter pw) throws UnknownHostException {
            String[] args = str.split("\\|");
            LogSetRequest req = new LogSetRequest();
            parseLogsetInputParam(req, args);

            logSetService.setLogLevel(req);

            writeSuccessMsg(req, pw);
        }

        /**
         * Picks the message by option precedence: a -t duration wins, then a true -f, then the
         * default delay. Examples: "-t|60" gives "...will close in 60 seconds.Operation Success !
         * eof|EXIT"; "-f|true" alone reports the log4j.xml change; no options report 10 seconds.
         */
        private void writeSuccessMsg(LogSetRequest req, PrintWriter pw) {
            //logset命令返回处理结果
            Map<String, String> optParam = req.getOptParam();
            String time = getDuration(optParam);
            StringBuilder rspSb = new StringBuilder();
            if (StringUtils.isNotEmpty(time)) {
                rspSb.append("Warning:logset command has executed,and it will close in ");
                rspSb.append(time);
                rspSb.append(" seconds.");
            } else {
                boolean isNeedWriteFile = isNeedWriteFile(optParam);
                if (isNeedWriteFile) {
                    rspSb.append("Warning:logset command has executed,and it has Modified log4j.xml.");
                } else {
                    rspSb.append("Warning:logset command has executed,and it will close in ");
                    rspSb.append(defaultDelaySeconds);
                    rspSb.append(" seconds.");
                }
            }
            // The eof|EXIT marker tells the client the reply is complete.
            rspSb.append("Operation Success ! eof|EXIT\n");
            pw.println(rspSb.toString());
            pw.flush();
        }

        /**
         * Keys are stored with the case the client typed, so both -t and -T are looked up, and -t
         * wins if both exist. Returns null for a null or empty map.
         */
        private String getDuration(Map<String, String> optParam) {
            if (MapUtils.isEmpty(optParam)) {
                return null;
            }

            String time = optParam.get("-t");
            if (StringUtils.isEmpty(time)) {
                time = optParam.get("-T");
            }

            return time;
        }

        /**
         * True for any non-empty -f or -F value other than "false" in any case.
         * parseLogsetInputParam stores only values that match TRUE or FALSE, so only "true" in any
         * case gives true.
         */
        private boolean isNeedWriteFile(Map<String, String> optParam) {
            if (MapUtils.isEmpty(optParam)) {
                return false;
            }

            String isNeedWriteFile = optParam.get("-f");
            if (StringUtils.isEmpty(isNeedWriteFile)) {
                isNeedWriteFile = optParam.get("-F");
            }

            if (StringUtils.isEmpty(isNeedWriteFile)) {
                return false;
            } else if ("false".equalsIgnoreCase(isNeedWriteFile)) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Uses only the first '|' field of the content as the log type and writes each returned
         * logger as "name:LEVEL|", with a null level written as an empty value, then "END".
         * Example: {root=INFO, a=null} gives "root:INFO|a:|END\r\n" plus the line separator that
         * println adds; entry order follows the map getLogLevel returns.
         */
        private void logview(String str, PrintWriter pw) throws IOException {
            StringBuilder rspSb = new StringBuilder();
            String logtype = str.split("\\|")[0];
            Map<String, Level> logViewResultMap = logSetService.getLogLevel(logtype);
            for (Map.Entry<String, Level> resultEntry : logViewResultMap.entrySet()) {
                String value = "";
                if (null != resultEntry.getValue()) {
                    value = resultEntry.getValue().toString();
                }
                rspSb.append(resultEntry.getKey() + ":" + value + "|");
            }
            rspSb.append("END\r\n");
            pw.println(rspSb.toString());
            pw.flush();
        }

        /**
         * Builds one reply of seven sections in a fixed order: process id, service info, app
         * connection status, DS and DSF thread pools, then Redis and Oracle pools. Each section is
         * followed by its own eof|...EXIT marker, and an empty section still gets its marker, so
         * the client can split the reply on these markers. Only the last marker, eof|EXIT, ends
         * the reply.
         */
        private void status(PrintWriter pw) throws IOException {
            StringBuilder rspSb = new StringBuilder();
            String processId = getProcessId();
            if (StringUtils.isNotEmpty(processId)) {
                rspSb.append(processId);
            }
            // The marker sits right after the section text, because every helper strips its
            // trailing line separator; the separator after the marker starts the next section.
            rspSb.append("eof|ProcessInfoEXIT").append(System.getProperty("line.separator"));

            String serviceInfo = getServiceInfo(processId);
            if (StringUtils.isNotEmpty(serviceInfo)) {
                rspSb.append(serviceInfo);
            }
            rspSb.append("eof|ServiceInfoEXIT").append(System.getProperty("line.separator"));

            String checkResult = getCheckAppConnectionStatus();
            if (StringUtils.isNotEmpty(checkResult)) {
                rspSb.append(checkResult);
            }
            rspSb.append("eof|ConnectionStatusEXIT").append(System.getProperty("line.separator"));

            String DsThreadPoolStatus = getDsThreadMonitorRspString();
            if (StringUtils.isNotEmpty(DsThreadPoolStatus)) {
                rspSb.append(DsThreadPoolStatus);
            }
            rspSb.append("eof|DsThreadPoolStatusEXIT").append(System.getProperty("line.separator"));

            String dSFThreadPoolStatus = getDSFThreadMonitorRspString();
            if (StringUtils.isNotEmpty(dSFThreadPoolStatus)) {
                rspSb.append(dSFThreadPoolStatus);
            }
            rspSb.append("eof|DSFThreadPoolStatusEXIT").append(System.getProperty("line.separator"));

            String redisConnPoolStatus = getRedisConnPoolMonitorRspString();
            if (StringUtils.isNotEmpty(redisConnPoolStatus)) {
                rspSb.append(redisConnPoolStatus);
            }
            rspSb.append("eof|RedisConnPoolStatusEXIT").append(System.getProperty("line.separator"));

            String oracleConnPoolStatus = getOracleConnPoolMonitorRspString();
            if (StringUtils.isNotEmpty(oracleConnPoolStatus)) {
                rspSb.append(oracleConnPoolStatus);
            }
            rspSb.append("eof|EXIT");

            pw.println(rspSb.toString());
            pw.flush();
        }

        /**
         * Relies on the runtime MXBean name having the form pid@host, as on common JVMs. Returns
         * the part before the first '@', or null when the name has no '@'.
         */
        private String getProcessId() {
            String name = ManagementFactory.getRuntimeMXBean().getName();
            // get pid
            if (name != null && name.indexOf("@") >= 0) {
                return name.split("@")[0];
            }

            return null;
        }

        /**
         * Always starts with a JAVA_HOME line, where an unset variable prints as "null", then adds
         * one line per listening socket found by lsof. If lsof yields nothing, only the JAVA_HOME
         * line is returned. If service.properties cannot be loaded, ports are listed without
         * names.
         */
        private String getServiceInfo(String processId) {
            StringBuilder serviceBuf = new StringBuilder();
            //get JAVA_HOME
            serviceBuf.append("Java Home:").append(System.getenv("JAVA_HOME"))
                .append(System.getProperty("line.separator"));

            List<String> fileList = getServiceList(processId);
            if (CollectionUtils.isEmpty(fileList)) {
                return serviceBuf.toString();
            }

            Properties properties = null;
            Resource resource = new ClassPathResource(SERVER_CONF_PATH);
            try {
                properties = PropertiesLoaderUtils.loadProperties(resource);
            }
            catch (IOException e) {
                logger.error("error occured when load properties for " + SERVER_CONF_PATH);
            }

            serviceBuf.append(convertServiceInfo(properties, fileList));

            return serviceBuf.toString();
        }

        /**
         * Takes the port from the next-to-last space-separated field of each lsof line, using the
         * text after its first ':'. Example: a line ending "TCP *:8080 (LISTEN)" gives the field
         * "*:8080" and port "8080". That prints as "<key> Listening on 8080" when a property has
         * the value 8080, and as "Listening on 8080" otherwise.
         */
        private String convertServiceInfo(Properties properties, List<String> fileList) {
            StringBuilder processBuf = new StringBuilder();
            for (String processInfo : fileList) {
                String[] items = processInfo.split(" ");
                String port = items[items.length - 2].split(":")[1];
                String serverName = getServiceName(properties, port);
                if (serverName == null) {
                    processBuf.append("Listening on " + port);
                }
                else {
                    processBuf.append(serverName).append(" Listening on " + port);
                }
                processBuf.append(System.getProperty("line.separator"));
            }

            //delete last end line
            processBuf.delete(processBuf.toString()
                .lastIndexOf(System.getProperty("line.separator")), processBuf.toString()
                .length());
            return processBuf.toString();
        }

        /**
         * Reverse lookup: returns the first property key whose value equals the port text exactly.
         * Properties iteration order is not defined, so when several keys share a port, any of
         * them may be returned. Null properties give null.
         */
        private String getServiceName(Properties properties, String port) {
            if (properties == null) {
                return null;
            }

            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String value = (String) entry.getValue();
                if (port.equals(value)) {
                    return (String) entry.getKey();
                }
            }

            return null;
        }

        /**
         * Needs a CheckAppStatus bean named "commons.checkAppStatus"; Spring's getBean throws when
         * it is missing. One trailing line separator is removed so the section marker follows the
         * text directly.
         */
        private String getCheckAppConnectionStatus() {
            String checkResult = applicationContext.getBean("commons.checkAppStatus",
                CheckAppStatus.class).process();

            // delete last end line
            if (checkResult.endsWith(System.getProperty("line.separator"))) {

                return checkResult.substring(0, checkResult.lastIndexOf(System.getProperty("line.separator")));
            } else {

                return checkResult;
            }
        }

        /**
         * Both thread-pool sections come from the same optional bean
         * "commons.threadPoolStaticDataService". Without it the list stays null and the section is
         * empty. Only this method logs the absence, so a missing bean is reported once per status
         * request.
         */
        private String getDsThreadMonitorRspString() {
            List<ThreadPoolMonitorResponse> resultList = null;
            if (applicationContext.containsBean("commons.threadPoolStaticDataService")) {
                IThreadPoolMonitorService service = applicationContext
                    .getBean("commons.threadPoolStaticDataService", IThreadPoolMonitorService.class);
                resultList = service.getDsThreadPoolMonitorResponse();
            } else {
                logger.warn(
                    "No IConnectionPoolMonitorService defined in spring factory. Check the configrations.");
            }
            return convertThreadPoolRspToString(resultList);
        }

        /**
         * Same bean as the DS section, here asked for the DSF pools; its absence is not logged
         * again.
         */
        private String getDSFThreadMonitorRspString() {
            List<ThreadPoolMonitorResponse> resultList = null;
            if (applicationContext.containsBean("commons.threadPoolStaticDataService")) {
                IThreadPoolMonitorService service = applicationContext
                    .getBean("commons.threadPoolStaticDataService", IThreadPoolMonitorService.class);
                resultList = service.getDSFThreadPoolMonitorResponse();
            }
            return convertThreadPoolRspToString(resultList);
        }

        /**
         * Merges the response lists of every registered Redis monitor, skipping null or empty
         * lists. The order across monitors follows the map that init filled.
         */
        private String getRedisConnPoolMonitorRspString() {
            List<ConnectionPoolMonitorResponse> rspList = new ArrayList<>(10);
            if (MapUtils.isNotEmpty(redisConnPoolMService)) {
                for (IRedisConnectionPoolMonitorService service : redisConnPoolMService.values()) {
                    List<ConnectionPoolMonitorResponse> tmp = service.getConnPoolMonitorResponse();
                    if (CollectionUtils.isNotEmpty(tmp)) {
                        rspList.addAll(tmp);
                    }
                }
            }
            return convertRedisConnPoolRspToString(rspList);
        }

        /**
         * Same merge for the Oracle monitors, whose responses carry maxActive and maxWait instead
         * of maxTotal and currentWait.
         */
        private String getOracleConnPoolMonitorRspString() {
            List<OracleConnPoolMonitorResponse> rspList = new ArrayList<>(10);
            if (MapUtils.isNotEmpty(oracleConnPoolMService)) {
                for (IOracleConnectionPoolMonitorService service : oracleConnPoolMService.values()) {
                    List<OracleConnPoolMonitorResponse> tmp = service.getOracleConnPoolMonitorResponse();
                    if (CollectionUtils.isNotEmpty(tmp)) {
                        rspList.addAll(tmp);
                    }
                }
            }
            return convertOracleConnPoolRspToString(rspList);
        }

        /**
         * Writes one line per non-null response, such as "ConnectionPoolName:p, maxActive:20,
         * maxIdle:10, minIdle:2, maxWait:5000, currentActive:3, currentIdle:7". Lines are joined
         * by line separators and the final one is removed. A null or empty list gives null, which
         * status treats as an empty section.
         */
        private String convertOracleConnPoolRspToString(List<OracleConnPoolMonitorResponse> list) {
            if (CollectionUtils.isNotEmpty(list)) {
                StringBuilder sb = new StringBuilder();
                for (OracleConnPoolMonitorResponse rsp : list) {
                    if (null == rsp) {
                        continue;
                    }

                    sb.append("ConnectionPoolName:").append(rsp.getConnectionPoolName())
                                    .append(", ");
                    sb.append("maxActive:").append(rsp.getMaxActive()).append(", ");
                    sb.append("maxIdle:").append(rsp.getMaxIdle()).append(", ");
                    sb.append("minIdle:").append(rsp.getMinIdle()).append(", ");
                    sb.append("maxWait:").append(rsp.getMaxWait()).append(", ");
                    sb.append("currentActive:").append(rsp.getCurrentActive()).append(", ");
                    sb.append("currentIdle:").append(rsp.getCurrentIdle());
                    sb.append(System.getProperty("line.separator"));
                }
                sb.delete(sb.toString().lastIndexOf(System.getProperty("line.separator")),
                                sb.toString().length());

                return sb.toString();
            }

            return null;
        }

        /**
         * Same layout as the Oracle form, with Redis fields: maxTotal, maxIdle, minIdle,
         * currentActive, currentIdle and currentWait. A null or empty list gives null.
         */
        private String convertRedisConnPoolRspToString(List<ConnectionPoolMonitorResponse> list) {
            if (CollectionUtils.isNotEmpty(list)) {
                StringBuilder sb = new StringBuilder();
                for (ConnectionPoolMonitorResponse rsp : list) {
                    if (null == rsp) {
                        continue;
                    }

                    sb.append("ConnectionPoolName:").append(rsp.getConnectionPoolName())
                        .append(", ");
                    sb.append("maxTotal:").append(rsp.getMaxTotal()).append(", ");
                    sb.append("maxIdle:").append(rsp.getMaxIdle()).append(", ");
                    sb.append("minIdle:").append(rsp.getMinIdle()).append(", ");
                    sb.append("currentActive:").append(rsp.getCurrentActive()).append(", ");
                    sb.append("currentIdle:").append(rsp.getCurrentIdle()).append(", ");
                    sb.append("currentWait:").append(rsp.getCurrentWait());
                    sb.append(System.getProperty("line.separator"));
                }
                sb.delete(sb.toString().lastIndexOf(System.getProperty("line.separator")),
                    sb.toString().length());

                return sb.toString();
            }

            return null;
        }

        /**
         * Labels differ from the getters: currentLiveSize is getCurrActiveNum, currentIdleSize is
         * getCurrIdleNum and maxQueueSize is getQueueCapacity, and a client parsing the reply sees
         * only the labels. Null entries are skipped and the trailing separator is removed.
         */
        private String convertThreadPoolRspToString(List<ThreadPoolMonitorResponse> list) {
            if (CollectionUtils.isNotEmpty(list)) {
                StringBuilder sb = new StringBuilder();
                for (ThreadPoolMonitorResponse rsp : list) {
                    if (null == rsp) {
                        continue;
                    }

                    sb.append("ThreadPoolName:").append(rsp.getThreadPoolName()).append(", ");
                    sb.append("maxPoolSize:").append(rsp.getMaxPoolSize()).append(", ");
                    sb.append("corePoolSize:").append(rsp.getCorePoolSize()).append(", ");
                    sb.append("currentLiveSize:").append(rsp.getCurrActiveNum()).append(", ");
                    sb.append("currentIdleSize:").append(rsp.getCurrIdleNum()).append(", ");
                    sb.append("maxQueueSize:").append(rsp.getQueueCapacity()).append(", ");
                    sb.append("currentQueueSize:").append(rsp.getCurrQueueSize());
                    sb.append(System.getProperty("line.separator"));
                }
                sb.delete(sb.toString().lastIndexOf(System.getProperty("line.separator")),
                    sb.toString().length());

                return sb.toString();
            }

            return null;
        }

        /**
         * Fields 0 and 1 are the log type and the level, so the content needs at least two '|'
         * fields, or args[1] throws. From field 2 on, fields are read as key/value pairs while a
         * full pair remains, and a trailing unpaired key is ignored. Example:
         * "WARN|DEBUG|-t|60|-f" has 5 fields and optLen 3, so only the pair -t/60 is read.
         */
        private void parseLogsetInputParam(LogSetRequest req, String[] args)
            throws UnknownHostException {
            req.setLogType(args[0]);
            req.setLogLevel(args[1]);
            // 可选参数
            int optLen = args.length - 2;
            req.setOptParam(new HashMap<String, String>());
            for (int i = 2; optLen - i >= 0; i = i + 2) {
                String key = args[i];
                String value = args[i + 1];

                // -f is kept only when its value is true or false in any case. The key is stored
                // as typed, which is why readers look up both -f and -F.
                if ("-f".equalsIgnoreCase(key.trim())) {
                    if (Pattern.matches(isWriteFilePattern, value.toUpperCase(Locale.getDefault()))) {
                        req.getOptParam()
                            .put(key, value.trim());
                    }
                }

                // -t is kept only when its value is all digits. The check runs on the untrimmed
                // value, so "60 " is rejected.
                if ("-t".equalsIgnoreCase(key.trim()) && NumberUtils.isDigits(value)) {
                    req.getOptParam()
                        .put(key, value.trim());
                }
                // -c is stored with any value. Keys other than -f, -t and -c, in any case, are
                // dropped.
                if ("-c".equalsIgnoreCase(key.trim())) {
                    req.getOptParam()
                        .put(key, value.trim());
                }
            }
        }

        /**
         * Runs lsof for this process through /bin/sh, so it needs a Unix shell with lsof on the
         * PATH, and keeps only the output lines containing LISTEN. A null status from the worker
         * after the wait is treated as no result and returns null. Any Throwable is logged and
         * also gives null.
         */
        private List<String> getServiceList(String processId) {
            String[] cmd = {"/bin/sh", "-c", "lsof -p " + processId + " -n -P| grep LISTEN"};
            InputStreamReader isReader = null;
            BufferedReader bfReader = null;
            try {
                Process process = Runtime.getRuntime().exec(cmd, null, null);
                CommandWorker worker = new CommandWorker(process);
                worker.start();

                // Waits up to 200000 ms (200 s) for the worker. This blocks the status request
                // thread for that long, because the 30 s socket timeout covers only reads.
                worker.join(200000);

                if (null == worker.getStatus()) {
                    return null;
                }
                //执行结果处理
                isReader = new InputStreamReader(process.getInputStream());
                bfReader = new BufferedReader(isReader);

                List<String> result = new ArrayList<String>(10);

                String line = null;
                while ((line = bfReader.readLine()) != null) {
                    result.add(line);
                }
                return result;
            }
            catch (Throwable e) {
                logger.error("get service error.", e);
            }
            finally {
                if (null != bfReader) {
                    try {
                        bfReader.close();
                    } catch (IOException e) {
                        logger.error("close BufferedReader error.", e);
                    }
                }

                if (null != isReader) {
                    try {
                        isReader.close();
                    } catch (IOException e) {
                        logger.error("close InputStreamReader error.", e);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Closes reader, writer and socket in that order, each in its own try block, so one failure
     * does not stop the rest; any argument may be null. Closing the writer closes the socket's
     * output stream, which in Java also closes the socket.
     */
    private void close(BufferedReader br, PrintWriter pw, Socket socket) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        if (pw != null) {
            try {
                pw.close();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public static String getServerIp() {
        return serverIp;
    }

    /**
     * Static, so it changes the address for every instance. It takes effect only when the listener
     * task next binds, not on an already open socket.
     */
    public static void setServerIp(String serverIp) {
        ServerSocketListener.serverIp = serverIp;
    }

    public static String getServerPort() {
        return serverPort;
    }

    /**
     * Static like the address; the value is read when the task binds and again in log messages.
     */
    public static void setServerPort(String serverPort) {
        ServerSocketListener.serverPort = serverPort;
    }

    public LogSetService getLogSetService() {
        return logSetService;
    }

    public void setLogSetService(LogSetService logSetService) {
        this.logSetService = logSetService;
    }

    public static String getIpWhiteList() {
        return ipWhiteList;
    }

    public static void setIpWhiteList(String ipWhiteList) {
        ServerSocketListener.ipWhiteList = ipWhiteList;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
