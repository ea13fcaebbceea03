// Stand-in for the RPC framework's health service, written from the project's calls; not vendor code.
// The RPC layer answers the health check; this stand-in reports that it is running.
package com.huawei.openas.dsf.health;

import java.util.HashMap;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.DSFHealthService;

public class DSFHealthServiceImpl implements DSFHealthService
{
    public Pair<Boolean, HashMap<String, String>> checkStatus()
    {
        HashMap<String, String> status = new HashMap<String, String>();
        status.put("DSF", "running");
        return new ImmutablePair<Boolean, HashMap<String, String>>(true, status);
    }
}
