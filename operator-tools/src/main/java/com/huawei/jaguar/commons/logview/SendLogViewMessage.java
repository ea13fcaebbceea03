/*
 * Command-line client that sends a log-view request over TCP and prints the log types and levels
 * the server returns. main checks the positional arguments with checkInputParam, stores the log
 * type, server address and port in static fields with parseInputParam, then joins every argument
 * with "|" and passes the text to sendMessage2Server. That method writes the request and an end
 * marker, reads reply lines until an end or forbidden marker, and prints either the text before
 * the forbidden marker or a two-column table. The static fields are shared state, so
 * parseInputParam has to run before sendMessage2Server.
 */
package com.huawei.jaguar.commons.logview;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 
 * Log View Deal Class
 */
public class SendLogViewMessage {

    /**
     * Matched against the whole upper-cased first argument, so "run" passes but "runx" or
     * "run,debug" does not.
     */
    private static String logTypePattern = "ALL|DEBUG|RUN|INTERFACE|RUNTIME|SECURITY|OPERATION|STATE|TRACELINK";

    private static String logType;

    private static String serverIP;

    /**
     * Overwritten by parseInputParam before any connection is made, so the default 12345 is not
     * used on the main path.
     */
    private static int serverPort = 12345;
    
    /**
     * Read timeout in milliseconds; a reply that stalls longer ends the read with an IOException,
     * whose message is printed.
     */
    static int timeout = 30000;

    /**
    * Sends the log view request built from the arguments, or prints the usage.
    *
    * @param args
    */
    public static void main(String[] args) throws UnknownHostException {
        // The log type is validated here and the server address and port must follow it;
        // parseInputParam reads them.
        if (!checkInputParam(args)) {
            printExample();
        } else {
            parseInputParam(args);
            StringBuilder message = new StringBuilder();

            for (int i = 0; i < args.length; i++) {
                message.append(args[i]).append("|");
            }
            sendMessage2Server(message.toString());
        }
    }

    /**
     * send message to server
     * 
     * @param message
     *            the message
     */
    private static void sendMessage2Server(String message) {
        Socket client = null;
        BufferedReader br = null;
        PrintWriter writer = null;
        try {
            client = new Socket(serverIP, serverPort);
            client.setSoTimeout(timeout);
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    client.getOutputStream())), true);
            br = new BufferedReader(new InputStreamReader(
                    client.getInputStream()));

            writer.write(message);
            writer.write("eof|logview" + System.getProperty("line.separator"));
            // PrintWriter auto-flush applies only to println, printf and format, so this flush is
            // what pushes the write calls onto the socket.
            writer.flush();

            boolean ipForbidFlag = false;

            StringBuilder rspSb = new StringBuilder();
            String temp = null;
            // Reading stops at end of stream, at a line holding the forbidden marker, or at a line
            // containing END; an END line is kept without a trailing separator.
            while (null != br && (temp = br.readLine()) != null) {
                if (temp.indexOf("eof|IpForbiden") != -1) {
                    ipForbidFlag = true;
                    // Only the text before the marker is kept and printed; the rest of that line
                    // is dropped.
                    rspSb.append(temp.substring(0, temp.indexOf("eof|IpForbiden")));
                    break;
                } else if (temp.indexOf("END") == -1) {
                    rspSb.append(temp).append(System.getProperty("line.separator"));
                } else {
                    rspSb.append(temp);
                    break;
                }
            }

            // A forbidden reply skips the table, and the finally block still closes the streams
            // and socket.
            if (ipForbidFlag) {
                System.out.println(rspSb.toString());
                return;
            }

            String rspMessage = null;
            if (StringUtils.isNotEmpty(rspSb.toString())) {
                rspMessage = rspSb.toString();
                // The last "|" and everything after it are removed, so "RUN:INFO|DEBUG:|END"
                // becomes "RUN:INFO|DEBUG:"; a reply of just "END" has no "|" and stays "END".
                if (rspMessage.contains("|")) {
                    rspMessage = rspMessage.substring(0,
                            rspMessage.lastIndexOf("|"));
                }
            }

            // A reply that is empty, absent or exactly END prints "No results." instead of the
            // table.
            if (!StringUtils.isEmpty(rspMessage) && !"END".equals(rspMessage)) {
                String[] rspMessageList = rspMessage.split("\\|");
                String category;
                String Loglevel;
                System.out.println("=====LogType Display=====");
                System.out.printf("%-50sLoglevel\n", "LogType");
                for (int i = 0; i < rspMessageList.length; i++) {

                    // Each entry is expected as "type:level"; an inherited level comes as "type:"
                    // and keeps its empty level.
                    category = StringUtils.splitPreserveAllTokens(rspMessageList[i], ':')[0];
                    Loglevel = StringUtils.splitPreserveAllTokens(rspMessageList[i], ':')[1];
                    System.out.printf("%-50s%s\n", category, Loglevel);

                }
            } else {
                System.out.println("No results.");
            }
        } catch (UnknownHostException e) {
            // Thrown by the Socket constructor when serverIP cannot be resolved; only the message
            // is printed and the method returns normally.
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            // The streams are closed before the socket, and each close has its own catch so that
            // one failure does not skip the others.
            if (null != writer) {
                try {
                    writer.close();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (null != client) {
                try {
                    client.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    /**
    * 校验输入的参数是否合法
    * 
    * @param args
    * @return
    *
    *
    */
    private static boolean checkInputParam(String[] args) {
        // A null array or fewer than three arguments fails, and main then prints the usage text.
        if (null == args || args.length < 3) {
            return false;
        }

        logType = args[0];

        // Case is ignored by upper-casing under the default locale before the full-string match.
        if (!Pattern.matches(
                logTypePattern,
                logType.toUpperCase(Locale.getDefault()))) {
            return false;
        }

        return true;
    }

    /**
     * 解析输入的参数
     * 
     * @param args
     *            输入的参数
     * @throws UnknownHostException 
     */
    private static void parseInputParam(String[] args) throws UnknownHostException {

        // Repeats the assignment from checkInputParam; indexes up to 2 are safe because
        // checkInputParam has already required three arguments.
        logType = args[0];

        serverIP = args[1];

        // An empty second argument falls back to this machine's own address.
        if (StringUtils.isEmpty(serverIP)) {
            serverIP = InetAddress.getLocalHost().getHostAddress();
        }

        // NumberUtils.toInt returns 0 for text that is not a whole number, so "80a" gives port 0
        // rather than an exception; surrounding spaces are trimmed first.
        serverPort = NumberUtils.toInt(args[2].trim());
    }

    /**
     * 输出输入参数的Help
     */
    private static void printExample() {
        // Printed only when checkInputParam rejects the arguments.
        System.out
                .println("Usage:  logview <logType> <[-h 10.10.10.10] -p 8080 | [-m upm]>        \r\n"
                        + "Example:\r\n"
                        + "    logview all -m upm   \r\n"
                        + "Mandatory arguments:\r\n"
                        + "    <logType>        :Log type to be set.\r\n"
                        + "                      Available:\r\n"
                        + "   ALL|DEBUG|RUN|INTERFACE|RUNTIME|SECURITY|OPERATION|STATE|TRACELINK                   \"all\" for all log type.\r\n"
                        + "                      \r\n"
                        + "    -h    the server service ip.\r\n"
                        + "                      \r\n"
                        + "    -p    the server lintening port.\r\n"
                        + "                      \r\n" + "    -m    module name.");
    }
}
