/*
 * Holds the app's advertising id, package name and version name for analytics payloads.
 * DataAnalystManager serializes it with Gson as event metadata, so the field names become JSON
 * keys.
 */
package games.h365.sdk.dataanalyst;

public class DataAnalystConfigData {
    public DataAnalystConfigData (String advertisingId, String appId, String appVersionName) {
        this.advertisingId = advertisingId;
        this.appId = appId;
        this.appVersionName = appVersionName;
    }

    // Getters
    public String getAdvertisingId() {
        return advertisingId;
    }
    public String getAppId() {
        return appId;
    }
    public String getAppVersionName() {
        return appVersionName;
    }

    // Setters
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    // Fields
    private String advertisingId;
    private String appId;
    private String appVersionName;
}
