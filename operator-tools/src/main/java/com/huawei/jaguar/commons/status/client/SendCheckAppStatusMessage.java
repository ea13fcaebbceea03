/*
 * Command-line client that asks a local or remote status socket server for one module's health
 * report, prints it as titled sections and exits with 0 or 1. main parses the -m and -s options,
 * checkInputParam decides whether they are usable, and parseInputParam stores them in the static
 * serverIP, serverPort and moduleName fields that every print helper reads for its headers.
 * sendMessage2Server sends one request line and splits the reply into per-section buffers using
 * end markers embedded in the lines. It then prints each buffer and picks the exit code from the
 * connection section. The install-info section also reads container details for the module from a
 * compinfo.cfg file under the user's home directory.
 */
package com.huawei.jaguar.commons.status.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SendCheckAppStatusMessage {

    /**
     * Shown only in the -m help text; the module name given on the command line is not checked
     * against this list.
     */
    private static String compName = "sns|upm|content|product|charging|publicinfo|campaign|plmf|order|subscribe|all";

    /**
     * Kept when the host part of -s is empty, so "-s :8080" still connects to 127.0.0.1.
     */
    static String serverIP = "127.0.0.1";

    /**
     * Kept when the port part of -s is not all digits, so "-s host:abc" connects to port 12345.
     */
    static int serverPort = 12345;

    /**
     * Stays null until parseInputParam runs; getContainerInfo calls toLowerCase on it, so it must
     * be set before any install-info section is printed.
     */
    static String moduleName = null;

    /**
     * Read timeout in milliseconds; a read that blocks longer throws SocketTimeoutException, an
     * IOException, which sendMessage2Server answers with exit code 1.
     */
    static int timeout = 30000;

    /**
     * Shared by the parser in main and by printHelpExample, so the help output always lists the
     * same options that are accepted.
     */
    private static Options options = new Options();
    
    static {
        options.addOption("m", true, "modulename, include: " + compName);
        options.addOption("s", true, "Sets the server address, format ip:port");
        options.addOption("h", false, "print this infomation.");
    } 
    
    /**
     * The normal path ends inside sendMessage2Server through System.exit; main only returns on the
     * IP-forbidden path, after printing help, or after an exception.
     */
    public static void main(String[] args) {
        try {
            CommandLineParser parser = new PosixParser();
            // Unknown options, or -m or -s given without a value, raise ParseException and lead to
            // the help text.
            CommandLine cmd = parser.parse(options, args);
            if (checkInputParam(cmd)) {
                parseInputParam(cmd);
                sendMessage2Server();
            } else {
                printHelpExample();
            }
        } catch (UnknownHostException e) {
            System.out.println(e.getMessage());
            printHelpExample();
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            printHelpExample();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            printHelpExample();
        }
        
        
    }

    /**
     * Connects, sends the request, reads until an end marker or end of stream, prints every
     * section in a fixed order and exits with 1 when checkStatus reports a problem.
     */
    static void sendMessage2Server() {
        Socket client = null;
        BufferedReader br = null;
        PrintWriter pw = null;
        try {
            client = new Socket(serverIP, serverPort);
            // 设置超时读取
            client.setSoTimeout(timeout);
            pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    client.getOutputStream())), true);
            br = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // println already ends the line, so the server receives the request text followed by
            // an empty line.
            pw.println("check comp connections|eof|status" + System.getProperty("line.separator"));
            pw.flush();
            
            boolean ipForbidFlag = false;
            StringBuilder connStatusRspSb = new StringBuilder();
            StringBuilder tpStatusRspSb = new StringBuilder();
            StringBuilder dsfTpStatusRspSb = new StringBuilder();
            StringBuilder redisCpStatusRspSb = new StringBuilder();
            StringBuilder oracleCpStatusRspSb = new StringBuilder();
            // installInfoStatusRspSb表示默认，当前放安装信息与进程状态、服务信息
            StringBuilder installInfoStatusRspSb = new StringBuilder();
            // Plain lines go to currentSb. Each section marker appends the text before it and
            // moves currentSb to the next buffer: ServiceInfo to connection, ConnectionStatus to
            // thread pool, DsThreadPoolStatus to DSF pool, DSFThreadPoolStatus to Redis,
            // RedisConnPoolStatus to Oracle. The switch follows the marker seen, not the buffer,
            // so out-of-order markers put text in whichever buffer is current.
            StringBuilder currentSb = installInfoStatusRspSb;
            String processId = null;
            String temp = null;

            // End of stream without an eof|EXIT marker also ends the loop, and the sections are
            // printed with whatever was collected.
            while (null != br && (temp = br.readLine()) != null) {
                // Only installInfoStatusRspSb is printed afterwards, so this text is shown only
                // when the marker arrives before the first section switch.
                if (temp.indexOf("eof|IpForbiden") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|IpForbiden")));
                    ipForbidFlag = true;
                    break;
                } else if (temp.indexOf("eof|ProcessInfoEXIT") != -1) {
                    // The text before the marker becomes the process id and is not added to any
                    // buffer; a later marker of the same kind overwrites it.
                    processId = temp.substring(0, temp.indexOf("eof|ProcessInfoEXIT")); 
                    continue;
                } else if (temp.indexOf("eof|ServiceInfoEXIT") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|ServiceInfoEXIT")));
                    currentSb = connStatusRspSb;
                    continue;
                } else if (temp.indexOf("eof|ConnectionStatusEXIT") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|ConnectionStatusEXIT")));
                    currentSb = tpStatusRspSb;
                    continue;
                } else if (temp.indexOf("eof|DsThreadPoolStatusEXIT") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|DsThreadPoolStatusEXIT")));
                    currentSb = dsfTpStatusRspSb;
                    continue;
                } else if (temp.indexOf("eof|DSFThreadPoolStatusEXIT") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|DSFThreadPoolStatusEXIT")));
                    currentSb = redisCpStatusRspSb;
                    continue;
                } else if (temp.indexOf("eof|RedisConnPoolStatusEXIT") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|RedisConnPoolStatusEXIT")));
                    currentSb = oracleCpStatusRspSb;
                    continue;
                } else if (temp.indexOf("eof|EXIT") != -1) {
                    currentSb.append(temp.substring(0, temp.indexOf("eof|EXIT")));
                    break;
                } else {
                    // Only whole lines get a separator; text before a marker is appended without
                    // one, so each section ends without a trailing line break.
                    currentSb.append(temp).append(System.getProperty("line.separator"));
                    continue;
                }
            }
            // socket server认证失败
            if (ipForbidFlag) {
                System.out.println(installInfoStatusRspSb.toString());
                return;
            }

            // 首次打印安装信息检查结果
            String connStatus = connStatusRspSb.toString();
            // processId stays null when no ProcessInfoEXIT marker arrived and is then printed as
            // "null".
            printInstallInfoCheckResult(installInfoStatusRspSb.toString(), processId);

            // 打印连接状态检查信息
            printConnStatusCheckResult(connStatus);

            // 打印线程池状态
            printThreadPoolStatus(tpStatusRspSb.toString());

            // 打印DSF线程池状态
            printDsfThreadPoolStatus(dsfTpStatusRspSb.toString());

            // 打印Redis连接池状态
            printRedisConnPoolStatus(redisCpStatusRspSb.toString());

            // 打印Oracle连接池状态
            printOracleConnPoolStatus(oracleCpStatusRspSb.toString());

            // System.exit does not return, so on this path the finally block below is not reached.
            if (checkStatus(connStatus)) {
                // not ok or 链接被拒绝（表示没有启动，返回1）
                System.exit(1);
            } else {
                System.exit(0);
            }
        } catch (UnknownHostException e) {
            // The exception message is run through isRun, so "Connection refused" or a message
            // starting with serverIP is reported as a stopped process.
            printInstallInfoCheckResult(e.getMessage(), null);
            System.exit(1);
        } catch (IOException e) {
            printInstallInfoCheckResult(e.getMessage(), null);
            System.exit(1);
        } finally {
            closeSocketAndStream(pw, br, client);
        }
    }

    /**
     * Returns true, giving exit code 1, unless the text looks like a running server and contains
     * no "not ok". An empty connection section is "" here because the placeholder in
     * printConnStatusCheckResult is local, so it counts as running and ok and exits 0.
     */
    private static boolean checkStatus(String connStatus) {
        if (isRun(connStatus) && connStatus.indexOf("not ok") < 0) {
            // running and ok
            return false;
        }
        // 需要注意的是如果服务没有起来返回的是1
        return true;
    }

    /**
     * Closes writer, reader and socket in that order; a failure on one is printed as an
     * install-info block and does not stop the remaining closes.
     */
    private static void closeSocketAndStream(PrintWriter pw, BufferedReader br, Socket client) {
        if (null != pw) {
            try {
                pw.close();
            } catch (Exception e) {
                printInstallInfoCheckResult(e.getMessage(), null);
            }
        }
        if (null != br) {
            try {
                br.close();
            } catch (IOException e) {
                printInstallInfoCheckResult(e.getMessage(), null);
            }
        }
        if (null != client) {
            try {
                client.close();
            } catch (IOException e) {
                printInstallInfoCheckResult(e.getMessage(), null);
            }
        }
    }

    static boolean isRun(String exMessage) {
        if (exMessage.contains("Connection refused")) {
            return false;
        }
        if (exMessage.startsWith(serverIP)) {
            return false;
        }
        return true;
    }

    private static void printInstallInfoCheckResult(String message, String processId) {
        // The placeholder contains no "Connection refused", so an empty reply is reported as
        // running.
        if (StringUtils.isEmpty(message)) {
            message = "socket server response is null.";
        }
        StringBuilder resultSb = new StringBuilder();
        resultSb.append("====== ").append(moduleName);
        resultSb.append(" (").append(serverIP);
        resultSb.append(") Process Status ======").append(System.getProperty("line.separator"));

        resultSb.append("Process: ").append(moduleName);
        // A running process also gets a ProcessID line; a stopped one gets only the "is stopped"
        // text.
        if (isRun(message)) {
            resultSb.append(" is running");
            resultSb.append(System.getProperty("line.separator"));
            resultSb.append("ProcessID: ").append(processId);
        } else {
            resultSb.append(" is stopped");
        }
        resultSb.append(System.getProperty("line.separator"));
        resultSb.append(getInformation(message));
        System.out.println(resultSb.toString());
    }

    /**
     * For a running server, the first line of the reply is printed first, then the container home
     * from compinfo.cfg, then the rest of the reply. For a stopped one, the message is printed as
     * is.
     */
    private static String getInformation(String message) {
        StringBuilder resultSb = new StringBuilder();
        resultSb.append("====== ").append(moduleName);
        resultSb.append(" (").append(serverIP);
        resultSb.append(") information ======").append(System.getProperty("line.separator"));
        if (isRun(message)) {
            resultSb.append(getJavaHome(message));
            resultSb.append(getInstallHome());
            resultSb.append(getServiceInfo(message));
        } else {
            resultSb.append(message);
        }
        return resultSb.toString();
    }

    /**
     * Cuts after the first character of the line separator. With "\n", "A\nB\nC" gives "A\n" and
     * getServiceInfo gives "B\nC". Without a separator, indexOf gives -1, so this returns "" and
     * getServiceInfo returns the whole message.
     */
    private static String getJavaHome(String message) {
        return message.substring(0, message.indexOf(System
                .getProperty("line.separator")) + 1);
    }

    private static String getServiceInfo(String message) {
        return message.substring(message.indexOf(System
                .getProperty("line.separator")) + 1);
    }

    /**
     * Returns "" when the file has no containertype for the module. The label depends on the type.
     * A missing containerhome is appended as "null".
     */
    private static String getInstallHome() {
        StringBuilder tmpBuf = new StringBuilder();
        Map<String, String> containerInfo = getContainerInfo();
        if (containerInfo == null || containerInfo.get("containertype") == null) {
            return tmpBuf.toString();
        }
        String containerHome = containerInfo.get("containerhome");
        String containerType = containerInfo.get("containertype");
        if ("CSC".equals(containerType)) {
            tmpBuf.append("CSC Home:").append(containerHome);
        } else if ("OpenAs".equals(containerType)) {
            tmpBuf.append("OpenAS Home:").append(containerHome);
        } else {
            tmpBuf.append("App Home:").append(containerHome);
        }
        tmpBuf.append(System.getProperty("line.separator"));
        return tmpBuf.toString();
    }

    private static void printConnStatusCheckResult(String message) {
        if (StringUtils.isEmpty(message)) {
            message = "connection status check response is null.";
        }
        StringBuilder resultSb = new StringBuilder();
        resultSb.append("====== ").append(moduleName);
        resultSb.append(" (").append(serverIP);
        resultSb.append(":").append(serverPort);
        // Unlike the other section headers, this one also shows the port.
        resultSb.append(") Connection Status ======").append(System.getProperty("line.separator"));
        resultSb.append(message);
        System.out.println(resultSb.toString());
    }

    private static void printThreadPoolStatus(String message) {
        StringBuilder resultSb = new StringBuilder();
        // Thread pool sections are always printed, with a placeholder when the buffer is empty.
        if (StringUtils.isEmpty(message)) {
            message = "socket server response is null.";
        }
        resultSb.append("====== ").append(moduleName);
        resultSb.append(" (").append(serverIP);
        resultSb.append(") Thread Pool Status ======").append(System.getProperty("line.separator"));
        resultSb.append(message);
        System.out.println(resultSb.toString());
    }

    private static void printDsfThreadPoolStatus(String message) {
        StringBuilder resultSb = new StringBuilder();
        if (StringUtils.isEmpty(message)) {
            message = "socket server response is null.";
        }
        resultSb.append("====== ").append(moduleName);
        resultSb.append(" (").append(serverIP);
        resultSb.append(") DSF Thread Pool Status ======").append(System.getProperty("line.separator"));
        resultSb.append(message);
        System.out.println(resultSb.toString());
    }
    
    private static void printRedisConnPoolStatus(String message) {
        StringBuilder resultSb = new StringBuilder();
        // Redis and Oracle sections are left out entirely when the server sent nothing for them.
        if (!StringUtils.isEmpty(message)) {
            resultSb.append("====== ").append(moduleName);
            resultSb.append(" (").append(serverIP);
            resultSb.append(") Redis Connection Pool Status ======").append(System.getProperty("line.separator"));
            resultSb.append(message);
            System.out.println(resultSb.toString());
        }
    }
    
    private static void printOracleConnPoolStatus(String message) {
        StringBuilder resultSb = new StringBuilder();
        if (!StringUtils.isEmpty(message)) {
            resultSb.append("====== ").append(moduleName);
            resultSb.append(" (").append(serverIP);
            resultSb.append(") Oracle Connection Pool Status ======").append(System.getProperty("line.separator"));
            resultSb.append(message);
            System.out.println(resultSb.toString());
        }
    }
    
    /**
     * Returns false, which leads to the help text, for no options, for -h, or when -m or -s is
     * missing or empty. -s must only contain a colon, so "-s :" passes and both defaults are then
     * kept.
     */
    static boolean checkInputParam(CommandLine cmd) {
        if (cmd.getOptions().length < 1) {
            return false;
        } 
        if (cmd.hasOption("h")) {
            return false;
        }
        if (!cmd.hasOption("m")) {
            return false;
        }
        String moduleNameCmd = cmd.getOptionValue("m");
        if (StringUtils.isEmpty(moduleNameCmd)) {
            return false;
        }
        if (!cmd.hasOption("s")) {
            return false;
        }
        String serverCode = cmd.getOptionValue("s");
        if (StringUtils.isEmpty(serverCode)) {
            return false;
        }
        if (!serverCode.contains(":")) {
            return false;
        }
        return true;
    }
    
    static void parseInputParam(CommandLine cmd) throws UnknownHostException {
        String serverCode = cmd.getOptionValue("s");
        // split drops trailing empty parts, so "-s host:" yields one element and addr[1] throws
        // ArrayIndexOutOfBoundsException, which main catches and answers with help. For "a:b:c",
        // only "a" and "b" are used.
        String[] addr = serverCode.split(":");
        String ipCode = addr[0];
        if (!StringUtils.isEmpty(ipCode)) {
            serverIP = ipCode.trim();
        }
        String portCode = addr[1];
        // isDigits does not bound the value; NumberUtils.toInt returns 0 for a digit string too
        // long for an int.
        if (portCode != null && NumberUtils.isDigits(portCode.trim())) {
            serverPort = NumberUtils.toInt(portCode.trim());
        }
        String moduleNameCmd = cmd.getOptionValue("m");
        if (!StringUtils.isEmpty(moduleNameCmd)) {
            // Upper-cased for the headers; getContainerInfo lowercases it again and matches the
            // section header case-insensitively.
            moduleName = moduleNameCmd.trim().toUpperCase(Locale.getDefault());
        }
    }
    
    private static void printHelpExample() {
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp(" status [-m modulename] [-s serverip:port]" + System.getProperty("line.separator") + "e.g. status -m upm -s 192.168.2.12:12345", options);
    }
    
    /**
     * Scans ~/bin/compinfo.cfg for a line "[module]" and collects containertype and containerhome
     * from the key=value lines after it, stopping at the next line starting with "[". A missing or
     * unreadable file prints a message and yields an empty map. For "containerhome=/opt/app", the
     * value taken is the text between the first and second "=", here "/opt/app".
     */
    private static Map<String, String> getContainerInfo() {
        BufferedReader reader = null;
        FileInputStream in = null;
        InputStreamReader inputStreamReader = null;
        Map<String, String> result = new HashMap<String, String>();
        String userHome = System.getProperty("user.home");
        String compInfo = userHome + File.separator + "bin" + File.separator + "compinfo.cfg";
        try {
            in = new FileInputStream(compInfo);
            inputStreamReader = new InputStreamReader(in, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String tempStr = null;
            boolean startRead = false;
            while ((tempStr = reader.readLine()) != null) {
                if (tempStr.equalsIgnoreCase("[" + moduleName.toLowerCase() + "]")) {
                    startRead = true;
                } else {
                    if (startRead) {
                        // startsWith also matches longer keys with this prefix, and a later
                        // matching line overwrites an earlier value.
                        if (tempStr.startsWith("containertype")) {
                            result.put("containertype", tempStr.split("=")[1]);
                        } else if (tempStr.startsWith("containerhome")) {
                            result.put("containerhome", tempStr.split("=")[1]);
                        } else if (tempStr.startsWith("[")) {
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("parse {user_home}/bin/compinfo.cfg appear exception ");
        }finally{
            if (reader!=null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("close BufferedReader io exception.");
                }
            }
            if (inputStreamReader!=null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    System.out.println("close InputStreamReader io exception.");
                }
            }
            if (in !=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    System.out.println("close FileInputStream io exception.");
                }
            }
        }
        return result;
    }
}
