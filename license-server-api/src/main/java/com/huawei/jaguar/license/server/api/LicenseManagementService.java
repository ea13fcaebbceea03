/*
 * Defines the management side of the license server across a license's lifecycle: upload a
 * license, query it, update an existing one, generate a revocation ticket, and read authorization
 * usage. Each operation takes one request entry and returns its own response entry type, so a new
 * operation needs a new request and response pair in the request.entry and response.entry
 * packages. Every method declares LicenseServerException as its failure path.
 */
package com.huawei.jaguar.license.server.api;

import com.huawei.jaguar.license.server.api.exception.LicenseServerException;
import com.huawei.jaguar.license.server.api.request.entry.GenRevokeTicketRequest;
import com.huawei.jaguar.license.server.api.request.entry.GetLicenseUsageRequest;
import com.huawei.jaguar.license.server.api.request.entry.QueryLicenseRequest;
import com.huawei.jaguar.license.server.api.request.entry.UpdateLicenseRequest;
import com.huawei.jaguar.license.server.api.request.entry.UploadLicenseRequest;
import com.huawei.jaguar.license.server.api.response.entry.GenRevokeTicketResponse;
import com.huawei.jaguar.license.server.api.response.entry.GetLicenseUsageResponse;
import com.huawei.jaguar.license.server.api.response.entry.QueryLicenseResponse;
import com.huawei.jaguar.license.server.api.response.entry.UpdateLicenseResponse;
import com.huawei.jaguar.license.server.api.response.entry.UploadLicenseResponse;

/**
 * An implementing method may declare LicenseServerException or nothing, but may not add checked
 * exceptions beyond those declared here. The request and response entry types fix each signature,
 * so changing any of them touches every implementer.
 */
public interface LicenseManagementService
{
    
    /**
     * 上传license到server端
     * 
     * @param uploadLicenseRequest
     * @throws LicenseServerException 
     */
    public UploadLicenseResponse uploadLicense(UploadLicenseRequest uploadLicenseRequest) throws LicenseServerException;
    
    /**
     * 查询license
     * @param queryLicenseRequest
     * @throws LicenseServerException 
     */
    public QueryLicenseResponse queryLicense(QueryLicenseRequest queryLicenseRequest) throws LicenseServerException;
    
    /**
     * 升级已存在的License
     * @param updateLicenseRequest
     * @throws LicenseServerException
     */
    public UpdateLicenseResponse updateLicense(UpdateLicenseRequest updateLicenseRequest) throws LicenseServerException;
    
    /**
     * 生成License撤销票据
     * @param genRevokeTicketRequest
     * @throws LicenseServerException 
     */
    public GenRevokeTicketResponse genRevokeTicket(GenRevokeTicketRequest genRevokeTicketRequest)
        throws LicenseServerException;
    
    /**
     * 获取授权使用情况
     * @param getLicenseUsageRequest
     * @throws LicenseServerException
     */
    public GetLicenseUsageResponse getLicenseUsage(GetLicenseUsageRequest getLicenseUsageRequest)
        throws LicenseServerException;
}
