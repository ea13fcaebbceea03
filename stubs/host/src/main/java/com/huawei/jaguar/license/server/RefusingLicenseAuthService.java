// Stand-in for the licence server, written from the project's calls; not the server itself.
// No licence server runs here, so this one refuses every item: it answers (it never throws, which
// the client would take for an outage), grants nothing and reads no key.
package com.huawei.jaguar.license.server;

import java.util.ArrayList;

import com.huawei.jaguar.license.server.api.LicenseAuthService;
import com.huawei.jaguar.license.server.api.constant.ErrorCode;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseRsp;
import com.huawei.jaguar.license.server.api.domain.LicenseItemInfoRsp;
import com.huawei.jaguar.license.server.api.domain.Result;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;
import com.huawei.jaguar.license.server.api.request.entry.ReportUsageRequest;
import com.huawei.jaguar.license.server.api.response.entry.AuthLicenseResponse;
import com.huawei.jaguar.license.server.api.response.entry.ReportUsageResponse;

public class RefusingLicenseAuthService implements LicenseAuthService
{
    public ReportUsageResponse reportUsage(ReportUsageRequest reportUsageRequest)
    {
        ReportUsageResponse response = new ReportUsageResponse();
        response.setLicenseItemInfoRspList(new ArrayList<LicenseItemInfoRsp>(0));
        return response;
    }

    public AuthLicenseResponse authLicense(AuthLicenseRequest authLicenseRequest)
    {
        AuthLicenseResponse response = new AuthLicenseResponse();
        response.setAuthLicenseRspList(new ArrayList<AuthLicenseRsp>());
        for (AuthLicenseInfo info : authLicenseRequest.getAuthLicenseInfoList())
        {
            Result result = new Result();
            result.setResultCode(ErrorCode.EXCEED_LICENSE_LIMIT);
            AuthLicenseRsp rsp = new AuthLicenseRsp();
            rsp.setItemID(info.getItemID());
            rsp.setResult(result);
            response.getAuthLicenseRspList().add(rsp);
        }
        return response;
    }
}
