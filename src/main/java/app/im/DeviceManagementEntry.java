/*
 * Holds one row of device-management settings as raw ints and returns most of them as strings,
 * putting a fixed default in place of unset values. Most string getters treat 0 or less as unset.
 * capabilityDiscovery, eabEnabled, gzipEnabled and maxNumberOfEntriesInRequestContainedList treat
 * only negative values as unset, so their initial 0 comes back as "0". DeviceManagementTable
 * builds these entries from cursor rows through the setters.
 */
package app.im;

import com.hihonor.rcs.login.LoginApi;

import java.text.SimpleDateFormat;

public class DeviceManagementEntry {
  /**
   * Row id from the table's _id column, set only by the constructor.
   */
  public long rowId = 0L;
  
  public int sourceThrottlePublish = 0;
  
  public int maxNumberOfSubscriptions = 0;
  
  public int capabilityInfoExpiry = 0;
  
  public int nonRcsCapabilityInfoExpiry = 0;
  
  public int pollingRate = 0;
  
  public int pollingRatePeriod = 0;
  
  public int eabEnabled = 0;
  
  public int gzipEnabled = 0;
  
  public long updateTime = 0L;
  
  public int publishTimer = 0;
  
  public int publishTimerExtended = 0;
  
  public int availabilityCacheExpiration = 0;
  
  public int capabilityPollInterval = 0;
  
  public int maxNumberOfEntriesInRequestContainedList = 0;
  
  public int capabilityDiscovery = 0;
  
  public int publishErrorRetryTimer = 0;
  
  public int capabilityPollListSubscriptionExpiration = 0;
  
  public int capabilitiesCacheExpiration = 0;
  
  /**
   * Every other field starts at 0, so a getter returns its default until a setter stores a
   * positive value.
   */
  public DeviceManagementEntry(long rowId) {
    this.rowId = rowId;
  }
  
  public void setEabEnabled(int eabEnabled) {
    this.eabEnabled = eabEnabled;
  }
  
  public void setGzipEnabled(int gzipEnabled) {
    this.gzipEnabled = gzipEnabled;
  }
  
  public void setMaxNumberOfEntriesInRequestContainedList(int maxNumberOfEntriesInRequestContainedList) {
    this.maxNumberOfEntriesInRequestContainedList = maxNumberOfEntriesInRequestContainedList;
  }
  
  public void setMaxNumberOfSubscriptions(int maxNumberOfSubscriptions) {
    this.maxNumberOfSubscriptions = maxNumberOfSubscriptions;
  }
  
  public void setNonRcsCapabilityInfoExpiry(int nonRcsCapabilityInfoExpiry) {
    this.nonRcsCapabilityInfoExpiry = nonRcsCapabilityInfoExpiry;
  }
  
  public void setPollingRate(int pollingRate) {
    this.pollingRate = pollingRate;
  }
  
  public void setPollingRatePeriod(int pollingRatePeriod) {
    this.pollingRatePeriod = pollingRatePeriod;
  }
  
  public void setPublishErrorRetryTimer(int publishErrorRetryTimer) {
    this.publishErrorRetryTimer = publishErrorRetryTimer;
  }
  
  public void setPublishTimer(int publishTimer) {
    this.publishTimer = publishTimer;
  }
  
  public void setPublishTimerExtended(int publishTimerExtended) {
    this.publishTimerExtended = publishTimerExtended;
  }
  
  public void setSourceThrottlePublish(int sourceThrottlePublish) {
    this.sourceThrottlePublish = sourceThrottlePublish;
  }
  
  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }
  
  /**
   * A value of 0 or less gives "invalid time". Otherwise the value is formatted as milliseconds
   * with the default locale and time zone, using a new formatter on each call.
   */
  public final String formatTime(long time) {
    String str;
    if (time > 0L) {
      str = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Long.valueOf(time));
    } else {
      str = "invalid time";
    } 
    return str;
  }
  
  public String getAvailabilityCacheExpiration() {
    // Example: a stored 45 returns "45", while 0 or -3 returns "60".
    return (this.availabilityCacheExpiration > 0) ? String.valueOf(this.availabilityCacheExpiration) : "60";
  }
  
  public String getCapabilitiesCacheExpiration() {
    return (this.capabilitiesCacheExpiration > 0) ? String.valueOf(this.capabilitiesCacheExpiration) : "7776000";
  }
  
  public String getCapabilityInfoExpiry() {
    return (this.capabilityInfoExpiry > 0) ? String.valueOf(this.capabilityInfoExpiry) : "21600";
  }
  
  public String getCapabilityPollInterval() {
    return (this.capabilityPollInterval > 0) ? String.valueOf(this.capabilityPollInterval) : "625000";
  }
  
  public String getCapabilityPollListSubscriptionExpiration() {
    return (this.capabilityPollListSubscriptionExpiration > 0) ? 
      String.valueOf(this.capabilityPollListSubscriptionExpiration) : "30";
  }
  
  public String getCapabilityDiscovery() {
    // Uses >= 0, so a stored 0 returns "0"; only a negative value falls back to "1".
    return (this.capabilityDiscovery >= 0) ? String.valueOf(this.capabilityDiscovery) : "1";
  }
  
  public String getEabEnabled() {
    // Same >= 0 rule: only a negative value gives "1".
    return (this.eabEnabled >= 0) ? String.valueOf(this.eabEnabled) : "1";
  }
  
  public String getGzipEnabled() {
    return (this.gzipEnabled >= 0) ? String.valueOf(this.gzipEnabled) : "1";
  }
  
  public String getMaxNumberOfEntriesInRequestContainedList() {
    // A stored 0 is returned as "0"; only a negative value gives "100".
    return (this.maxNumberOfEntriesInRequestContainedList >= 0) ? 
      String.valueOf(this.maxNumberOfEntriesInRequestContainedList) : 
      "100";
  }
  
  public String getMaxNumberOfSubscriptions() {
    // Unlike the contained-list getter above, this one uses > 0, so a 0 here gives "100".
    return (this.maxNumberOfSubscriptions > 0) ? String.valueOf(this.maxNumberOfSubscriptions) : 
      "100";
  }
  
  public String getNonRcsCapabilityInfoExpiry() {
    return (this.nonRcsCapabilityInfoExpiry > 0) ? String.valueOf(this.nonRcsCapabilityInfoExpiry) : 
      "259200";
  }
  
  public String getPollingRatePeriod() {
    return (this.pollingRatePeriod > 0) ? String.valueOf(this.pollingRatePeriod) : "1";
  }
  
  public String getPollingRate() {
    return (this.pollingRate > 0) ? String.valueOf(this.pollingRate) : "10";
  }
  
  public String getPublishErrorRetryTimer() {
    return (this.publishErrorRetryTimer > 0) ? String.valueOf(this.publishErrorRetryTimer) : "21600";
  }
  
  public String getPublishTimerExtended() {
    return (this.publishTimerExtended > 0) ? String.valueOf(this.publishTimerExtended) : "86400";
  }
  
  public String getPublishTimer() {
    return (this.publishTimer > 0) ? String.valueOf(this.publishTimer) : "1200";
  }
  
  /**
   * Returns the raw int with no default applied; the string form below applies one.
   */
  public int getSourceThrottlePublish() {
    return this.sourceThrottlePublish;
  }
  
  /**
   * Without a positive stored value, the default depends on LoginApi.getIsSupEab(): "60" when it
   * returns true, "30" otherwise.
   */
  public String getSourceThrottlePublishString() {
    String str;
    if (this.sourceThrottlePublish > 0) {
      str = String.valueOf(this.sourceThrottlePublish);
    } else if (LoginApi.getIsSupEab()) {
      str = "60";
    } else {
      str = "30";
    } 
    return str;
  }
  
  /**
   * Returns the formatted text from formatTime, not the stored millisecond value.
   */
  public String getUpdateTime() {
    return formatTime(this.updateTime);
  }
  
  public void setAvailabilityCacheExpiration(int availabilityCacheExpiration) {
    this.availabilityCacheExpiration = availabilityCacheExpiration;
  }
  
  public void setCapabilitiesCacheExpiration(int capabilitiesCacheExpiration) {
    this.capabilitiesCacheExpiration = capabilitiesCacheExpiration;
  }
  
  public void setCapabilityInfoExpiry(int capabilityInfoExpiry) {
    this.capabilityInfoExpiry = capabilityInfoExpiry;
  }
  
  public void setCapabilityPollInterval(int capabilityPollInterval) {
    this.capabilityPollInterval = capabilityPollInterval;
  }
  
  public void setCapabilityPollListSubscriptionExpiration(int capabilityPollListSubscriptionExpiration) {
    this.capabilityPollListSubscriptionExpiration = capabilityPollListSubscriptionExpiration;
  }
  
  public void setCapabilityDiscovery(int capabilityDiscovery) {
    this.capabilityDiscovery = capabilityDiscovery;
  }
}
