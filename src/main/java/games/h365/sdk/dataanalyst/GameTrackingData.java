/*
 * Record of platform, service id, channel and user serial. DataAnalystManager serializes it with
 * Gson into Matomo event names and custom event payloads.
 */
package games.h365.sdk.dataanalyst;

public class GameTrackingData {
    GameTrackingData(String platform, String serviceId, String channel, String userSn) {
        this.platform = platform;
        this.serviceId = serviceId;
        this.channel = channel;
        this.usersn = userSn;
    }

    // Getters
    public String getChannel() {
        return this.channel;
    }
    public String getPlatform() {
        return this.platform;
    }
    public String getServiceId() {
        return this.serviceId;
    }
    public String getUserSn() {
        return this.usersn;
    }

    // Private fields
    private String platform;
    private String serviceId;
    private String channel;
    /**
     * Gson uses field names, so this value serializes under the key usersn, not userSn.
     */
    private String usersn;
}
