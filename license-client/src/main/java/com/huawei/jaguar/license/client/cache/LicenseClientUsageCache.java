/*
 * Holds one usage entry per item ID in a static map: the control type, a locally accumulated
 * count, the last auth result, when that result was refreshed and its end date. initCache creates
 * an entry once per ID. addCount and getAndResetLocalCount add to and drain the count under the
 * entry's own lock, and refreshAuthResult replaces the result, refresh time and end date under
 * that same lock. Readers receive copies built by cloneCache, so setters called on a returned
 * object leave the stored entry unchanged. addCount, getAndResetLocalCount and refreshAuthResult
 * need initCache first for the ID, since locking a missing entry throws NullPointerException.
 */
package com.huawei.jaguar.license.client.cache;

import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class LicenseClientUsageCache {
    
    /**
     * Entries are added only by initCache, while it holds this map's lock, and no code here
     * removes them.
     */
    private static final Map<Long, LicenseClientUsageCache> licenseUsageMap = new HashMap<Long, LicenseClientUsageCache>(0);
    
    private String controlType;
    
    private Long localCount;
    
    private Date lastRefreshTime;
    
    /**
     * Starts as an authorized result carrying the item ID, so an entry reads as authorized until
     * the first refreshAuthResult. The end date stays null until then.
     */
    private LicenseClientAuthResult lastAuthResult;
    
    private Date lastAuthEndDate;
    
    public static LicenseClientUsageCache getCache(Long itemID) {
        LicenseClientUsageCache licenseClientUsageCache = licenseUsageMap.get(itemID);
        return cloneCache(licenseClientUsageCache);
    }
    
    /**
     * Returns null rather than an empty list when no entry exists.
     */
    public static List<LicenseClientUsageCache> getAllCaches() {
        Collection<LicenseClientUsageCache> allCaches = licenseUsageMap.values();
        if (CollectionUtils.isEmpty(allCaches)) {
            return null;
        }
        List<LicenseClientUsageCache> clonedCaches = new ArrayList<LicenseClientUsageCache>(allCaches.size());
        for (LicenseClientUsageCache licenseClientUsageCache : allCaches) {
            clonedCaches.add(cloneCache(licenseClientUsageCache));
        }
        return clonedCaches;
    }
    
    public static void initCache(Long itemID, String controlType) {
        synchronized (licenseUsageMap) {
            // A repeat call for the same ID keeps the first control type and the count gathered so
            // far.
            if (licenseUsageMap.containsKey(itemID)) {
                return;
            }
            LicenseClientUsageCache licenseClientUsageCache = new LicenseClientUsageCache();
            licenseClientUsageCache.setControlType(controlType);
            licenseClientUsageCache.setLocalCount(0L);
            licenseClientUsageCache.setLastRefreshTime(new Date());
            licenseClientUsageCache.setLastAuthResult(new LicenseClientAuthResult());
            licenseClientUsageCache.getLastAuthResult().setItemID(itemID);
            licenseClientUsageCache.getLastAuthResult().setAuthorized(true);
            licenseUsageMap.put(itemID, licenseClientUsageCache);
        }
    }
    
    public static Long getAndResetLocalCount(Long itemID) {
        LicenseClientUsageCache licenseClientUsageCache = licenseUsageMap.get(itemID);
        Long localCount;
        // The read and the reset happen under one lock, so each amount from addCount lands in
        // exactly one result. For example, a count of 7 returns 7 and leaves the entry at 0.
        synchronized (licenseClientUsageCache) {
            localCount = licenseClientUsageCache.getLocalCount();
            licenseClientUsageCache.setLocalCount(0L);
        }
        return localCount;
    }
    
    public static void addCount(Long itemID, Long count) {
        LicenseClientUsageCache licenseClientUsageCache = licenseUsageMap.get(itemID);
        // For example, two calls with 3 and 4 on a fresh entry bring the count from 0 to 7.
        synchronized (licenseClientUsageCache) {
            licenseClientUsageCache.setLocalCount(licenseClientUsageCache.getLocalCount() + count);
        }
    }
    
    public static void refreshAuthResult(Long itemID, LicenseClientAuthResult authResult, Date authEndDate) {
        LicenseClientUsageCache licenseClientUsageCache = licenseUsageMap.get(itemID);
        synchronized (licenseClientUsageCache) {
            licenseClientUsageCache.setLastAuthResult(authResult);
            licenseClientUsageCache.setLastRefreshTime(new Date());
            licenseClientUsageCache.setLastAuthEndDate(authEndDate);
        }
    }
    
    /**
     * Only the four auth-result fields below are carried into a new result object. The dates and
     * the extension info are passed on as the same object references.
     */
    private static LicenseClientUsageCache cloneCache(LicenseClientUsageCache licenseClientUsageCache) {
        if (licenseClientUsageCache == null) {
            return null;
        }
        
        LicenseClientUsageCache clonedUsageCache = new LicenseClientUsageCache();
        LicenseClientAuthResult clonedAuthResult = new LicenseClientAuthResult();
        clonedAuthResult.setAuthorized(licenseClientUsageCache.getLastAuthResult().isAuthorized());
        clonedAuthResult.setItemID(licenseClientUsageCache.getLastAuthResult().getItemID());
        clonedAuthResult.setItemLKVal(licenseClientUsageCache.getLastAuthResult().getItemLKVal());
        clonedAuthResult.setExtensionInfo(licenseClientUsageCache.getLastAuthResult().getExtensionInfo());
        clonedUsageCache.setLastAuthResult(clonedAuthResult);
        clonedUsageCache.setLastAuthEndDate(licenseClientUsageCache.getLastAuthEndDate());
        clonedUsageCache.setControlType(licenseClientUsageCache.getControlType());
        clonedUsageCache.setLocalCount(licenseClientUsageCache.getLocalCount());
        clonedUsageCache.setLastRefreshTime(licenseClientUsageCache.getLastRefreshTime());
        return clonedUsageCache;
    }
    
    public String getControlType() {
        return controlType;
    }
    
    private void setControlType(String controlType) {
        this.controlType = controlType;
    }
    
    public Long getLocalCount() {
        return localCount;
    }
    
    private void setLocalCount(Long localCount) {
        this.localCount = localCount;
    }
    
    public Date getLastRefreshTime() {
        return lastRefreshTime;
    }
    
    private void setLastRefreshTime(Date lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }
    
    public LicenseClientAuthResult getLastAuthResult() {
        return lastAuthResult;
    }
    
    private void setLastAuthResult(LicenseClientAuthResult lastAuthResult) {
        this.lastAuthResult = lastAuthResult;
    }
    
    public Date getLastAuthEndDate() {
        return lastAuthEndDate;
    }
    
    /**
     * The only public setter; on a copy returned by getCache, it changes only that copy.
     */
    public void setLastAuthEndDate(Date lastAuthEndDate) {
        this.lastAuthEndDate = lastAuthEndDate;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LicenseClientUsageCache [controlType=");
        builder.append(controlType);
        builder.append(", localCount=");
        builder.append(localCount);
        builder.append(", lastRefreshTime=");
        builder.append(lastRefreshTime);
        builder.append(", lastAuthResult=");
        builder.append(lastAuthResult);
        builder.append(", lastAuthEndDate=");
        builder.append(lastAuthEndDate);
        builder.append(']');
        return builder.toString();
    }
    
}
