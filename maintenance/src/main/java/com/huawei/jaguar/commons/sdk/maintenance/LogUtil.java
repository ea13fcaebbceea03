package com.huawei.jaguar.commons.sdk.maintenance;

import java.util.StringTokenizer;

public class LogUtil {
	/**
	 * IP List split with ";" * means any
	 * 
	 * @param strClientIp client IP to check
	 * @param strIpList allowed IPs or prefixes ending in "*"
	 * @return true if the client IP is allowed
	 */

	public static boolean checkIP(String strClientIp, String strIpList) {
		// A null, blank or "*.*.*.*" list allows every client.
		if (null == strIpList || 0 == strIpList.trim().length()
				|| "*.*.*.*".equals(strIpList.trim())) {
			return true;
		}
		StringTokenizer token = new StringTokenizer(strIpList, ";");
		String strIp = "";
		while (token.hasMoreTokens()) {
			strIp = token.nextToken();
			String prefix = strIp.substring(0, strIp.length());
			if (-1 != strIp.indexOf("*")) {
				prefix = strIp.substring(0, strIp.indexOf("*"));
				if (strClientIp.startsWith(prefix)) {
					return true;
				}
				continue;
			}
			if (strClientIp.equals(prefix)) {
				return true;
			}
		}
		return false;

	}

}
