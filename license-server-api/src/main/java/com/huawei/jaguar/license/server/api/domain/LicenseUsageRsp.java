package com.huawei.jaguar.license.server.api.domain;

import java.io.Serializable;

/**
 * Usage of one item, as GetLicenseUsageResponse lists it.
 */
public class LicenseUsageRsp implements Serializable
{
    private static final long serialVersionUID = 1L;
}
