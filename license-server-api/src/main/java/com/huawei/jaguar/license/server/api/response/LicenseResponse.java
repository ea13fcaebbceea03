package com.huawei.jaguar.license.server.api.response;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of every response from the license server. Its tags stay below 201, where the
 * subclasses' own fields start.
 */
public class LicenseResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Tag(1)
    private Map<String, String> extensionInfo;

    public Map<String, String> getExtensionInfo()
    {
        return extensionInfo;
    }
}
