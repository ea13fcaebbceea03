/*
 * Licence service for tests that answers as RefusingLicenseAuthService does, but first keeps every
 * item of each request in arrival order, so tests can check what was sent and how often.
 */
package com.huawei.jaguar.license.client;

import com.huawei.jaguar.license.server.RefusingLicenseAuthService;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;
import com.huawei.jaguar.license.server.api.response.entry.AuthLicenseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The refusing licence-server stand-in, keeping each item it was asked about.
 */
public class RecordingAuthService extends RefusingLicenseAuthService {

    /**
     * Public and never cleared, so entries build up over the life of one instance; in
     * LicenseClientJobsTest that instance is a shared Spring bean.
     */
    public final List<AuthLicenseInfo> asked = new ArrayList<AuthLicenseInfo>();

    @Override
    public AuthLicenseResponse authLicense(AuthLicenseRequest request) {
        asked.addAll(request.getAuthLicenseInfoList());
        return super.authLicense(request);
    }

    /**
     * Scans the whole list and returns a new list in the order sent, empty if nothing matched;
     * itemID must not be null because equals is called on it.
     */
    public List<AuthLicenseInfo> askedAbout(Long itemID) {
        List<AuthLicenseInfo> found = new ArrayList<AuthLicenseInfo>();
        for (AuthLicenseInfo info : asked) {
            if (itemID.equals(info.getItemID())) {
                found.add(info);
            }
        }
        return found;
    }
}
