/*
 * Single-field protostuff message holding one item's result code; an unset code stays null and
 * prints as "Result [resultCode=null]".
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;

/**
 * Outcome of one item: LicenseConstants.LicenseResult.SUCCESS, or a code of ErrorCode.
 */
public class Result implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Tag(1)
    private String resultCode;

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    @Override
    public String toString()
    {
        return "Result [resultCode=" + resultCode + ']';
    }
}
