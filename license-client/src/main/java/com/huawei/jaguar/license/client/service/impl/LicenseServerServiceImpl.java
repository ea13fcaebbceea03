/*
 * Converts the license client's own request and response types to and from those of a remote
 * license authorization service, copying each list entry and extension map in both directions.
 * auth sends authorization requests. When the remote call throws, auth builds a local substitute
 * response that marks items authorized and records them offline. Either way it sends a connection
 * alarm and writes every per-item result into the shared LicenseClientUsageCache. report reads
 * that cache back into a new auth request, so the two form a loop: auth stores each item's last
 * result and end date, and report turns the cached state into the next request. reportUsage
 * forwards usage figures with no fallback, so its remote failures reach the caller.
 */
package com.huawei.jaguar.license.client.service.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;
import com.huawei.jaguar.license.client.alarm.AuthAlarm;
import com.huawei.jaguar.license.client.api.constants.LicenseClientConstants;
import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthResult;
import com.huawei.jaguar.license.client.api.domain.LicenseClientItemInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientUsageInfo;
import com.huawei.jaguar.license.client.api.request.LicenseClientAuthRequest;
import com.huawei.jaguar.license.client.api.request.LicenseClientReportUsageRequest;
import com.huawei.jaguar.license.client.api.response.LicenseClientAuthResponse;
import com.huawei.jaguar.license.client.api.response.LicenseClientReportUsageResponse;
import com.huawei.jaguar.license.client.bypass.OfflineRecordPrinter;
import com.huawei.jaguar.license.client.cache.LicenseClientUsageCache;
import com.huawei.jaguar.license.client.service.LicenseServerService;
import com.huawei.jaguar.license.server.api.LicenseAuthService;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseRsp;
import com.huawei.jaguar.license.server.api.domain.LicenseItemInfo;
import com.huawei.jaguar.license.server.api.domain.LicenseItemInfoRsp;
import com.huawei.jaguar.license.server.api.domain.LicenseUsageInfo;
import com.huawei.jaguar.license.server.api.domain.Result;
import com.huawei.jaguar.license.server.api.domain.TimeScope;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;
import com.huawei.jaguar.license.server.api.request.entry.ReportUsageRequest;
import com.huawei.jaguar.license.server.api.response.entry.AuthLicenseResponse;
import com.huawei.jaguar.license.server.api.response.entry.ReportUsageResponse;
import com.huawei.openas.dsf.context.DSFException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.springframework.util.CollectionUtils;

public class LicenseServerServiceImpl implements LicenseServerService {

    /**
     * Every debug call is guarded by isDebugEnable, so the request and response strings are only
     * concatenated when debug logging is on.
     */
    private static final DebugLog DEBUG_LOG = LoggerFactory.getDebugLog(LicenseServerServiceImpl.class);

    /**
     * Set only through setLicenseAuthService. In auth a null value here fails inside the try and
     * is caught by the generic handler, so auth falls back to bypass. In reportUsage the same
     * failure is thrown to the caller.
     */
    private LicenseAuthService licenseAuthService;

    @Override
    public LicenseClientAuthResponse auth(LicenseClientAuthRequest licenseClientAuthRequest) {
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling auth, request: " + licenseClientAuthRequest);
        }
        // A null or empty list is rejected before any conversion. report checks the cache for
        // emptiness itself, so it never triggers this exception.
        if (CollectionUtils.isEmpty(licenseClientAuthRequest.getLicenseClientAuthInfoList())) {
            throw new RuntimeException("License auth info shouldn't be null.");
        }
        AuthLicenseRequest authLicenseRequest = new AuthLicenseRequest();
        authLicenseRequest.setAuthLicenseInfoList(new ArrayList<AuthLicenseInfo>(licenseClientAuthRequest
                .getLicenseClientAuthInfoList().size()));
        for (LicenseClientAuthInfo licenseClientAuthInfo : licenseClientAuthRequest.getLicenseClientAuthInfoList()) {
            AuthLicenseInfo authLicenseInfo = convertToAuthLicenseInfo(licenseClientAuthInfo);
            authLicenseRequest.getAuthLicenseInfoList().add(authLicenseInfo);
        }
        authLicenseRequest.setExtensionInfo(convertToStringMap(licenseClientAuthRequest.getExtensionInfo()));

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling License Server to auth license, request: " + authLicenseRequest);
        }

        // isActive starts true, so only the specific DSF exception code below can turn the alarm
        // into a fault.
        AuthLicenseResponse authLicenseResponse = null;
        boolean isActive = true;
        try {
            authLicenseResponse = licenseAuthService.authLicense(authLicenseRequest);
        } catch (DSFException ex) {
            // Only this exact exception code marks the server inactive. Any other DSFException, or
            // any other exception, still falls back to bypass but leaves the alarm kind at RESUME.
            if ("405188402".equals(ex.getExceptionCode())) {
                isActive = false;
            }
            DEBUG_LOG.error("call licenseAuthService.authLicense method DSFException, record the message,and bypass.",
                    ex);
            authLicenseResponse = bypass(licenseClientAuthRequest);
        } catch (Exception e) {
            DEBUG_LOG.error("call licenseAuthService.authLicense method Exception, record the message,and bypass.", e);
            authLicenseResponse = bypass(licenseClientAuthRequest);
        } finally {
            // The finally block sends an alarm after every call, whether it succeeded or failed.
            // The kind is FAULT only in the case above and RESUME otherwise, so a successful call
            // sends RESUME for the same alarm type.
            LicenseAlarmInfo licenseAlarmInfo = new LicenseAlarmInfo();
            licenseAlarmInfo.setAlarmType(LicenseClientConstants.AlarmType.CONNECT_LICENSE_SERVER_FAILED);
            Integer alarmKind = isActive ? LicenseClientConstants.AlarmKind.RESUME
                    : LicenseClientConstants.AlarmKind.FAULT;
            licenseAlarmInfo.setAlarmKind(alarmKind);
            AuthAlarm.sendAlarm(licenseAlarmInfo);
        }

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling License Server to auth license, response: " + authLicenseResponse);
        }
        LicenseClientAuthResponse licenseClientAuthResponse = new LicenseClientAuthResponse();
        // The response may come from the server or from bypass. Bypass omits items whose control
        // type is "4", so this list can be shorter than the request list.
        licenseClientAuthResponse.setLicenseClientAuthResultList(new ArrayList<LicenseClientAuthResult>(
                authLicenseResponse.getAuthLicenseRspList().size()));
        for (AuthLicenseRsp authLicenseRsp : authLicenseResponse.getAuthLicenseRspList()) {
            LicenseClientAuthResult licenseClientAuthResult = convertToLicenseClientAuthResult(authLicenseRsp);
            licenseClientAuthResponse.getLicenseClientAuthResultList().add(licenseClientAuthResult);
            // authEndDate stays null when there is no valid time scope, when toDate is empty, or
            // when parsing fails. The cache is refreshed with a null end date in all of these
            // cases.
            Date authEndDate = null;
            if (authLicenseRsp.getValidTimeScope() != null
                    && StringUtils.isNotEmpty(authLicenseRsp.getValidTimeScope().getToDate())) {
                try {
                    // This uses the same pattern and zone as the timestamps built in
                    // convertToAuthLicenseInfo and bypass, so a bypass toDate ending in "235959"
                    // parses back to the last second of the current UTC day.
                    FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss",
                            TimeZone.getTimeZone("GMT"));
                    authEndDate = fastDateFormat.parse(authLicenseRsp.getValidTimeScope().getToDate());
                } catch (ParseException e) {
                    DEBUG_LOG.error("Error happened when parsing date, input string: "
                            + authLicenseRsp.getValidTimeScope().getToDate(), e);
                }
            }
            // Every result, whether remote or bypassed, is written into the cache keyed by item
            // ID. report later reads these entries back.
            LicenseClientUsageCache.refreshAuthResult(licenseClientAuthResult.getItemID(), licenseClientAuthResult,
                    authEndDate);
        }
        licenseClientAuthResponse.setExtensionInfo(convertToObjectMap(authLicenseResponse.getExtensionInfo()));

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling auth, response: " + licenseClientAuthResponse);
        }

        return licenseClientAuthResponse;
    }

    @Override
    public LicenseClientReportUsageResponse reportUsage(LicenseClientReportUsageRequest licenseClientReportUsageRequest) {
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling reportUsage, request: " + licenseClientReportUsageRequest);
        }

        ReportUsageRequest reportUsageRequest = new ReportUsageRequest();
        if (CollectionUtils.isEmpty(licenseClientReportUsageRequest.getLicenseClientUsageInfoList())) {
            throw new RuntimeException("License usage info shouldn't be null.");
        }
        reportUsageRequest.setLicenseUsageInfoList(new ArrayList<LicenseUsageInfo>(licenseClientReportUsageRequest
                .getLicenseClientUsageInfoList().size()));
        for (LicenseClientUsageInfo licenseClientUsageInfo : licenseClientReportUsageRequest
                .getLicenseClientUsageInfoList()) {
            LicenseUsageInfo licenseUsageInfo = convertToLicenseUsageInfo(licenseClientUsageInfo);
            reportUsageRequest.getLicenseUsageInfoList().add(licenseUsageInfo);
        }
        reportUsageRequest.setExtensionInfo(convertToStringMap(licenseClientReportUsageRequest.getExtensionInfo()));

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling License Server to report usage, request: " + reportUsageRequest);
        }
        // There is no try/catch here, so DSFException or any other failure propagates to the
        // caller. That means no alarm, no bypass and no cache update happen on this path.
        ReportUsageResponse reportUsageResponse = licenseAuthService.reportUsage(reportUsageRequest);
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling License Server to report usage, response: " + reportUsageResponse);
        }

        LicenseClientReportUsageResponse licenseClientReportUsageResponse = new LicenseClientReportUsageResponse();
        licenseClientReportUsageResponse.setLicenseClientItemInfoList(new ArrayList<LicenseClientItemInfo>(
                reportUsageResponse.getLicenseItemInfoRspList().size()));
        for (LicenseItemInfoRsp licenseItemInfoRsp : reportUsageResponse.getLicenseItemInfoRspList()) {
            // Only the nested license key item info of each response entry is converted. Any other
            // fields of LicenseItemInfoRsp are not carried over.
            LicenseClientItemInfo licenseClientItemInfo = convertToLicenseClientItemInfo(licenseItemInfoRsp
                    .getLicenseKeyItemInfo());
            licenseClientReportUsageResponse.getLicenseClientItemInfoList().add(licenseClientItemInfo);
        }
        licenseClientReportUsageResponse.setExtensionInfo(convertToObjectMap(reportUsageResponse.getExtensionInfo()));

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling reportUsage, response: " + licenseClientReportUsageResponse);
        }

        return licenseClientReportUsageResponse;
    }

    @Override
    public void report() {
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start calling report");
        }

        // Get all usage item
        List<LicenseClientUsageCache> licenseClientUsageCaches = LicenseClientUsageCache.getAllCaches();

        // Returning early on an empty cache keeps auth's empty-list RuntimeException from firing
        // on every call to report.
        if (CollectionUtils.isEmpty(licenseClientUsageCaches)) {
            if (DEBUG_LOG.isDebugEnable()) {
                DEBUG_LOG.debug("No item found");
            }
            return;
        }

        List<LicenseClientAuthInfo> licenseClientAuthInfoList = new ArrayList<LicenseClientAuthInfo>(
                licenseClientUsageCaches.size());
        for (LicenseClientUsageCache licenseClientUsageCache : licenseClientUsageCaches) {
            // Generate License client item info
            LicenseClientAuthInfo licenseClientAuthInfo = generateLicenseClientAuthInfo(licenseClientUsageCache);
            licenseClientAuthInfoList.add(licenseClientAuthInfo);
        }

        LicenseClientAuthRequest licenseClientAuthRequest = new LicenseClientAuthRequest();
        licenseClientAuthRequest.setLicenseClientAuthInfoList(licenseClientAuthInfoList);
        // The response is discarded. The useful effects are auth's cache refresh and alarm, plus
        // offline records if it bypasses. No extension info is sent with this request.
        auth(licenseClientAuthRequest);

        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End calling report");
        }
    }

    /**
     * Items with control type "4" carry only their ID and control type. All other items take the
     * item's local count from the cache: its magnitude becomes the count and its sign picks the
     * auth type. For example, -5 gives count 5 with authType "2", 3 gives count 3 with authType
     * "1", and 0 gives count 0 with authType "1".
     */
    private LicenseClientAuthInfo generateLicenseClientAuthInfo(LicenseClientUsageCache licenseClientUsageCache) {
        // The item ID comes from the cached last auth result, so each cache entry must already
        // hold one.
        Long itemID = licenseClientUsageCache.getLastAuthResult().getItemID();
        String controlType = licenseClientUsageCache.getControlType();

        LicenseClientAuthInfo licenseClientAuthInfo = new LicenseClientAuthInfo();
        if ("4".equals(controlType)) {
            licenseClientAuthInfo.setItemID(itemID);
            licenseClientAuthInfo.setControlType(licenseClientUsageCache.getControlType());
        } else {
            Long localCount = LicenseClientUsageCache.getAndResetLocalCount(itemID);

            licenseClientAuthInfo.setItemID(itemID);
            licenseClientAuthInfo.setCount(Math.abs(localCount));
            licenseClientAuthInfo.setControlType(licenseClientUsageCache.getControlType());
            licenseClientAuthInfo.setAuthType(localCount < 0 ? "2" : "1");
        }
        return licenseClientAuthInfo;
    }

    /**
     * Count and authType are copied unchanged. The time scope runs from the item's last cache
     * refresh to now, both formatted in UTC as yyyyMMddHHmmss. fromDate is null when the item has
     * no cache entry or no refresh time.
     */
    private AuthLicenseInfo convertToAuthLicenseInfo(LicenseClientAuthInfo licenseClientAuthInfo) {

        Long itemID = licenseClientAuthInfo.getItemID();

        AuthLicenseInfo authLicenseInfo = new AuthLicenseInfo();
        authLicenseInfo.setItemID(licenseClientAuthInfo.getItemID());
        authLicenseInfo.setCount(licenseClientAuthInfo.getCount());
        authLicenseInfo.setAuthType(licenseClientAuthInfo.getAuthType());

        Date startTime = null;
        LicenseClientUsageCache licenseClientUsageCache = LicenseClientUsageCache.getCache(itemID);
        if (null != licenseClientUsageCache) {
            startTime = licenseClientUsageCache.getLastRefreshTime();
        }

        // endTime is taken separately for each item, so items in one request can carry slightly
        // different toDate values.
        Date endTime = new Date();

        authLicenseInfo.setTimeScope(new TimeScope());
        if (null != startTime) {
            authLicenseInfo.getTimeScope().setFromDate(DateFormatUtils.formatUTC(startTime, "yyyyMMddHHmmss"));
        } else {
            authLicenseInfo.getTimeScope().setFromDate(null);
        }
        authLicenseInfo.getTimeScope().setToDate(DateFormatUtils.formatUTC(endTime, "yyyyMMddHHmmss"));

        authLicenseInfo.setExtensionInfo(convertToStringMap(licenseClientAuthInfo.getExtensionInfo()));
        return authLicenseInfo;
    }

    private LicenseClientAuthResult convertToLicenseClientAuthResult(AuthLicenseRsp authLicenseRsp) {
        LicenseClientAuthResult licenseClientAuthResult = new LicenseClientAuthResult();
        // An item counts as authorized only when the result code equals this exact string. Any
        // other code, including null, gives false. bypass sets this same code, so bypassed items
        // come out authorized.
        licenseClientAuthResult.setAuthorized("0000000000".equals(authLicenseRsp.getResult()
                .getResultCode()));
        licenseClientAuthResult.setItemID(authLicenseRsp.getItemID());
        licenseClientAuthResult.setItemLKVal(authLicenseRsp.getItemLKVal());
        licenseClientAuthResult.setExtensionInfo(convertToObjectMap(authLicenseRsp.getExtensionInfo()));
        return licenseClientAuthResult;
    }

    private LicenseUsageInfo convertToLicenseUsageInfo(LicenseClientUsageInfo licenseClientUsageInfo) {
        LicenseUsageInfo licenseUsageInfo = new LicenseUsageInfo();
        licenseUsageInfo.setItemId(licenseClientUsageInfo.getItemID());
        // Item usage is passed through as is. Only the extension map is reshaped, through
        // convertToStringMap.
        licenseUsageInfo.setItemUsage(licenseClientUsageInfo.getItemUsage());
        licenseUsageInfo.setExtensionInfo(convertToStringMap(licenseClientUsageInfo.getExtensionInfo()));
        return licenseUsageInfo;
    }

    private LicenseClientItemInfo convertToLicenseClientItemInfo(LicenseItemInfo licenseItemInfo) {
        LicenseClientItemInfo licenseClientItemInfo = new LicenseClientItemInfo();
        licenseClientItemInfo.setItemID(licenseItemInfo.getItemID());
        licenseClientItemInfo.setSwDeadLine(licenseItemInfo.getSwDeadline());
        licenseClientItemInfo.setItemLKVal(licenseItemInfo.getItemLKVal());
        licenseClientItemInfo.setItemType(licenseItemInfo.getItemType());
        licenseClientItemInfo.setCurrentState(licenseItemInfo.getCurrentState());
        licenseClientItemInfo.setItemName(licenseItemInfo.getItemName());
        licenseClientItemInfo.setItemDesc(licenseItemInfo.getItemDesc());
        licenseClientItemInfo.setFeatureName(licenseItemInfo.getFeatureName());
        // Every listed field is copied directly. Only the extension map is converted, from string
        // values to object values.
        licenseClientItemInfo.setExtensionInfo(convertToObjectMap(licenseItemInfo.getExtensionInfo()));
        return licenseClientItemInfo;
    }

    /**
     * A null or empty source yields null rather than an empty map, so the target's extension field
     * stays unset. Values are turned into strings with toString: an Integer 7 becomes "7", and
     * null values stay null under their key.
     */
    private Map<String, String> convertToStringMap(Map<String, Object> sourceMap) {
        if (CollectionUtils.isEmpty(sourceMap)) {
            return null;
        }
        Map<String, String> targetMap = new HashMap<String, String>(sourceMap.size());
        for (Map.Entry<String, Object> entry : sourceMap.entrySet()) {
            targetMap.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return targetMap;
    }

    /**
     * This follows the same null-for-empty rule as convertToStringMap. Values are copied unchanged
     * into a map typed with Object values.
     */
    private Map<String, Object> convertToObjectMap(Map<String, String> sourceMap) {
        if (CollectionUtils.isEmpty(sourceMap)) {
            return null;
        }
        Map<String, Object> targetMap = new HashMap<String, Object>(sourceMap.size());
        for (Map.Entry<String, String> entry : sourceMap.entrySet()) {
            targetMap.put(entry.getKey(), entry.getValue());
        }
        return targetMap;
    }

    /**
     * Builds a success response locally without contacting the server. Every item except control
     * type "4" is recorded offline and given the result code that convertToLicenseClientAuthResult
     * treats as authorized. Items with control type "1" also get a validity window covering the
     * current UTC day, which auth parses into the cached end date. Other types get no window, so
     * their cached end date is null.
     */
    private AuthLicenseResponse bypass(LicenseClientAuthRequest licenseClientAuthRequest) {
        AuthLicenseResponse authLicenseResponse = new AuthLicenseResponse();
        // The list is sized to the full request, but skipped control type "4" items leave it
        // shorter.
        int len = licenseClientAuthRequest.getLicenseClientAuthInfoList().size();
        authLicenseResponse.setAuthLicenseRspList(new ArrayList<AuthLicenseRsp>(len));
        AuthLicenseRsp authLicenseRsp = null;
        for (LicenseClientAuthInfo licenseClientAuthInfo : licenseClientAuthRequest.getLicenseClientAuthInfoList()) {
            if ("4".equals(licenseClientAuthInfo.getControlType())) {
                continue;
            }
            recordMessage(licenseClientAuthInfo);
            authLicenseRsp = new AuthLicenseRsp();
            Result result = new Result();
            result.setResultCode("0000000000");
            authLicenseRsp.setResult(result);
            authLicenseRsp.setItemID(licenseClientAuthInfo.getItemID());
            if ("1".equals(licenseClientAuthInfo.getControlType())) {
                // The day is taken in UTC, matching the GMT zone auth uses to parse toDate. A call
                // near midnight therefore gets the UTC date, not the local one.
                FastDateFormat utc = FastDateFormat.getInstance("yyyyMMdd", TimeZone.getTimeZone("UTC"),
                        Locale.getDefault());
                String todayDate = utc.format(new Date());
                TimeScope ts = new TimeScope();
                // Appending fixed time digits to the day string gives a window from 000000 to
                // 235959, in the same yyyyMMddHHmmss shape auth parses.
                ts.setFromDate(todayDate + "000000");
                ts.setToDate(todayDate + "235959");
                authLicenseRsp.setValidTimeScope(ts);
            }
            authLicenseResponse.getAuthLicenseRspList().add(authLicenseRsp);
        }
        return authLicenseResponse;
    }

    /**
     * Logs and swallows every exception, so a failed offline record never stops bypass from
     * building responses for the remaining items.
     */
    private void recordMessage(LicenseClientAuthInfo licenseClientAuthInfo) {
        try {
            OfflineRecordPrinter.recordMessage(licenseClientAuthInfo);
        } catch (IOException e1) {
            DEBUG_LOG.error("record offline message ioexception", e1);
        } catch (ParseException e1) {
            DEBUG_LOG.error("record offline message failed,parse message error", e1);
        } catch (Exception e) {
            DEBUG_LOG.error("record offline message failed.", e);
        }
    }

    /**
     * The service must be set before reportUsage is called. Until it is set, auth can only answer
     * through bypass.
     */
    public void setLicenseAuthService(LicenseAuthService licenseAuthService) {
        this.licenseAuthService = licenseAuthService;
    }

}
