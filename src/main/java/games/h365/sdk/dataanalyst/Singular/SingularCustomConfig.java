/*
 * Holds three device id strings in private fields with no getters. Only reflection-based
 * serialization reads them, and it uses the field names as the JSON keys.
 */
package games.h365.sdk.dataanalyst.Singular;

/**
 * The device ids that Gson serializes into the analytics metadata's advertisingId field.
 */
public class SingularCustomConfig {
    private String ssaid;
    private String gaid;
    private String appSetId;

    public SingularCustomConfig(String ssaid, String gaid, String appSetId) {
        this.ssaid = ssaid;
        this.gaid = gaid;
        this.appSetId = appSetId;
    }
}
