/*
 * Holds the terms of one decrypted license: the device binding, the expiry time in epoch
 * milliseconds, the lock and update flags, a version ceiling, a parallel-task cap and a grace
 * period in days. The constructor is private, so instances come only from fromJSON. LicenseUtils
 * reads them through the package-private getters to decide validity, blocking and thread count,
 * while the setters are public.
 */
package com.velritia.android.license_library.license;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class License {
    private String appId;
    private Long expireDate;
    private Boolean lockAfterExpiration;
    private Boolean isUpdateAllowed;
    private String maxOcrVersion;
    private Integer maxParallelTasks;
    private Integer notificationDelayHours;
    private Integer additionalDaysCount;

    /**
     * Private, so fromJSON is the only way to build an instance; its argument order must match
     * this parameter list exactly.
     */
    private License(String appId, Long expireDate, Boolean lockAfterExpiration, Boolean isUpdateAllowed, String maxOcrVersion, Integer maxParallelTasks, Integer notificationDelayHours, Integer additionalDaysCount) {
        this.appId = appId;
        this.expireDate = expireDate;
        this.lockAfterExpiration = lockAfterExpiration;
        this.isUpdateAllowed = isUpdateAllowed;
        this.maxParallelTasks = maxParallelTasks;
        this.notificationDelayHours = notificationDelayHours;
        this.additionalDaysCount = additionalDaysCount;
        this.maxOcrVersion = maxOcrVersion;
    }

    String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    Long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    Boolean isLockAfterExpiration() {
        return lockAfterExpiration;
    }

    public void setLockAfterExpiration(Boolean lockAfterExpiration) {
        this.lockAfterExpiration = lockAfterExpiration;
    }

    public Integer getNotificationDelayHours() {
        return notificationDelayHours;
    }

    public void setNotificationDelayHours(Integer notificationDelayHours) {
        this.notificationDelayHours = notificationDelayHours;
    }

    public Integer getAdditionalDaysCount() {
        return additionalDaysCount;
    }

    public void setAdditionalDaysCount(Integer additionalDaysCount) {
        this.additionalDaysCount = additionalDaysCount;
    }

    Boolean getUpdateAllowed() {
        return isUpdateAllowed;
    }

    public void setUpdateAllowed(Boolean updateAllowed) {
        isUpdateAllowed = updateAllowed;
    }

    String getMaxOcrVersion() {
        return maxOcrVersion;
    }

    public void setMaxOcrVersion(String maxOcrVersion) {
        this.maxOcrVersion = maxOcrVersion;
    }

    Integer getMaxParallelTasks() {
        return maxParallelTasks;
    }

    public void setMaxParallelTasks(Integer maxParallelTasks) {
        this.maxParallelTasks = maxParallelTasks;
    }

    /**
     * Time after which an invalid license blocks: the expiry plus the grace days in milliseconds,
     * so 3 extra days add 3 × 86,400,000 = 259,200,000 ms. Both fields are boxed and unboxed here,
     * so neither may be null.
     */
    Long getBlockTime() {
        return expireDate + TimeUnit.DAYS.toMillis(additionalDaysCount);
    }

    /**
     * Parses the JSON text into the eight fields in constructor order, using keys built from byte
     * arrays; a missing key or wrong type raises JSONException, which checkLicense passes on.
     */
    static License fromJSON(String jsonString) throws JSONException {
        JSONObject o = new JSONObject(jsonString);
        return new License(o.getString(new String(new byte[]{})), o.getLong(new String(new byte[]{})), o.getBoolean(new String(new byte[]{})), o.getBoolean(new String(new byte[]{})), o.getString(new String(new byte[]{})), o.getInt(new String(new byte[]{})), o.getInt(new String(new byte[]{})), o.getInt(new String(new byte[]{})));
    }
}
