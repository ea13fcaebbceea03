/*
 * Builds a LogSetServiceImpl with its parameter validator, giving both the same single
 * StateLogFilter, and sends a request for type STATE at level debug. The log4j level of the
 * StateLog@order category must then be DEBUG. The filters, validator and init call are set up by
 * hand in the order a container would inject them.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;
import com.huawei.jaguar.commons.sdk.maintenance.logset.api.domain.LogSetRequest;
import com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter.StateLogFilter;

public class LogSetServiceImplTest {

    /** The tools and the validator name the state type STATE; its categories are StateLog@... */
    @Test
    public void stateTypeSetsTheStateLogCategories() {
        // The same list goes to the validator and the service, so both accept the STATE type.
        List<LogTypeFilter> filters = Collections.<LogTypeFilter>singletonList(new StateLogFilter());
        ParamValidateServiceImpl validator = new ParamValidateServiceImpl();
        validator.setFilters(filters);
        LogSetServiceImpl service = new LogSetServiceImpl();
        service.setParamValidateService(validator);
        service.setFilters(filters);
        // init runs after every setter, once the filters and validator are in place.
        service.init();

        LogSetRequest req = new LogSetRequest();
        req.setLogType("STATE");
        req.setLogLevel("debug");
        // An empty optional-parameter map rather than null.
        req.setOptParam(new HashMap<String, String>());
        service.setLogLevel(req);

        assertEquals(Level.DEBUG, Logger.getLogger("StateLog@order").getLevel());
    }
}
