/*
 * Health check contract that returns an overall boolean flag with a map of string details.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf;

import java.util.HashMap;

import org.apache.commons.lang3.tuple.Pair;

public interface DSFHealthService {
    Pair<Boolean, HashMap<String, String>> checkStatus();
}
