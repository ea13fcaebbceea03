/*
 * A command-line client that asks a server to check the configuration of one module. Apache
 * Commons CLI parses the -m, -s, -n and -h options, and checkInputParam rejects any command
 * without all three valued options. parseInputParam copies the values into static fields, and
 * sendMessage2Server sends "MODULE#path|eof|checkCfg" and echoes the reply. Every failure ends in
 * the help text.
 */
package com.huawei.jaguar.commons.checkCfg.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SendCheckConfigMessage {
	/**
	 * Used only in the -m option's description; the -m value itself is not checked against this
	 * list.
	 */
	private static String compName = "sns"+"|"+"upm"+"|"+"content"+"|"+"product"+"|"+"charging"+"|"+"publicinfo"
			+"|"+"campaign"+"|"+"plmf"+"|"+"order"+"|"+"subscribe"+"|all";//所有配置文件所在的模块
	static String serverIP = "127.0.0.1";
	static int serverPort = 12345;
	static String moduleName;//模块名,必选
	static String configPath = "all";//配置文件路径,缺省为all
	static int timeout=30*1000;
	/**
	 * 定义输入命令行参数,
	 */
	private static Options options = new Options();
	/**
	 * Registers the options once, when the class loads, so the parser and the help formatter share
	 * one definition.
	 */
	static
	{
		options.addOption("m", true, "modulename, include: " + compName);
		options.addOption("s", true, "Sets the server address, format ip:port");
		options.addOption("h", false, "print this infomation.");
		options.addOption("n",true,"configuration path.");
	}

	public static void main(String[] args) {
		CommandLineParser parser = new PosixParser();
		try
		{
			// PosixParser throws ParseException for an undeclared option or a valued option given
			// without its value.
			CommandLine cmd = parser.parse(options, args);
			if (checkInputParam(cmd))
			{
				parseInputParam(cmd);
				sendMessage2Server();
			}
			else
			{
				printHelpExample();
			}
		}
		catch (ParseException e)
		{
			System.out.println(e.getMessage());
			printHelpExample();
		}
		catch(UnknownHostException e)
		{
			System.out.println(e.getMessage());
			printHelpExample();
		}
		catch(Exception e)
		{
			// Also catches runtime errors from parsing, such as an -s value with nothing after the
			// colon.
			System.out.println(e.getMessage());
			printHelpExample();
		}
	}

	/**
	 * 参数检查
	 * 
	 * @param cmd
	 * @return
	 */
	static boolean checkInputParam(CommandLine cmd) {
		// With no recognised options at all, the help text is printed.
		if (cmd.getOptions().length < 1)
		{
			return false;
		}

		if (cmd.hasOption("h"))
		{
			return false;
		}
		
		if (!cmd.hasOption("m"))
		{
			return false;
		}
		String moduleNameCmd = cmd.getOptionValue("m");
		if (StringUtils.isEmpty(moduleNameCmd))
		{
			return false;
		}
		if (!cmd.hasOption("s"))
		{
			return false;
		}
		String serverCode = cmd.getOptionValue("s");
		if (StringUtils.isEmpty(serverCode))
		{
			return false;
		}
		// Only the colon is checked here; the host and port parts are validated in
		// parseInputParam.
		if (!serverCode.contains(":"))
		{
			return false;
		}
		if (!cmd.hasOption("n"))
		{
			return false;
		}
		String confPath = cmd.getOptionValue("n");
		if(StringUtils.isEmpty(confPath))
		{
			return false;
		}
		return true;

	}

	/**
	 * 解析options，并赋值给变量
	 * @param cmd
	 * @throws UnknownHostException
	 */
	static void parseInputParam(CommandLine cmd) throws UnknownHostException {
		String serverCode = cmd.getOptionValue("s");
		String[] addr = serverCode.split(":");
		String ipCode = addr[0];
		if (!StringUtils.isEmpty(ipCode))
		{
			serverIP = ipCode.trim();
		}
		// A non-numeric port leaves serverPort at 12345.
		String portCode = addr[1];
		if (portCode != null && NumberUtils.isDigits(portCode.trim()))
		{
			serverPort =(NumberUtils.toInt(portCode.trim()));
		}
		String moduleNameCmd = cmd.getOptionValue("m");
		if (!StringUtils.isEmpty(moduleNameCmd))
		{
			// Uppercased with the default locale, so "-m upm" is sent as "UPM".
			moduleName = moduleNameCmd.trim().toUpperCase(Locale.getDefault());
		}

		String confPath=cmd.getOptionValue("n");
		if(!StringUtils.isEmpty(confPath))
		{
			configPath=confPath.trim();
		}
	}

	private static void printHelpExample() {
		HelpFormatter helpFormatter = new HelpFormatter();
		helpFormatter.printHelp(" status [-m modulename] [-s serverip:port] [-n configpath]" + System.getProperty("line.separator") + "e.g. status -m upm -s 192.168.2.12:12345", options);
	}

	private static void sendMessage2Server() {
		Socket client = null;
		Writer writer = null;
		BufferedReader br=null;
		try {
			client = new Socket(serverIP, serverPort);
			client.setSoTimeout(timeout);
			writer = new OutputStreamWriter(client.getOutputStream(), "GBK");
			// For "-m upm -n all" the line sent is "UPM#all|eof|checkCfg" followed by a newline.
			String message = moduleName+"#"+configPath;// 获取输入的参数
			writer.write(message+"|");
			writer.write("eof|checkCfg" + "\n");
			writer.flush();
			
           //2. 等待接受数据
            br = new BufferedReader(new InputStreamReader(client.getInputStream()));
            StringBuilder rspSb = new StringBuilder();
			String temp = null;
			while(null != br&&(temp=br.readLine())!=null)
			{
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
			// Unlike the other senders, no empty line is printed when the stream ends without an
			// end marker.
			if (rspSb.length()>0)
			{
				System.out.println(rspSb.toString());				
			}
			
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {

			if (null != writer) {
				try {
					writer.close();
				} catch (IOException e) {
					// eat it.
				}
			}
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}
			if (null != client) {
				try {
					client.close();
				} catch (IOException e) {

				}
			}
		}
	}

}
