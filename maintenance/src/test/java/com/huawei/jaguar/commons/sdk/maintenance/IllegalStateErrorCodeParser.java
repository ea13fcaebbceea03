/*
 * Answers every throwable with result code EXAMPLE_STATE and type 2, whatever the throwable holds.
 * getParserClass hands back a fresh IllegalStateException, which is the exception type this parser
 * answers for in the tests.
 */
package com.huawei.jaguar.commons.sdk.maintenance;

import java.util.HashMap;
import java.util.Map;

import com.huawei.jaguar.commons.sdk.maintenance.dsf.IErrorCodeParser;

/** An application's parser, as the example's: IllegalStateException is result code EXAMPLE_STATE, type 2. */
public class IllegalStateErrorCodeParser implements IErrorCodeParser {

    @Override
    public Throwable getParserClass() {
        return new IllegalStateException();
    }

    @Override
    public Map<String, String> getErrorInfo(Throwable throwable) {
        // A new map is built on each call, so a caller can change it without affecting later
        // results.
        Map<String, String> info = new HashMap<String, String>();
        info.put("RESULT_CODE", "EXAMPLE_STATE");
        info.put("RESULT_CODE_TYPE", "2");
        return info;
    }
}
