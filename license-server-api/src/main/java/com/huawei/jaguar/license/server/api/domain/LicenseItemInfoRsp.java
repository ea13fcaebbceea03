/*
 * Serializable wrapper around one LicenseItemInfo in a usage report reply, sent with protostuff,
 * where tag 1 numbers its only field.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;

/**
 * One item of the usage report reply.
 */
public class LicenseItemInfoRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Protostuff identifies fields by tag number, so changing it breaks decoding with the other
     * side.
     */
    @Tag(1)
    private LicenseItemInfo licenseKeyItemInfo;

    public LicenseItemInfo getLicenseKeyItemInfo()
    {
        return licenseKeyItemInfo;
    }

    @Override
    public String toString()
    {
        return "LicenseItemInfoRsp [licenseKeyItemInfo=" + licenseKeyItemInfo + ']';
    }
}
