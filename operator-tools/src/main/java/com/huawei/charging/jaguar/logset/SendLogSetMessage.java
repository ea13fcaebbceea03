/*
 * A command-line client that asks a log server to change a log level for a log type. main first
 * checks that the first two arguments name a known log type and level, then reads optional -h host
 * and -p port pairs. It then joins every argument with "|", appends the "eof|logset" terminator
 * and sends the result over a TCP socket. Server lines are echoed until an end marker arrives.
 * serverIP and serverPort are static, so parseInputParam must run before sendMessage2Server.
 */
package com.huawei.charging.jaguar.logset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/** 
 * Service to Change the level of log. 
 *  
 */
public class SendLogSetMessage {
    /**
     * Pattern.matches must match the whole uppercased argument, so "run" passes but "runs" or
     * "run2" fail.
     */
    private static String logTypePattern = "ALL|DEBUG|RUN|INTERFACE|RUNTIME|SECURITY|OPERATION|STATE|TRACELINK|ASYNCTRACELINK";
    private static String logLevelPattern = "OFF|CRITICAL|ERROR|WARN|INFO|DEBUG|RESUME";
    /**
     * Null until parseInputParam sets it from -h or falls back to the local host address.
     */
    private static String serverIP;
    private static int serverPort = 12345;
    // 读超时10s
    private static int readTimeOut = 10000;

    public static void main(String[] args) throws UnknownHostException {

        if (checkInputParam(args))
        {
            parseInputParam(args);
            StringBuilder message = new StringBuilder();
            // The options are sent as well as type and level, so "run warn -p 6912" becomes
            // "run|warn|-p|6912|".
            for (int i = 0; i < args.length; i++)
            {
                message.append(args[i]).append("|");
            }
            sendMessage2Server(message.toString());
        }
        else
        {
            printExample();
        }
    }

    /**
     * 将日志设置命令发送给服务端，并打印服务端的响应。
     * @param message 以"|"分隔的命令参数
     */
    private static void sendMessage2Server(String message) {
        Socket client = null;
        Writer writer = null;
        BufferedReader br = null;
        try
        {
            // 1.发送日志设置命令
            client = new Socket(serverIP, serverPort);
            // A read that waits longer than readTimeOut throws SocketTimeoutException, which the
            // IOException handler below reports.
            client.setSoTimeout(readTimeOut);
            writer = new OutputStreamWriter(client.getOutputStream(), "GBK");
            writer.write(message);
            // The server reads up to this newline-terminated "eof|logset" suffix, so the whole
            // request goes out as one line encoded in GBK.
            writer.write("eof|logset" + "\n");
            writer.flush();

            // 2. 等待接受数据
            br = new BufferedReader(new InputStreamReader(client.getInputStream()));
            StringBuilder rspSb = new StringBuilder();
            String temp = null;
            // Each line is echoed until one contains "eof|IpForbiden" or "eof|EXIT". The text
            // before that marker is kept and the loop stops without waiting for the socket to
            // close.
            while (null != br && (temp = br.readLine()) != null) {
                if (temp.indexOf("eof|IpForbiden")!=-1)
                {
                    rspSb.append(temp.substring(0, temp.indexOf("eof|IpForbiden")));
                    break;
                }
                if (temp.indexOf("eof|EXIT")!=-1)
                {
                    rspSb.append(temp.substring(0, temp.indexOf("eof|EXIT")));
                    break;
                }
                System.out.println(temp);
            }
            // Prints the text kept before the end marker, or an empty line if the stream ended
            // without one.
            System.out.println(rspSb.toString());
        }
        catch (IOException e)
        {
            // Connection failures, timeouts and encoding errors only print their message, so the
            // tool still exits normally.
            System.out.println(e.getMessage());
        }
        finally
        {

            if (null != writer)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    // eat it.
                }
            }
            if (null != br)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {

                }
            }
            if (null != client)
            {
                try
                {
                    client.close();
                }
                catch (IOException e)
                {

                }
            }
        }
    }

    /**
     * 参数检查：前两个参数分别为日志类型和日志级别
     * @param params 命令行参数
     */
    private static boolean checkInputParam(String[] params) {
        // Both the type and the level are required, so fewer than two arguments makes main print
        // the usage text.
        if (null == params || params.length < 2)
        {
            return false;
        }
        String logType = params[0];

        // Uppercasing makes the match case-insensitive; the argument itself is still sent in its
        // original case.
        if (!Pattern.matches(logTypePattern, logType.toUpperCase(Locale.getDefault())))
        {
            return false;
        }
        String logLevel = params[1];

        if (!Pattern.matches(logLevelPattern, logLevel.toUpperCase(Locale.getDefault())))
        {
            return false;
        }
        return true;
    }

    /**
     * 解析 -h 和 -p 选项，未指定地址时使用本机地址
     * @param args 命令行参数
     */
    private static void parseInputParam(String[] args) throws UnknownHostException {
        // Options are read as key/value pairs from index 2. With 5 arguments optLen is 3, so only
        // i=2 runs and reads args[2] and args[3]. The unpaired args[4] is skipped, but it is still
        // sent.
        final int optLen = args.length - 2;
        for (int i = 2; (optLen - i) >= 0; i = i + 2)
        {
            String key = args[i];
            String value = args[i + 1];
            if ("-h".equalsIgnoreCase(key.trim()))
            {
                serverIP = value.trim();
            }
            // A non-numeric port value is ignored, and the default 12345 stays.
            if ("-p".equalsIgnoreCase(key.trim()) && NumberUtils.isDigits(value.trim()))
            {
                serverPort = NumberUtils.toInt(value.trim());
            }
        }
        // Also covers "-h" given a blank value, since the value is trimmed to empty.
        if (StringUtils.isEmpty(serverIP))
        {
            InetAddress addr = InetAddress.getLocalHost();
            serverIP = addr.getHostAddress();
        }
    }

    /**
     * 打印使用说明
     */
    private static void printExample() {
        // Printed only when checkInputParam fails.
        String help = "Usage:  logset -m <moduleName> <logtype> <loglevel>  -p <port> [OPTIONS]        \r\n"
                + "Example:\r\n" + "    logset -m content runtime WARN -p 6912   \r\n" + "Mandatory arguments:\r\n"
                + "<moduleName>     :Module name to be set.\r\n"
                + "<logtype>        :Log type to be set.\r\n"
                + "<port>           :the server lintening port.\r\n"
                + "Available:ALL|DEBUG|RUN|INTERFACE|RUNTIME|SECURITY|OPERATION|STATE|TRACELINK|ASYNCTRACELINK\r\n"
                + "                      \"all\" for all log type.\r\n"
                + "<loglevel>     :Log level or switch to be set.\r\n"
                + "                      use level OFF|CRITICAL|ERROR|WARN|INFO|DEBUG|RESUME.\r\n"
                + "OPTIONS:\r\n" + "    -t    time the change lasts, unit is second.\r\n" + "                      \r\n"
                + "    -c    specify the category to change the log level.\r\n" + "                      \r\n"
                + "    -f    whether write the change to log4j.xml if \"-t\" appeared, this is not available."
                + "Available value :false|true";
        System.out.println(help);
    }
}
