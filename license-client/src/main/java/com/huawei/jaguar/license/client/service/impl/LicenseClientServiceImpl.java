/*
 * Authorizes license usage against a per-item local cache and forwards only part of it to the
 * license server. The batch auth method first walks the items, deciding for each whether to create
 * its cache and ask the server, to add the count to the local counter, or to flush the local
 * counter to the server once a threshold is reached. It then builds each answer from the item's
 * cached last result, adjusted for an expired end date and a bypass percentage. The single-item
 * auth and reportUsage methods wrap their input in one-element requests and delegate to the batch
 * forms; setLicenseServerService must be called before any call.
 */
package com.huawei.jaguar.license.client.service.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthResult;
import com.huawei.jaguar.license.client.api.domain.LicenseClientItemInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientUsageInfo;
import com.huawei.jaguar.license.client.api.request.LicenseClientAuthRequest;
import com.huawei.jaguar.license.client.api.request.LicenseClientReportUsageRequest;
import com.huawei.jaguar.license.client.api.response.LicenseClientAuthResponse;
import com.huawei.jaguar.license.client.api.response.LicenseClientReportUsageResponse;
import com.huawei.jaguar.license.client.api.response.ReportUsageRsp;
import com.huawei.jaguar.license.client.api.service.LicenseClientService;
import com.huawei.jaguar.license.client.cache.LicenseClientUsageCache;
import com.huawei.jaguar.license.client.service.LicenseServerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * It encapsulates license client service apis.
 */
public class LicenseClientServiceImpl implements LicenseClientService {

    private static final DebugLog DEBUG_LOG = LoggerFactory.getDebugLog(LicenseClientServiceImpl.class);

    private LicenseServerService licenseServerService;

    public void setLicenseServerService(LicenseServerService licenseServerService) {
        this.licenseServerService = licenseServerService;
    }

    @Override
    public boolean auth(LicenseClientAuthInfo licenseClientAuthInfo) {
        LicenseClientAuthRequest licenseClientAuthRequest = new LicenseClientAuthRequest();
        licenseClientAuthRequest.setLicenseClientAuthInfoList(new ArrayList<LicenseClientAuthInfo>(1));
        licenseClientAuthRequest.getLicenseClientAuthInfoList().add(licenseClientAuthInfo);
        // The request holds one item, so the first result is its answer.
        return auth(licenseClientAuthRequest).getLicenseClientAuthResultList().get(0).isAuthorized();
    }

    @Override
    public LicenseClientAuthResponse auth(LicenseClientAuthRequest licenseClientAuthRequest) {
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling authLicense, request: " + licenseClientAuthRequest);
        }

        List<LicenseClientAuthInfo> licenseClientAuthInfoList =
                new ArrayList<LicenseClientAuthInfo>(licenseClientAuthRequest.getLicenseClientAuthInfoList().size());

        for (LicenseClientAuthInfo licenseClientAuthInfo : licenseClientAuthRequest.getLicenseClientAuthInfoList()) {
            Long itemID = licenseClientAuthInfo.getItemID();
            // Auth type "2" returns units, so its count is negated: count 3 becomes -3 and lowers
            // the local counter.
            Long count = "2".equals(licenseClientAuthInfo.getAuthType())
                    ? (licenseClientAuthInfo.getCount() * -1)
                    : licenseClientAuthInfo.getCount();
            LicenseClientUsageCache cache = LicenseClientUsageCache.getCache(itemID);
            // First use of an item: the cache is created with this control type and the item
            // always goes to the server.
            if (cache == null) {
                if (DEBUG_LOG.isDebugEnable()) {
                    DEBUG_LOG.debug("Local cache not found, itemID: " + itemID);
                }
                LicenseClientUsageCache.initCache(itemID, licenseClientAuthInfo.getControlType());
                licenseClientAuthInfoList.add(licenseClientAuthInfo);
            } else {
                // Control type "2" flushes once the absolute local total reaches the threshold.
                // Example: local 8, count 3, threshold 10 gives |11| >= 10, so 11 is sent with
                // auth type "1"; local -8 and count -3 give -11, sent with auth type "2" and count
                // 11.
                if (cache.getLastAuthResult().isAuthorized() && "2".equals(licenseClientAuthInfo.getControlType())
                        && (Math.abs(cache.getLocalCount() + count) >= licenseClientAuthInfo.getThreshold())) {
                    if (DEBUG_LOG.isDebugEnable()) {
                        DEBUG_LOG.debug("Threshold reached, itemID: " + itemID + ", current local count: "
                                + (cache.getLocalCount() + count));
                    }
                    Long authCount = LicenseClientUsageCache.getAndResetLocalCount(itemID) + count;
                    // The caller's info object is rewritten in place before it is sent.
                    licenseClientAuthInfo.setAuthType(authCount < 0 ? "2" : "1");
                    licenseClientAuthInfo.setCount(Math.abs(authCount));
                    licenseClientAuthInfoList.add(licenseClientAuthInfo);
                } else if (!"4".equals(licenseClientAuthInfo.getControlType())
                        && (cache.getLastAuthResult().isAuthorized() || "2".equals(licenseClientAuthInfo
                                .getAuthType()))) {
                    // Reached only when the item is not control type "4" and the last result was
                    // authorized or units are being returned; any other item, such as a
                    // consumption after a denial, is neither counted nor sent.
                    LicenseClientUsageCache.addCount(itemID, count);
                }
            }
        }

        // Only the items chosen above reach the server. Its response is not read here: the answers
        // below come from each item's cache, and the original extension info is passed along.
        if (CollectionUtils.isNotEmpty(licenseClientAuthInfoList)) {
            LicenseClientAuthRequest licenseServerAuthRequest = new LicenseClientAuthRequest();
            licenseServerAuthRequest.setExtensionInfo(licenseClientAuthRequest.getExtensionInfo());
            licenseServerAuthRequest.setLicenseClientAuthInfoList(licenseClientAuthInfoList);
            licenseServerService.auth(licenseServerAuthRequest);
        }

        LicenseClientAuthResponse licenseClientAuthResponse = new LicenseClientAuthResponse();
        licenseClientAuthResponse.setLicenseClientAuthResultList(new ArrayList<LicenseClientAuthResult>(
                licenseClientAuthRequest.getLicenseClientAuthInfoList().size()));
        for (LicenseClientAuthInfo licenseClientAuthInfo : licenseClientAuthRequest.getLicenseClientAuthInfoList()) {
            Long itemID = licenseClientAuthInfo.getItemID();
            // Not null because the first loop called initCache for every item whose cache was
            // missing.
            LicenseClientUsageCache cache = LicenseClientUsageCache.getCache(itemID);
            LicenseClientAuthResult authResult = cache.getLastAuthResult();
            Date current = new Date();
            // A control type "1" result whose cached end date has passed is treated as authorized
            // whatever the last server answer was.
            if ("1".equals(licenseClientAuthInfo.getControlType()) && null != cache.getLastAuthEndDate()
                    && current.after(cache.getLastAuthEndDate())) {
                if (DEBUG_LOG.isDebugEnable()) {
                    DEBUG_LOG.debug("Out of valid time scope, itemID: " + itemID);
                }
                // This changes the result object obtained from the cache, not a copy made here.
                authResult.setAuthorized(true);
            }
            // A denied result with a positive bypassPct is replaced by a random draw; control type
            // "4" is never bypassed.
            if (!"4".equals(licenseClientAuthInfo.getControlType()) && isBypassOpen(authResult)) {
                String value = (String) authResult.getExtensionInfo().get("bypassPct");
                long bypassPct = Long.parseLong(value);
                authResult.setAuthorized(bypassAtRate(bypassPct));
            }
            licenseClientAuthResponse.getLicenseClientAuthResultList().add(authResult);
        }

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling authLicense, response: " + licenseClientAuthResponse);
        }
        return licenseClientAuthResponse;
    }

    @Override
    public ReportUsageRsp reportUsage(LicenseClientUsageInfo licenseClientUsageInfo) {
        LicenseClientReportUsageRequest licenseClientReportUsageRequest = new LicenseClientReportUsageRequest();
        licenseClientReportUsageRequest.setLicenseClientUsageInfoList(new ArrayList<LicenseClientUsageInfo>(1));
        licenseClientReportUsageRequest.getLicenseClientUsageInfoList().add(licenseClientUsageInfo);
        List<LicenseClientItemInfo> licenseClientItemInfoList =
                reportUsage(licenseClientReportUsageRequest).getLicenseClientItemInfoList();
        // Only the first item info is mapped; an empty or null list yields null.
        if (CollectionUtils.isNotEmpty(licenseClientItemInfoList)) {
            LicenseClientItemInfo clientItemInfo = licenseClientItemInfoList.get(0);
            ReportUsageRsp reportUsageRsp = new ReportUsageRsp();
            reportUsageRsp.setCurrentState(clientItemInfo.getCurrentState());
            reportUsageRsp.setFeatureName(clientItemInfo.getFeatureName());
            reportUsageRsp.setItemDesc(clientItemInfo.getItemDesc());
            reportUsageRsp.setItemLKVal(clientItemInfo.getItemLKVal());
            reportUsageRsp.setItemName(clientItemInfo.getItemName());
            reportUsageRsp.setItemType(clientItemInfo.getItemType());
            reportUsageRsp.setSwDeadLine(clientItemInfo.getSwDeadLine());
            return reportUsageRsp;
        }
        return null;
    }

    @Override
    public LicenseClientReportUsageResponse reportUsage(LicenseClientReportUsageRequest licenseClientReportUsageRequest) {
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling reportUsage, request: " + licenseClientReportUsageRequest);
        }

        // Straight pass-through to the server apart from debug logging.
        LicenseClientReportUsageResponse licenseClientReportUsageResponse =
                licenseServerService.reportUsage(licenseClientReportUsageRequest);

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling reportUsage, response: " + licenseClientReportUsageResponse);
        }
        return licenseClientReportUsageResponse;
    }

    /**
     * Bypass applies only to a denied result whose extension info has a bypassPct string that
     * parses to a value above 0; a malformed value is logged and treated as no bypass.
     */
    private boolean isBypassOpen(LicenseClientAuthResult authResult) {
        if (authResult.isAuthorized()) {
            return false;
        }
        Map<String, Object> extensions = authResult.getExtensionInfo();
        if (MapUtils.isEmpty(extensions)) {
            return false;
        }
        String value = (String) extensions.get("bypassPct");
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        try {
            long bypassPct = Long.parseLong(value);
            return (bypassPct > 0L);
        } catch (NumberFormatException ne) {
            DEBUG_LOG.error("bypassPct format exception,bypassPct:" + value, ne);
            return false;
        }
    }

    private boolean bypassAtRate(long pct) {
        Random radom = new Random();
        int randomNum = radom.nextInt(10);
        long bypassLine = pct / 10;
        if ((randomNum + 1) <= bypassLine) {
            return true;
        }
        return false;
    }
}
