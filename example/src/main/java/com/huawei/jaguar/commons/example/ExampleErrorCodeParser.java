package com.huawei.jaguar.commons.example;

import java.util.HashMap;
import java.util.Map;

import com.huawei.jaguar.commons.sdk.maintenance.dsf.IErrorCodeParser;

/**
 * The example application's error-code parser: a service call that fails with an
 * IllegalStateException is counted under the result code EXAMPLE_STATE, a technical error (type 2).
 */
public class ExampleErrorCodeParser implements IErrorCodeParser {

    @Override
    public Throwable getParserClass() {
        return new IllegalStateException();
    }

    @Override
    public Map<String, String> getErrorInfo(Throwable throwable) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("RESULT_CODE", "EXAMPLE_STATE");
        info.put("RESULT_INFO", throwable.getMessage());
        info.put("RESULT_CODE_TYPE", "2");
        return info;
    }
}
